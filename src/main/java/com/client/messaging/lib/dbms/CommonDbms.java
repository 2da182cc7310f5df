/*
 * Keeps one JDBC connection to a message queue database and carries each message row through it:
 * send-table updates, delivery reports, and copying finished rows into a monthly result table
 * before deleting them. The constructor reads MO or MT settings, setDbmsInfo chooses dbmsType and
 * the JDBC URL, and connect must run before any query. Dialect differences are switches on
 * dbmsType; a write that fails on a missing table creates it from scripts under prjHome and
 * retries once. Reports for split child rows also advance counters on their master and dongbo
 * rows.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.log.moLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instance state such as logTableName and MOTableName is rewritten per message by the move
 * methods, and every query method shares the one dbCon, so calls on one instance run against the
 * same connection and the same table-name state.
 */
public class CommonDbms
{
	/**
	 * MT/MO and SMS/MMS/Kakao are separate code sets, which is why MO and SMS share the value 1.
	 * The message kinds match the msgKind values passed by isSMSSpamNumber, isMMSSpamNumber and
	 * isKakaoSpamNumber.
	 */
	public static final int MT 				= 0;
	public static final int MO				= 1;
	public static final int SMS				= 1;
	public static final int MMS				= 2;
	public static final int Kakao			= 3;
	
	/**
	 * Base directory under which createTable and createTableExt look for sql/<dbmsAliasName>/
	 * script files.
	 */
	protected String prjHome			= null;
	protected String host				= null;
	protected String SID				= null;
	protected String loginID			= null;
	protected String loginPass			= null;
	protected String svcPort			= null;
	protected String dbName				= null;
	protected String sockName			= null;
	/**
	 * JDBC URL handed to DriverManager in connect; a configured URL longer than five characters is
	 * kept as given, otherwise setDbmsInfo builds one from host, port and SID.
	 */
	protected String conUrl				= null;
	protected String charSet			= null;
	
	/**
	 * Lower-case database name set by setDbmsInfo; it names the script subdirectory, e.g. MySQL
	 * reads prjHome/sql/mysql/tbl_msg_queue.sql.
	 */
	protected String dbmsAliasName		= null;
	/**
	 * Set only in the MT constructor path, from configVar.modFunction or the fallback dbo.mod.
	 */
	protected String modFunc			= null;
	
	/**
	 * The single connection used by every query method; it is null until connect succeeds and
	 * again after close, and many public methods return -1 early while it is null.
	 */
	protected Connection dbCon			= null;

	/**
	 * Holds 1 or 2 from configVar.moveReport; setLogTableName(String) uses it to choose whether
	 * the month in the result table name comes from the message's request_time (1) or the current
	 * clock (2).
	 */
	protected int saveResult			= 2;
	
	/**
	 * When 0, finished messages are written back into the send table instead of being copied to
	 * the log table: moveLogTable(String, int) calls updateMsgTable, moveMSGResult calls
	 * updateMSGResult, and moveLogTable(String) returns 0 without doing anything.
	 */
	protected int logKind;
	/**
	 * Recomputed by setLogTableName before each copy, so a yyyymm or YYYYMM pattern in the
	 * configured name yields one result table per month.
	 */
	protected String logTableName		= null;
	protected String sendTableName		= null;
	protected String blockTableName		= null;
	/**
	 * Table holding per-destination split counters (scnt, srepcnt) and a stat column, keyed by
	 * dkey and dstaddr.
	 */
	protected String dongboTableName	= null;
	/**
	 * mo_queue when moKind is 0, otherwise mo_queue_ plus the current yyyyMM; filled by
	 * setMOTableName.
	 */
	protected String MOTableName		= null;
	protected int	 moKind;
	
	// 1:oracle, 2:mysql, 3:mssql, 4:sybase, 5:db2, 6:informix, 7:tibero, 8:postgres
	protected int dbmsType				= 0;
	
	/**
	 * Logger taken from moLogger in MO mode or from GetLogger in MT mode; every error path below
	 * writes to it.
	 */
	protected gLogger mLog				= null;
	
	/**
	 * Carries counters read from either a master send row (dcnt, repcnt, dkey, send_type) or a
	 * dongbo row (scnt, srepcnt); when read from a dongbo row, dkey and sendType stay null.
	 */
	private class SplitInfo {
		/**
		 * Expected number of parts: dcnt on a master row, scnt on a dongbo row.
		 */
		public int cnt;
		/**
		 * Reports counted so far: repcnt on a master row, srepcnt on a dongbo row.
		 */
		public int repcnt;
		public String dkey;
		public String sendType;		// 1: immediately or 2: after-completed-all-split
		@Override
		public String toString() {
			return "SplitInfo [cnt=" + cnt + ", repcnt=" + repcnt + ", dkey="
					+ dkey + ", sendType=" + sendType + "]";
		}
	}
	
	/**
	 * Epoch seconds of the last successful keep-alive query, first set in setDbmsInfo; sendLinker
	 * skips its query while this lies within the last 10 seconds.
	 */
	protected long lastDbmsJobTime;
	
	protected ReadConfig configVar		= null;
	protected MOConfig moConfigVar		= null;
	protected ServiceConfig serviceConfig = null;
	protected String expandColumns		= null;
	/**
	 * Chooses which config object setDbmsInfo reads for the postgres schema and Informix server
	 * name; in MO mode configVar stays null and in MT mode moConfigVar stays null.
	 */
	protected int mtmo					= 0;	//1:mo, 0:mt
	
	/**
	 * nLogger -1 selects MO mode (MOConfig, moLogger); any other value selects MT mode and is
	 * passed to GetLogger.get. Only the MT path fills expandColumns, modFunc, saveResult and the
	 * send, block and dongbo table names.
	 */
	public CommonDbms(String prjHome, int nLogger)
	{
		serviceConfig = ServiceConfig.getInstance();
		if( nLogger == -1 )
		{
			mtmo = MO;
			moConfigVar = MOConfig.getInstance();
			mLog = moLogger.getInstance();
			moKind = moConfigVar.iMoKind;
			setDbmsInfo(moConfigVar.dbmsType, moConfigVar.dbmsHost,
					moConfigVar.dbmsPort, moConfigVar.dbmsName,
					moConfigVar.dbmsUser, moConfigVar.dbmsPass,
					moConfigVar.charSet, moConfigVar.getHomeDir(),
					moConfigVar.dbmsConnectUrl.trim());
		}
		else
		{
			mtmo = MT;
			configVar = ReadConfig.getInstance();
			logKind = configVar.iLogKind;
			mLog = GetLogger.get(nLogger);
			
			// moveReport "2" keeps saveResult at 2; any other value sets 1, which makes
			// setLogTableName(String) look up the message's request_time for the table month.
			if(configVar.moveReport.equals("2"))
				saveResult = 2;
			else
				saveResult = 1;
			
			setDbmsInfo(configVar.dbmsType, configVar.dbmsHost, configVar.dbmsPort,
						configVar.dbmsName, configVar.dbmsUser, configVar.dbmsPass,
						configVar.charSet, configVar.getHomeDir(), configVar.dbmsConnectUrl.trim());
			
			System.out.println("=========> modFunc=["+configVar.modFunction+"]");
			// The literal text "null" in any case, or an empty value, falls back to dbo.mod.
			if( configVar.modFunction.equalsIgnoreCase("null") ||
				configVar.modFunction.length() < 1 )
				modFunc = "dbo.mod";
			else
				modFunc = configVar.modFunction;
			
			// expandColumns must be non-null before setExpandColumn appends to it, and the insert
			// builders test its length.
			expandColumns = new String("");
			setExpandColumn();
			
			sendTableName 	= configVar.sendTableName;
			blockTableName = configVar.blockTableName;
			dongboTableName = configVar.dongboTableName;
			
			// An empty configured send table name falls back to msg_queue.
			if(sendTableName.length() < 1)
				sendTableName = "msg_queue";
		}
	}
	
	/**
	 * Joins the configured extra columns with commas and a trailing comma, for the insert lists.
	 */
	private void setExpandColumn() {
		// Each non-blank column is trimmed and joined with commas; e.g. expandColumn1 " a " and
		// expandColumn3 "b" give "a,b", and the final step below turns that into "a,b,".
		if( configVar.expandColumn1.trim().length() > 0 ) {
			if( expandColumns.length() > 0 ) expandColumns += ",";
			expandColumns += new String(configVar.expandColumn1.trim());
		}
		if( configVar.expandColumn2.trim().length() > 0 ) {
			if( expandColumns.length() > 0 ) expandColumns += ",";
			expandColumns += new String(configVar.expandColumn2.trim());
		}
		if( configVar.expandColumn3.trim().length() > 0 ) {
			if( expandColumns.length() > 0 ) expandColumns += ",";
			expandColumns += new String(configVar.expandColumn3.trim());
		}
		if( configVar.expandColumn4.trim().length() > 0 ) {
			if( expandColumns.length() > 0 ) expandColumns += ",";
			expandColumns += new String(configVar.expandColumn4.trim());
		}
		if( configVar.expandColumn5.trim().length() > 0 ) {
			if( expandColumns.length() > 0 ) expandColumns += ",";
			expandColumns += new String(configVar.expandColumn5.trim());
		}
		// The trailing comma is added only when at least one column exists, so it can sit directly
		// before ext_col0 in the insert column lists while an empty value adds nothing.
		if( expandColumns.length() > 0 ) expandColumns += ",";
	}
	
	/**
	 * Stores the connection fields, maps the trimmed, case-insensitive type name to dbmsType and
	 * dbmsAliasName, fills a default port where port is null, and builds conUrl unless a
	 * configured URL is present.
	 */
	protected void setDbmsInfo(String strDbmsType, String host, String port,
			String SID, String loginID, String loginPass, String char_set,
			String prjHome, String dbmsConnectUrl) {
		
		this.host 		= host;
		this.SID 		= SID;
		this.loginID 	= loginID;
		this.loginPass 	= loginPass;
		this.charSet	= char_set;
		this.prjHome	= prjHome;
		this.conUrl		= dbmsConnectUrl;
		
		// Default ports replace only a null port argument; any other given port string is used
		// unchanged in the URL.
		if( strDbmsType.trim().equalsIgnoreCase("oracle") )
		{
			this.dbmsType = 1;
			if( port == null ) port = "1521";
			this.dbmsAliasName = "oracle";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("mysql") )
		{
			this.dbmsType = 2;
			if( port == null ) port = "3306";
			// For MySQL a null charset becomes euckr in the local variable used for the URL below,
			// while the charSet field keeps the value passed in.
			if( char_set == null ) char_set = "euckr";
			this.dbmsAliasName = "mysql";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("mssql") )
		{
			this.dbmsType = 3;
			if( port == null ) port = "1433";
			this.dbmsAliasName = "mssql";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("sybase") )
		{
			this.dbmsType = 4;
			if( port == null ) port = "5000";
			this.dbmsAliasName = "sybase";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("db2") )
		{
			this.dbmsType = 5;
			if( port == null ) port = "50000";
			this.dbmsAliasName = "db2";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("informix") )
		{
			this.dbmsType = 6;
			if( port == null ) port = "9091";
			this.dbmsAliasName = "informix";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("tibero") )
		{
			this.dbmsType = 7;
			if( port == null ) port = "8629";
			this.dbmsAliasName = "tibero";
		}
		else if( strDbmsType.trim().equalsIgnoreCase("postgres") )
		{
			this.dbmsType = 8;
			if( port == null ) port = "5432";
			this.dbmsAliasName = "postgres";
		}
		// Starts the keep-alive clock, so sendLinker waits 10 seconds after construction before
		// its first probe.
		this.lastDbmsJobTime = System.currentTimeMillis()/1000;
		// an explicitly configured connect URL takes precedence
		if( this.conUrl.length() > 5 ) return;
		switch( dbmsType )
		{
		case 1:
			this.conUrl = "jdbc:oracle:thin:@"+ host +":"+ port +":"+ SID;
			break;
		case 3:
			this.conUrl = "jdbc:jtds:sqlserver://"+ host +":"+ port +"/"+ SID +
					";SelectMethod=cursor";
			break;
		case 2:
			this.conUrl = "jdbc:mysql://"+ host +":"+ port +"/"+ SID;
			// US7ASCII, default and system in any case omit the characterEncoding parameter,
			// leaving the encoding to the driver.
			if( char_set != null &&
				!char_set.equalsIgnoreCase("US7ASCII") && !char_set.equalsIgnoreCase("default") &&
				!char_set.equalsIgnoreCase("system") ) {
				conUrl += "?characterEncoding="+ char_set;
			}
			break;
		case 8:
			// currentSchema is appended only when the active mode's config gives a non-null,
			// non-empty schema name.
			String sname = null;
			if( mtmo == MT )
				sname =  configVar.schemaName;
			else if( mtmo == MO )
				sname =  moConfigVar.schemaName;
			this.conUrl = "jdbc:postgresql://"+ host +":"+ port +"/"+ SID +
			(sname==null?"":(sname.length()>0?"?currentSchema="+sname:""));
			break;
		case 6:
			// The Informix URL needs the server name, read from the config of the active mode.
			this.conUrl = "jdbc:informix-sqli://"+ host +":"+ port +"/"+ SID
			 + ":INFORMIXSERVER=" + (mtmo == MT ? configVar.srvName : moConfigVar.srvName);
			break;
		case 7:
			this.conUrl = "jdbc:tibero:thin:@"+ host +":"+ port +":"+ SID;
			break;
		case 4:
			// The Sybase URL passes the local char_set value as a jTDS charset property.
			this.conUrl = "jdbc:jtds:sybase://"+ host +":"+ port +"/"+ SID +
					";charset=" + char_set;
			break;
		case 5:
			this.conUrl = "jdbc:db2://"+ host +":"+ port +"/"+ SID;
			break;
		}
	}
	
	/**
	 * Overrides logKind and dbmsType after construction; conUrl and dbmsAliasName are not rebuilt,
	 * so a changed type affects only the SQL dialect switches and the driver class chosen in
	 * connect.
	 */
	public void setEnv(int logKind, int dbmsType) {
		this.logKind = logKind;
		this.dbmsType = dbmsType;
	}
	
	public int getDbmsType() {
		return this.dbmsType;
	}
	
	public int getLogKind() {
		return this.logKind;
	}
	
	public void setLogKind(int logKind) {
		this.logKind = logKind;
	}
	
	/**
	 * Reads request_time for one message and normalises it through MsgUtil.convertStrDate. Oracle,
	 * DB2, Informix, Tibero and Sybase format the timestamp in SQL; MySQL and MSSQL return the raw
	 * column. Returns null for postgres or an unknown type (no SQL is chosen), a missing row, or
	 * any error.
	 */
	public String getRequestDate(String msgKey)
	{
		String SQLCommand		= null;

		switch( dbmsType )
		{
		case 1:
			SQLCommand = "select to_char(request_time,'yyyymmddhh24miss') request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 2:
			SQLCommand = "select request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 3:
			SQLCommand = "select request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 4:
			// Sybase builds the compact timestamp by hand: style 112 gives the date digits, and
			// the hour, minute and second slices of style 108 are concatenated after them.
			SQLCommand = "select convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)" +
						"+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2)"
						+ " request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 5:
			SQLCommand = "select to_char(request_time,'yyyymmddhh24miss') request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 6:
			SQLCommand = "select to_char(request_time,'%Y%m%d%H%M%S') request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		case 7:
			SQLCommand = "select to_char(request_time,'yyyymmddhh24miss') request_time from "
						+ sendTableName + " where " + "mseq=?";
			break;
		}
		
		// Postgres has no case above, so it lands here, and setLogTableName(String) then falls
		// back to the current month.
		if(SQLCommand == null)
			return null;
		
		Statement stmt 			= null;
		ResultSet rs			= null;

		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			// stmt keeps a reference to the prepared statement so the finally block can close it
			// on every path.
			stmt = pstmt;
			// parseKey trims and parses mseq as a long; a non-numeric key throws
			// NumberFormatException, which the generic catch turns into null.
			pstmt.setLong(1, parseKey(msgKey));
			rs = pstmt.executeQuery();
			String reqDate = null;
		
			// The result of next() is not tested; with no matching row, getString throws
			// SQLException, which is logged and yields null.
			rs.next();
			reqDate = rs.getString("request_time").trim();
			mLog.put("save log reqdate => ["+reqDate+"]");
		
			return MsgUtil.convertStrDate(reqDate).trim();
		}
		catch(SQLException e)
		{
			mLog.put(e);
			return null;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return null;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	public void setMOTableName()
	{
		// moKind 0 uses one fixed table; any other value appends the current month, giving
		// mo_queue_ followed by six digits.
		if(moKind == 0)
			MOTableName = "mo_queue";
		else
		{
			SimpleDateFormat lsdf	= new SimpleDateFormat("yyyyMM");
			MOTableName	= "mo_queue" + "_"	+ lsdf.format(new Date());
		}
	}
	
	public void setLogTableName()
	{
		// Substitutes the current month for yyyymm or YYYYMM in configVar.rsltTableName, with
		// msg_result for an empty setting; unlike the keyed overload it never consults
		// request_time.
		SimpleDateFormat lprefix 	= new SimpleDateFormat("yyyyMM");
		String tmpLogTableName		= configVar.rsltTableName;
		
		if(tmpLogTableName.length() < 1)
			logTableName = "msg_result";
		else {
			// replaceAll takes a regex, and the month patterns contain no metacharacters, so they
			// match literally.
			tmpLogTableName = tmpLogTableName.replaceAll("yyyymm", lprefix.format( new java.util.Date() ));
			tmpLogTableName = tmpLogTableName.replaceAll("YYYYMM", lprefix.format( new java.util.Date() ));
			logTableName	= tmpLogTableName;
		}
	}

	/**
	 * Names the result table for one message. When the configured name holds a month pattern, the
	 * month comes from the message's request_time if saveResult is not 2, or from the current
	 * clock otherwise; a configured name without a pattern is used unchanged.
	 */
	public void setLogTableName(String msgKey)
	{
		String lprefix 				= new String("");
		SimpleDateFormat slprefix 	= new SimpleDateFormat("yyyyMM");
		String tmpLogTableName = configVar.rsltTableName;

		if( tmpLogTableName.indexOf("yyyymm") >= 0 ||
			tmpLogTableName.indexOf("YYYYMM") >= 0 )
		{
			// saveResult other than 2 takes the month from the message's request_time.
			if( saveResult != 2 ) {
				String lprefixString = getRequestDate(msgKey);
				if( lprefixString == null )
					lprefix = slprefix.format(new java.util.Date());
				else
					lprefix = lprefixString.substring(0,6);
			}
			else
				lprefix = slprefix.format(new java.util.Date());

			// Example: msg_result_yyyymm becomes msg_result_ followed by the six-digit month
			// prefix.
			tmpLogTableName = tmpLogTableName.replaceAll("yyyymm", lprefix);
			tmpLogTableName = tmpLogTableName.replaceAll("YYYYMM", lprefix);
		}
		logTableName = tmpLogTableName;
	}
	
	/**
	 * Loads the driver for dbmsType and opens the connection. Returns -1 on failure.
	 */
	public int connect()
	{
		String drvName = null;
		
		try
		{
			switch( dbmsType )
			{
			case 1:
				drvName = "oracle.jdbc.driver.OracleDriver";
				break;
			case 3:
				drvName = "net.sourceforge.jtds.jdbc.Driver";
				break;
			case 2:
				drvName = "com.mysql.jdbc.Driver";
				break;
			case 8:
				drvName = "org.postgresql.Driver";
				break;
			case 6:
				drvName = "com.informix.jdbc.IfxDriver";
				break;
			case 7:
				drvName = "com.tmax.tibero.jdbc.TbDriver";
				break;
			case 4:
				drvName = "net.sourceforge.jtds.jdbc.Driver";
				break;
			case 5:
				drvName = "com.ibm.db2.jcc.DB2Driver";
				break;
			}
			
			// Loading the class registers the driver with DriverManager; with dbmsType 0 drvName
			// is null, Class.forName throws, and the generic catch returns -1.
			Class.forName(drvName);
			System.out.println("JDBC Loading OK....");
		}
		catch(ClassNotFoundException e)
		{
			// For postgres a missing org.postgresql.Driver triggers one more attempt with the
			// older postgresql.Driver class name before giving up.
			if( dbmsType == 8 ) {
				try {
					System.out.println("trying 6.x version postgreSQL driver..");
					Class.forName("postgresql.Driver");
				}
				catch(ClassNotFoundException ee) {
					System.out.println("JDBC Loading Failed!");
					e.printStackTrace();
					mLog.put(e);
					return -1;
				}
			}
			else {
				System.out.println("JDBC Loading Failed!");
				e.printStackTrace();
				mLog.put(e);
				return -1;
			}
		}
		catch(Exception e)
		{
			System.out.println("DBMS Driver loading failed!");
			e.printStackTrace();
			mLog.put(e);
			return -1;
		}
		
		try
		{
			System.out.println("conUrl "+ conUrl);
		    dbCon = DriverManager.getConnection(conUrl, loginID, loginPass);
		    System.out.println("DBMS Connect OK....");
		    mLog.put("DBMS Connect OK....");
			// With autocommit on, each statement in this class commits by itself, so a log copy
			// and the following delete are separate transactions.
			dbCon.setAutoCommit(true);
			
			// Informix sessions are told to wait up to 5 seconds for locks; if that statement
			// fails, connect still returns 0 with the connection left open.
			if( dbmsType == 6 ) {
				Statement stmt = null;
				String SQLCommand = "SET LOCK MODE TO WAIT 5";
			    try {
			    	stmt = dbCon.createStatement();
			    	stmt.executeUpdate(SQLCommand);
			    }
			    catch(SQLException e) {
				    mLog.put(e.getMessage());
				    return 0;
			    }
			    catch(Exception e) {
			    	mLog.put(e.getMessage());
			    	return 0;
			    }
			    finally {
			    	if (stmt != null)
						try {
							stmt.close();
						} catch (SQLException e) {
							mLog.put(e.getMessage());
						}
			    }
			}
			else if( dbmsType == 2 ) {
				// Only the MT config carries mysqlSetnamesEuckr; in MO mode configVar is null and
				// the SET NAMES step is skipped.
				if( configVar != null ) {
					if( "yes".equalsIgnoreCase(configVar.mysqlSetnamesEuckr) ) {
						System.out.println("# SET NAMES euckr!");
						mLog.put("# SET NAMES euckr!");
						Statement stmt 			= null;
						String query				= "set names euckr";
						
						try {
							stmt = dbCon.createStatement();
							stmt.execute(query);
						} catch (SQLException e) {
							mLog.put(e.getMessage());
							return 0;
						} catch (Exception e) {
							mLog.put(e.getMessage());
							return 0;
						} finally {
							if (stmt != null)
								try {
									stmt.close();
								} catch (SQLException e) {
									mLog.put(e.getMessage());
								}
						}
					}
				}
			}
		}
		catch(SQLException e)
		{
			mLog.put(conUrl);
			mLog.put(drvName);
			System.out.println("Failed to connect!");
			String logStr = new String();
			// The connection details are logged with the password replaced by ****, keeping the
			// URL and user for diagnosis.
			logStr = Sprintf.printf("Url[%s] id[%s] pass[%s]", conUrl, loginID, "****");
			mLog.put(logStr);
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(conUrl);
			System.out.println("Failed to connect!");
			String logStr = new String();
			logStr = Sprintf.printf("Url[%s] id[%s] pass[%s]", conUrl, loginID, "****");
			mLog.put(logStr);
			mLog.put(e);
			return -1;
		}

		return 0;
	}

	public boolean isSMSSpamNumber(String subid, String phoneNum) {
		// Passes the SMS kind, 1, which becomes msg_type='1' in the block query.
		return this.isSpamNumber(subid, phoneNum, SMS);
	}
	
	public boolean isMMSSpamNumber(String subid, String phoneNum) {
		return this.isSpamNumber(subid, phoneNum, MMS);
	}
	
	public boolean isKakaoSpamNumber(String subid, String phoneNum) {
		return this.isSpamNumber(subid, phoneNum, Kakao);
	}
	
	/**
	 * Counts rows in the block table for this subid, destination and message kind; any non-zero
	 * count means the number is blocked. Every error, including a null connection or block table
	 * name, is logged and returns false.
	 */
	public boolean isSpamNumber(String subid, String phoneNum, int msgKind)
	{
		String SQLCommand = null;
		int isExist;
		
		// msg_type is matched as a quoted string built from the int kind, e.g. kind 2 gives
		// msg_type='2'.
		SQLCommand = "select count(*) cnt from "
				+ blockTableName + " " +
				"where " +
				"subid=? and dstaddr=? and msg_type='"+msgKind+"'";

		PreparedStatement pstmt	= null;
		ResultSet rs			= null;

		try
		{
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setString(1, subid);
			pstmt.setString(2, phoneNum);
			rs = pstmt.executeQuery();

			if( rs.next() )
			{
				isExist = rs.getInt("cnt");
				if(isExist != 0)
					return true;
			}
			return false;
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put(e);
			return false;
		}
		catch(NullPointerException e)
		{
			mLog.put(SQLCommand);
			mLog.put(e);
			return false;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			mLog.put(e);
			return false;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	public boolean isKakao2ndRoutingSMS(String mkey)
	{
		// A non-blank pseq on the send row marks it as a split child of a master message; lookup
		// errors also return null here, giving false.
		String kakaoMasterMSEQ = this.getOriginalSNFrom_SplittedMSG(mkey);
		if( kakaoMasterMSEQ != null ) return true;
		return false;
	}
	
	/**
	 * Runs a SQL script one statement at a time: blank and # lines are skipped, placeholders are
	 * replaced, and lines accumulate until one ends in a semicolon, then every semicolon is
	 * removed and the text executed. A missing file or a SQLException from a statement returns -1
	 * and stops the run; text after the last semicolon is never executed.
	 */
	public int sqlExecuteFromFile (String fileName, String schemaName) {
		String executeSQL		= null;
		BufferedReader in		= null;
		
		String thisMonth = null;
		String nextMonth = null;
		
		File sqlFile = new File(fileName);
	    if( sqlFile.isFile() == false ) {
	    	System.out.println("File ["+ fileName +"] does not exist!");
	    	return -1;
	    }
	    
		// Month values for {MONSEQ_t} and {MONSEQ_i} are computed once per file, from MsgUtil's
		// current date and next month.
		thisMonth = MsgUtil.getMonthFromDateString( MsgUtil.getRelativeDate(0) );
		nextMonth = MsgUtil.getNextMonthFromDateString( MsgUtil.getRelativeDate(0) );
	    
		try {
			String lineStr = null;
			
		    in = new BufferedReader(new FileReader(sqlFile));
		    while( (lineStr=in.readLine()) != null) {
		    	lineStr = lineStr.trim();
		    	if(lineStr.length() < 1) continue;
		    	if(lineStr.charAt(0) == '#') continue;
		    	
		    	// The table placeholders read configVar directly, so this overload needs the MT
		    	// configuration to be loaded.
		    	lineStr = lineStr.replaceAll("\\{SENDTABLE\\}", configVar.sendTableName).trim();
		    	lineStr = lineStr.replaceAll("\\{BLOCKTABLE\\}", configVar.blockTableName).trim();
		    	lineStr = lineStr.replaceAll("\\{DONGBOTABLE\\}", configVar.dongboTableName).trim();
		    	
		    	lineStr = lineStr.replaceAll("\\{MONSEQ_t\\}", thisMonth);
		    	lineStr = lineStr.replaceAll("\\{MONSEQ_i\\}", nextMonth);
		    	
		    	// {SCHM} is substituted only for postgres with a non-empty schema name; for other
		    	// types, or a null schema, it stays in the text.
		    	if( dbmsType == 8 ) {
			    	if( schemaName != null && schemaName.length() > 0 ) {
				    	lineStr = lineStr.replaceAll("\\{SCHM\\}", schemaName).trim();
			    	}
		    	}

		    	// Lines in progress are joined with a space, but the final line is appended
		    	// without one; e.g. "create table t" then "(a int);" becomes "create table t(a
		    	// int)".
		    	if(lineStr.length() > 0 && lineStr.charAt(lineStr.length()-1) == ';') {
		    		if(executeSQL == null)
		    			executeSQL = lineStr;
		    		else
		    			executeSQL += lineStr;
		    		
		    		// Every semicolon in the gathered text is removed, including any inside string
		    		// literals, before the statement is sent.
		    		_simpleExecuteSQL(executeSQL.replaceAll(";", ""));
		    		executeSQL = null;
		    	}
		    	else {
					if(executeSQL == null)
						executeSQL = lineStr;
					else
						executeSQL += (" " + lineStr);
		    	}
		    }
		}
		catch (FileNotFoundException e) {
			mLog.put("SQL script file not found!"+"-["+fileName+"]");
			return -1;
		} catch (IOException e) {
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put(e);
			return -1;
		} finally {
			// A return inside finally replaces whatever the try or catch blocks returned, so a
			// close failure yields 0.
			try {
				if (in != null)
				    in.close();
			} catch (IOException e) {
				mLog.put(e);
				return 0;
			}
		}
	    return 0;
	}
	
	/**
	 * Uses the same statement splitting as the two-argument overload but fills {LOGTABLE} and
	 * {TABLENAME} with logTable instead of the send, block and dongbo names and month values, so
	 * it reads no configVar fields.
	 */
	public int sqlExecuteFromFile (String fileName, String logTable, String schemaName) {
		String executeSQL		= null;
		BufferedReader in		= null;
		
		try {
			String lineStr = null;
			
			in = new BufferedReader(new FileReader(fileName));
			while( (lineStr=in.readLine()) != null) {
				lineStr = lineStr.trim();
			    if(lineStr.length() < 1) continue;
			    if(lineStr.charAt(0) == '#') continue;
			    // {LOGTABLE} 테이블명 치환
			    lineStr = lineStr.replaceAll("\\{LOGTABLE\\}", logTable).trim();
			    // {TABLENAME} 테이블명 치환
			    lineStr = lineStr.replaceAll("\\{TABLENAME\\}", logTable).trim();
			    
			    // {SCHM} follows the same rule: postgres with a non-empty schema name only.
			    if( dbmsType == 8 ) {
			    	if( schemaName != null && schemaName.length() > 0 ) {
				    	lineStr = lineStr.replaceAll("\\{SCHM\\}", schemaName).trim();
			    	}
		    	}

			    if(lineStr.length() > 0 && lineStr.charAt(lineStr.length()-1) == ';') {
					if(executeSQL == null)
						executeSQL = lineStr;
					else
						executeSQL += lineStr;
					
					_simpleExecuteSQL(executeSQL.replaceAll(";", ""));
					executeSQL = null;
				}
				else {
					if(executeSQL == null)
						executeSQL = lineStr;
					else
						executeSQL += (" " + lineStr);
				}
			}
		}
		catch (FileNotFoundException e) {
			mLog.put("SQL script file not found!"+"-["+fileName+"]");
			return -1;
		} catch (IOException e) {
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put(e);
			return -1;
		} finally {
			try {
				if (in != null)
				    in.close();
			} catch (IOException e) {
				mLog.put(e);
				return 0;
			}
		}
		return 0;
	}
	

	/**
	 * Executes one statement. A postgres "already exists" error (42P07) on create sequence is
	 * logged as a warning and returns 0, so a script can be rerun; every other SQLException is
	 * logged and rethrown, which ends the calling script run with -1.
	 */
	private int _simpleExecuteSQL (String sqlCommand) throws SQLException
	{
		Statement stmt 				= null;
		
		try {
			stmt = dbCon.createStatement();
			stmt.executeUpdate(sqlCommand);
			mLog.put("'" + sqlCommand + "' Success..");
		} catch (SQLException e) {
			if( dbmsType == 8 ) {
				// "already exists" for "sequence"
				String eCode = e.getSQLState();
				if( "42P07".equals(eCode) ) {
					if( sqlCommand != null && sqlCommand.length() > 0 ) {
						// The match is case-sensitive, so only lower-case "create sequence" text
						// is tolerated.
						if( sqlCommand.contains("create sequence") ) {
							mLog.put("WARN: sequence already exists" +" ==> "+ sqlCommand);
							return 0;
						}
					}
				}
			}
			
			mLog.put(sqlCommand);
			throw e;
		}
		catch (Exception e){
			mLog.put(sqlCommand);
			mLog.put(e);
			return -1;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					mLog.put(e.getMessage());
				}
		}
		return 0;
	}
	
	/**
	 * Creates the block table or the destination-list table from its script. Any other name runs
	 * nothing: ret stays 1, which is neither 0 nor negative, so the method returns 0.
	 */
	public int createTableExt(String tableName)
	{
		String sqlPath 			= null;
		int ret 				= 1;
		
		if(dbCon == null) return -1;
		if( tableName.equals("msg_queue_block") )
		{
			sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_queue_block.sql", prjHome, dbmsAliasName);
			// The schema name comes only from configVar; in MO mode null is passed and {SCHM} is
			// left unreplaced.
			ret = sqlExecuteFromFile(sqlPath, (configVar==null?null:configVar.schemaName));
		}
		else if( tableName.equals("msg_dstaddr_list") )
		{
			sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_dstaddr_list.sql", prjHome, dbmsAliasName);
			ret = sqlExecuteFromFile(sqlPath, (configVar==null?null:configVar.schemaName));
		}
		
		if( ret == 0 )
		{
			mLog.put("Table create success"+"["+ tableName +"]");
			return 0;
		}
		else if( ret < 0 )
		{
			mLog.put("Table creation failed!"+"["+ tableName +"]");
			return -1;
		}		
		return 0;
	}
	
	/**
	 * tableType msg creates the send table, mo the MO table, and anything else, such as the "log"
	 * passed by the move methods, the result table named by logTableName. After the table script
	 * succeeds the matching index script runs, and an index failure is only logged while the
	 * method still returns 0.
	 */
	public int createTable( String tableType )
	{
		String tableName	= null;
		String sqlPath 		= null;
		
		if(dbCon == null) return -1;
		
		int ret 			= 1;
		
		if( tableType.equals("msg") )
		{
			sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_queue.sql", prjHome, dbmsAliasName);
			System.out.println( sqlPath);
			
			ret = sqlExecuteFromFile(sqlPath, (configVar==null?null:configVar.schemaName));
			tableName = "MSG_QUEUE";
		}
		else if( tableType.equals("mo") )
		{
    		// MOTableName must be current before the MO script's {LOGTABLE} and {TABLENAME}
    		// placeholders are filled.
    		setMOTableName();
			sqlPath = Sprintf.printf("%s/sql/%s/tbl_mo_queue.sql", prjHome, dbmsAliasName);
			System.out.println( sqlPath);
			
			ret = sqlExecuteFromFile(sqlPath, MOTableName, (moConfigVar==null?null:moConfigVar.schemaName));
			tableName = "MO_QUEUE";
		}
		else
		{
			sqlPath = Sprintf.printf("%s/sql/%s/tbl_msg_result.sql", prjHome, dbmsAliasName);
			// logTableName must already be set; the move methods call setLogTableName before the
			// insert whose failure leads here.
			ret = sqlExecuteFromFile(sqlPath, logTableName, (configVar==null?null:configVar.schemaName));
			tableName = logTableName;
			mLog.put(sqlPath);
		}
			
		if( ret == 0 )
		{
			mLog.put("Table create success"+"["+ tableName +"]");
			
			if( tableType.equals("msg") )
			{
				sqlPath = Sprintf.printf("%s/sql/%s/idx_msg_queue.sql", prjHome, dbmsAliasName);
				// The index scripts receive a null schema, so any {SCHM} placeholder in them is
				// left as written.
				ret = sqlExecuteFromFile(sqlPath, null);
			}
			else if( tableType.equals("mo") )
			{
				sqlPath = Sprintf.printf("%s/sql/%s/idx_mo_queue.sql", prjHome, dbmsAliasName);
				ret = sqlExecuteFromFile(sqlPath, MOTableName, null);
			}
			else
			{	
				sqlPath = Sprintf.printf("%s/sql/%s/idx_msg_result.sql", prjHome, dbmsAliasName);
				ret = sqlExecuteFromFile(sqlPath, logTableName, null);
			}
			
			if( ret == 0 )
				mLog.put("Index create success on "+"["+ tableName +"]");
			else
				mLog.put("Index create failed on "+"["+ tableName +"]");

			return 0;
		}
		
		mLog.put("Table creation failed"+"["+ tableName +"]");
		mLog.put("Checkup SQL script => ["+sqlPath+"]");
		return -1;
	}
	
	/**
	 * Static and synchronized on the class, so calls within one JVM run one at a time. When the
	 * error is the dialect's missing-table condition it creates the send table and both extension
	 * tables, sleeps, and returns 1; for any other error it returns 0.
	 */
	public static synchronized int tableCreationForDBError(CommonDbms sdbms, SQLException e)
	{
		int ret = 0;
		
		// Postgres is matched on SQLState, the other types on vendor error codes.
		if( sdbms.getDbmsType() == 8 ) {
			String eCode = e.getSQLState();
			// PostgreSQL (42P01: relation does not exist)
			if( "42P01".equals(eCode) )
			{
				ret = sdbms.createTable("msg");
				sdbms.createTableExt("msg_queue_block");
				sdbms.createTableExt("msg_dstaddr_list");
				MsgUtil.sleep(2);		// wait 2 second
				return 1;
			}
		}
		else {
			int eCode = e.getErrorCode();
			switch(sdbms.getDbmsType())
			{
			// Oracle
			// (942:ORA-00942: table or view does not exist)
			case 1:
				if(eCode == 942)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
			// MySQL
			// (1146:Table doesn't exist)
			case 2:
				if(eCode == 1146)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
				// MS_SQL, SYBASE
				// (208:Invalid object name)
			case 3:
			case 4:
				if(eCode == 208)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
				// DB2
				// (-204:object not found)
			case 5:
				if(eCode == -204)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
				// Informix
				// (-206:The specified table is not in the database.)
			case 6:
				if(eCode == -206)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
				// Tibero
				// (-8033:Table/View/Synonym doesn't exist.)
			case 7:
				if(eCode == -8033)
				{
					ret = sdbms.createTable("msg");
					sdbms.createTableExt("msg_queue_block");
					sdbms.createTableExt("msg_dstaddr_list");
					MsgUtil.sleep(2);		// wait 2 second
					return 1;
				}
				break;
			}
		}
		return 0;		
	}
	
	/**
	 * Probes the send table for a column: 165 checks k_button_type and other versions
	 * k_button_name. Returns 0 when the query runs, 1 when the table was missing and has been
	 * created, 2 when the column is missing, and -1 otherwise.
	 */
	public int checkTableSchemaVersion(int tableVersion)
	{
		if(dbCon == null) return -1;
		int ret = 0;
		String SQLCommand = null;
		
		// The WHERE clause names the probed column, so the query fails when the column is absent;
		// the rows returned are never read.
		if(tableVersion == ReadConfig.TB_VER_165)
			SQLCommand = "SELECT * FROM " +
					sendTableName + " WHERE k_button_type = 'aa' ";
		else
			SQLCommand = "SELECT * FROM " +
						sendTableName + " WHERE k_button_name = 'aaaa' ";
					
		Statement stmt			= null;
		ResultSet rs			= null;
		
		try
		{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
		}
		catch(SQLException e)
		{
			// Missing-table errors are handled first; a return of 1 means the tables were just
			// created, so no column check follows.
			ret = tableCreationForDBError(this, e);
			if( ret < 0 ) return -1;
			if( ret > 0 ) return 1;
			
			int eCode = e.getErrorCode();
			
			// column-not-found errors mean the table has an older schema
			switch(getDbmsType())
			{
			case 1:
				if(eCode == 904)
					return 2;
				else
					return -1;
			case 2:
				if(eCode == 1054)
					return 2;
				else
					return -1;
			case 3:
			case 4:
				if(eCode == 207)
					return 2;
				else
					return -1;
			case 5:
				if(eCode == -205)
					return 2;
				else
					return -1;
			case 6:
				if(eCode == -217)
					return 2;
				else
					return -1;
			// Tibero accepts three different error codes as column-not-found.
			case 7:
				if(eCode == -7072
				|| eCode == -9044
				|| eCode == -90611
					)
					return 2;
				else
					return -1;
			default:
				return -1;
			}
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
		// Reached only when the probe query ran without error.
		return 0;
	}
	
	/**
	 * Sweeps every row in state 3 into the log table through moveLogTable(String), which keeps
	 * each row's stored result. The first failing row stops the sweep with -1; rows already moved
	 * stay moved.
	 */
	public int moveEndData()
	{
		if (dbCon == null) return -1;
		
		String SQLCommand = null;
		
		SQLCommand = new String("select mseq from "
				+ sendTableName + " where " + "stat='3'");
		
		Statement stmt 			= null;
		ResultSet rs			= null;
		
		String smsKey = null;
		
		try
		{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
	
			while( rs.next() )
			{
				smsKey = rs.getString("mseq").trim();
				if(moveLogTable(smsKey) < 0)
					return -1;
			}
			
			return 0;
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	/**
	 * Moves rows still in state 2 whose request_time is older than the report wait limit into the
	 * log table with result 901. msgKind SMS selects msg_type 1, 2 and 5, Kakao selects 6 and 7,
	 * and any other value selects 3 and 4.
	 */
	public int moveTimeoutData(int msgKind)
	{
		if (dbCon == null) return -1;
		
		String SQLCommand 	 = null;
		String tmpDate		 = null;
		String limitDate     = new String();
		
		int rTimeoutHour;
		
		try {
			// repWaitTimeout is in hours; below 12 it is taken as 72.
			rTimeoutHour = Integer.parseInt(configVar.repWaitTimeout);
			if( rTimeoutHour < 12 ) rTimeoutHour = 72;
			// Multiplied into seconds for MsgUtil.getRelativeDate: 12 becomes 43200, and an input
			// of 5 is first raised to 72, giving 259200.
			rTimeoutHour *= 3600;
		} catch (NumberFormatException e) {
			mLog.put(e);
			// An unparsable setting uses 15000 directly, with no hour conversion.
			rTimeoutHour = 15000;
		}

		switch( dbmsType )
		{		
		case 1:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	=  Sprintf.printf(
					"to_date('%s','yyyymmddhh24miss')", tmpDate);
			break;
		case 2:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	= MsgUtil.convertSQLDate(tmpDate);
			break;
		case 3:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	= MsgUtil.convertSQLDate(tmpDate);
			break;
		case 4:
			// Sybase ignores the configured timeout and uses a fixed two-day cutoff computed by
			// the server.
			limitDate	= "dateadd(day,-2,getdate())";
			break;
		case 5:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	=  Sprintf.printf("to_date('%s','yyyymmddhh24miss')", tmpDate);
			break;
		case 6:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	=  "to_date('"+ tmpDate +"'," +
			"'%Y%m%d%H%M%S')";
			break;
		case 7:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	=  Sprintf.printf("to_date('%s','yyyymmddhh24miss')", tmpDate);
			break;
		case 8:
			tmpDate 	= MsgUtil.getRelativeDate(rTimeoutHour);
			limitDate	=  Sprintf.printf("to_date('%s','YYYYMMDDHH24MISS')", tmpDate);
			break;
		}
		
		SQLCommand = new String();
		
		// msgKind is compared against the class codes, where SMS shares the value 1 with MO.
		if(msgKind == SMS) 
		{
			SQLCommand = Sprintf.printf(
					"select mseq from " +
					sendTableName + " where " +
					"stat='2' and request_time < %s and msg_type in ('1','2','5')",
					limitDate);
		}
		else if(msgKind == Kakao) 
		{
			SQLCommand = Sprintf.printf(
					"select mseq from " +
					sendTableName + " where " +
					"stat='2' and request_time < %s and msg_type in ('6','7')",
					limitDate);
		}
		else // MMS
		{
			SQLCommand = Sprintf.printf(
					"select mseq from " +
					sendTableName + " where " +
					"stat='2' and request_time < %s and msg_type in ('3','4')",
					limitDate);
		}
		
		Statement stmt 			= null;
		ResultSet rs			= null;
		
		String smsKey = null;
	
		try
		{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
			while( rs.next() )
			{
				smsKey = rs.getString("mseq").trim();
				// Each timed-out row gets result 901; the first row that fails to move stops the
				// loop with -1.
				if(moveLogTable(smsKey, 901) < 0)
					return -1;
			}
			
			return 0;
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	public int updateSend(String mKey, int flg)
	{
		String strFlag = new String();
	
		// Formats the flag as decimal text and delegates to the String overload.
		strFlag = Sprintf.printf("%d", new Integer(flg));
	
		return updateSend( mKey, strFlag );
	}

	/**
	 * Sets stat to flg and send_time to the server clock, whose function is chosen per dialect
	 * with sysdate for unknown types. The update count is not checked, so an mseq that matches no
	 * row still returns 0.
	 */
	public int updateSend(String mKey, String flg)
	{
		if (dbCon == null) return -1;
		
		String SQLCommand 	= null;
		String dateName		= null;
	
		switch( dbmsType )
		{
		case 1:
			dateName = "sysdate";
			break;
		case 3:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 8:
			dateName = "now()";
			break;
		case 4:
			dateName = "getdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			dateName = "sysdate";
			break;
		default:
			dateName = "sysdate";
			break;
		}
		
		Statement stmt			= null;
		
		SQLCommand = "update "+
				sendTableName + " set " +
				"stat=?, send_time=" + dateName + " where mseq=?";
		
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setString(1, flg);
			pstmt.setLong(2, parseKey(mKey));
			pstmt.executeUpdate();
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	
		return 0;
	}
	
	public int updateSend(int mKey, int flg)
	{
		String strKey = new String();
		String strFlg = new String();
	
		// Both numbers are formatted as decimal text; the String overload parses the key back into
		// a long for binding.
		strKey = Sprintf.printf("%d", new Integer(mKey));
		strFlg = Sprintf.printf("%d", new Integer(flg));
	
		return updateSend(strKey, strFlg);
	}
	
	/**
	 * Keep-alive probe: at most one cheap query per 10 seconds. Success refreshes lastDbmsJobTime;
	 * failure returns -1 without touching it, so the next call probes again. Example: last job at
	 * t=100, a call at t=105 returns 0 with no query, and a call at t=110 queries.
	 */
	public int sendLinker()
	{
		String SQLCommand 			= null;
		
		long currentTimeSec			= System.currentTimeMillis()/1000;
		if( lastDbmsJobTime > (currentTimeSec-10) )
			return 0;
	
		switch( dbmsType )
		{
		case 1:
			SQLCommand = new String("select sysdate from dual");
			break;
		case 3:
			SQLCommand = new String("select getdate()");
			break;
		case 2:
			SQLCommand = new String("select sysdate()");
			break;
		case 8:
			SQLCommand = new String("select now()");
			break;
		case 4:
			SQLCommand = new String("select getdate()");
			break;
		case 5:
			SQLCommand = new String("select current timestamp");
			break;
		case 6:
			// Informix has no dual table, so a single catalog row (tabid 1) supplies the sysdate.
			SQLCommand = new String("select sysdate from systables where tabid=1");
			break;
		case 7:
			SQLCommand = new String("select sysdate from dual");
			break;
		default:
			// Unknown types count the send table instead of asking for the server time.
			SQLCommand = new String("select count(*) from " + sendTableName);	// just count
			break;
		}
	
		Statement stmt			= null;
		ResultSet rs			= null;
	
		try
		{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
			lastDbmsJobTime	= System.currentTimeMillis()/1000;
		}
		catch(SQLException e)
		{
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}

		return 0;
	}
	
	/**
	 * Used when logKind is 0: marks the row finished in place with stat 3, save_time from the
	 * server clock and the given result, instead of copying it to the log table.
	 */
	public int updateMsgTable(String smsKey, String result)
	{
		if (dbCon == null) return -1;
		
		Statement stmt		 = null;
		String dateName		 = null;
		
		switch(dbmsType)
		{
		case 1:
			dateName = "sysdate";
			break;
		case 3:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 8:
			dateName = "now()";
			break;
		case 4:
			dateName = "getdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			dateName = "sysdate";
			break;
		default:
			dateName = "sysdate";
			break;
		}
		
		String SQLCommand = new String();

		SQLCommand = Sprintf.printf( "update "+
				sendTableName + " set " +
				"stat='3',save_time=%s," +
				"result=? where mseq=?",
				dateName);
		
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setString(1, result);
			pstmt.setLong(2, parseKey(smsKey));
			pstmt.executeUpdate();
			
			System.out.println(
					"update success.. in UpdateMsgTable() msgkey["+smsKey+
					"], result["+result+"]");
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
		return 0;
	}
	
	/**
	 * Parses the textual result and delegates; a non-numeric result returns -1 without touching
	 * the database.
	 */
	public int moveLogTable(String strKey, String strRslt) {
		try {
			int result = Integer.parseInt(strRslt);
			return moveLogTable(strKey, result);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
	}

	
	/**
	 * Copies one send row into the month's log table with stat forced to 3 and save_time set to
	 * now, keeping its stored result, then deletes it from the send table. With logKind 0 it
	 * returns 0 and does nothing.
	 */
	public int moveLogTable(String smsKey) {
		
		if (dbCon == null) return -1;
		if (logKind == 0) return 0;
		
		Statement stmt			= null;
		String dateName		= null;
		
		switch(dbmsType)
		{
		case 1:
			dateName = "sysdate";
			break;
		case 3:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 8:
			dateName = "now()";
			break;
		case 4:
			dateName = "getdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			dateName = "sysdate";
			break;
		default:
			dateName = "sysdate";
			break;
		}
		
		String SQLCommand = null;
		
		// Must run before the insert is built, since logTableName may depend on this message's
		// request_time.
		setLogTableName(smsKey);
	    
		// The two SQL variants differ only in listing the configured extra columns. The image and
		// button columns are added to both the insert and select lists when
		// configVar.hasVersionCompatibility() is true, keeping the two lists the same length.
		if( expandColumns.length() > 0 )
			SQLCommand = "insert into " + logTableName + "(" +
			"mseq,subid,cidnum,dkey,dcnt,subject," +
			"dstaddr,callback,stat,text,text2," +
			"text_type,msg_type,send_type,expiretime,filecnt," +
			"fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3," +
			"fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup," +
			"repcnt,insert_time,request_time,send_time,report_time," +
			"tcprecv_time,save_time,telecom,result,server_id," +
			"opt_id,opt_cmp,opt_post,opt_name," +
			expandColumns +
			"ext_col0,ext_col1,ext_col2,ext_col3," +
			"pseq,sender_key,k_template_code,k_expiretime,k_next_type," +
			(configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"+
			"k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"+
			"k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"+
			"k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"+
			"k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")+
			"k_attach,k_attach2,k_at_send_type,k_ad_flag ) " +
			"select "+
			"mseq,subid,cidnum,dkey,dcnt,subject," +
			"dstaddr,callback,'3'," +
			"text,text2,text_type,msg_type,send_type," +
			"expiretime,filecnt,fileloc1,filesize1,fileloc2," +
			"filesize2,fileloc3,filesize3,fileloc4,filesize4," +
			"fileloc5,filesize5,filecnt_checkup,repcnt,insert_time," +
			"request_time,send_time,report_time,tcprecv_time," + dateName + "," +
			"telecom,result,server_id,opt_id,opt_cmp," +
			"opt_post,opt_name," +
			expandColumns +
			"ext_col0,ext_col1,ext_col2,ext_col3," +
			"pseq,sender_key,k_template_code,k_expiretime,k_next_type," +
			(configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"+
			"k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"+
			"k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"+
			"k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"+
			"k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")+
			"k_attach,k_attach2,k_at_send_type,k_ad_flag " +
			"from "
			+ sendTableName + " where mseq=?";
		else
			SQLCommand = "insert into " + logTableName + "(" +
			"mseq,subid,cidnum,dkey,dcnt,subject," +
			"dstaddr,callback,stat,text,text2," +
			"text_type,msg_type,send_type,expiretime,filecnt," +
			"fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3," +
			"fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup," +
			"repcnt,insert_time,request_time,send_time,report_time," +
			"tcprecv_time,save_time,telecom,result,server_id," +
			"opt_id,opt_cmp,opt_post,opt_name," +
			"ext_col0,ext_col1,ext_col2,ext_col3," +
			"pseq,sender_key,k_template_code,k_expiretime,k_next_type," +
			(configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"+
			"k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"+
			"k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"+
			"k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"+
			"k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")+
			"k_attach,k_attach2,k_at_send_type,k_ad_flag " +
			") " +
			"select "+
			"mseq,subid,cidnum,dkey,dcnt,subject," +
			"dstaddr,callback,'3'," +
			"text,text2,text_type,msg_type,send_type," +
			"expiretime,filecnt,fileloc1,filesize1,fileloc2," +
			"filesize2,fileloc3,filesize3,fileloc4,filesize4," +
			"fileloc5,filesize5,filecnt_checkup,repcnt,insert_time," +
			"request_time,send_time,report_time,tcprecv_time," + dateName + "," +
			"telecom,result,server_id,opt_id,opt_cmp," +
			"opt_post,opt_name," +
			"ext_col0,ext_col1,ext_col2,ext_col3," +
			"pseq,sender_key,k_template_code,k_expiretime,k_next_type," +
			(configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"+
			"k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"+
			"k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"+
			"k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"+
			"k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")+
			"k_attach,k_attach2,k_at_send_type,k_ad_flag " +
			"from "
			+ sendTableName + " where mseq=?";

		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			// The only placeholder is the where-clause mseq; all other values are copied column
			// for column from the send row.
			pstmt.setLong(1, parseKey(smsKey));
			pstmt.executeUpdate();
			
			mLog.put(
				"move to log table <force> success.... msgkey[" + smsKey
				+ "]");
			stmt.close();
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			
			boolean tableCreation = false;
			
			if( dbmsType == 8 ) {
				// PostgreSQL (42P01: relation does not exist)
				String eCode = e.getSQLState();
				// Any postgres error other than a missing relation returns -1 and keeps the send
				// row.
				if( !"42P01".equals(eCode) ) return -1;
			
				int ret = createTable("log");	
				if(ret != 0)
					return -1;
				
				tableCreation = true;
			}
			else {
				int eCode = e.getErrorCode();
				switch(dbmsType)
				{
				// Oracle
				// (1403:ORA-01403: no data found)
				// (942:ORA-00942: table or view does not exist)
				case 1:
					// Oracle no-data is treated as already moved: 0 is returned and the delete
					// below is skipped.
					if(eCode == 1403)
					{
						mLog.put(
								"moveLogTable() Data not found!"+", mseq:[" + smsKey + "]");
							return 0;
					}
					else if(eCode == 942)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MySQL
				// (1146:Table doesn't exist)
				case 2:
					if(eCode == 1146)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MS_SQL, SYBASE
				// (208:Invalid object name)
				case 3:
				case 4:
					if(eCode == 208)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// DB2
					// (-204:object not found)
				case 5:
					if(eCode == -204)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Informix
					// (-206:The specified table is not in the database.)
				case 6:
					if(eCode == -206)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Tibero
					// (-8033:Table/View/Synonym doesn't exist.)
				case 7:
					if(eCode == -8033)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				}
			}
			
			// The retry reuses the same SQL; if the table was created but the insert fails again,
			// -1 is returned and the send row is kept.
			if( tableCreation )		// retry after table creation
			{
				try
				{
					if (stmt != null) stmt.close();
					PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
					stmt = pstmt;
					pstmt.setLong(1, parseKey(smsKey));
					pstmt.executeUpdate();
					
					mLog.put(
					"move to log table <force> success.... msgkey[" + smsKey
					+ "]");
					stmt.close();
				}
				catch(SQLException ee)
				{
					mLog.put(SQLCommand);
					mLog.put("Err Code -["+ ee.getErrorCode() +"]");
					mLog.put(ee);
					return -1;
				}
				catch(NullPointerException ee)
				{
					mLog.put(ee);
					return -1;
				}
				catch(Exception ee)
				{
					mLog.put(ee);
					return -1;
				}
			}
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
		
		try
		{
			// The delete runs only after the copy path completed without returning; with
			// autocommit on, a delete failure returns -1 and leaves the row in both tables.
			delMsgTable(smsKey);
			return 0;
		}
		catch(SQLException e)
		{
			return -1;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	
	/**
	 * Like the one-argument form, but writes the given result code into the log row. With logKind
	 * 0 it instead calls updateMsgTable with that code, whereas the one-argument form does nothing
	 * in that mode.
	 */
	public int moveLogTable(String smsKey, int result) {
		
		if (dbCon == null) {
			return -1;
		}
		
		String strRslt = new String();
	
		// The code is formatted as text for updateMsgTable; the insert below embeds the int as a
		// quoted literal, e.g. 901 becomes '901'.
		strRslt = Sprintf.printf("%d", new Integer(result));
	
		if (logKind == 0) {
			return updateMsgTable(smsKey, strRslt);
		}
		
		Statement stmt			= null;
		String dateName		= null;
		
		switch(dbmsType)
		{
		case 1:
			dateName = "sysdate";
			break;
		case 3:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 8:
			dateName = "now()";
			break;
		case 4:
			dateName = "getdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			dateName = "sysdate";
			break;
		default:
			dateName = "sysdate";
			break;
		}
		
		String SQLCommand = null;
		
		setLogTableName(smsKey);
		
		if( expandColumns.length() > 0 )
			SQLCommand = "insert into " + logTableName + "("
			+ "mseq,subid,cidnum,dkey,dcnt,subject,"
			+ "dstaddr,callback,stat,"
			+ "text,text2,text_type,msg_type,"
			+ "send_type,expiretime,filecnt,"
			+ "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,"
			+ "fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,repcnt,"
			+ "insert_time,request_time,send_time,report_time,tcprecv_time,save_time,"
			+ "telecom,result,server_id,"
			+ "opt_id,opt_cmp,opt_post,opt_name," 
			+ expandColumns
			+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
			+ "sender_key,k_template_code,k_expiretime,k_next_type,"
			+ (configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
			+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
			+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
			+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
			+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
			+ "k_attach,k_attach2,k_at_send_type,k_ad_flag ) "
			+ "select "
			+ "mseq,subid,cidnum,dkey,dcnt,subject,"
			+ "dstaddr,callback,'3',"
			+ "text,text2,text_type,msg_type,"
			+ "send_type,"
			+ "expiretime,filecnt,fileloc1,filesize1,fileloc2,"
			+ "filesize2,fileloc3,filesize3,fileloc4,filesize4,"
			+ "fileloc5,filesize5,filecnt_checkup,repcnt,"
			+ "insert_time,request_time,send_time,report_time,tcprecv_time,"
			+ dateName + ","
			+ "telecom,'" + result + "',server_id,"
			+ "opt_id,opt_cmp,opt_post,opt_name," 
			+ expandColumns
			+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
			+ "sender_key,k_template_code,k_expiretime,k_next_type,"
			+ (configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
			+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
			+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
			+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
			+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
			+ "k_attach,k_attach2,k_at_send_type,k_ad_flag "
			+ "from " + sendTableName + " where mseq=?";
		else
			SQLCommand = "insert into " + logTableName + "("
			+ "mseq,subid,cidnum,dkey,dcnt,subject,"
			+ "dstaddr,callback,stat,"
			+ "text,text2,text_type,msg_type,"
			+ "send_type,expiretime,filecnt,"
			+ "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,"
			+ "fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,repcnt,"
			+ "insert_time,request_time,send_time,report_time,tcprecv_time,save_time,"
			+ "telecom,result,server_id,"
			+ "opt_id,opt_cmp,opt_post,opt_name," 
			+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
			+ "sender_key,k_template_code,k_expiretime,k_next_type,"
			+ (configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
			+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
			+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
			+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
			+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
			+ "k_attach,k_attach2,k_at_send_type,k_ad_flag ) "
			+ "select "
			+ "mseq,subid,cidnum,dkey,dcnt,subject,"
			+ "dstaddr,callback,'3',"
			+ "text,text2,text_type,msg_type,"
			+ "send_type,"
			+ "expiretime,filecnt,fileloc1,filesize1,fileloc2,"
			+ "filesize2,fileloc3,filesize3,fileloc4,filesize4,"
			+ "fileloc5,filesize5,filecnt_checkup,repcnt,"
			+ "insert_time,request_time,send_time,report_time,tcprecv_time,"
			+ dateName + ","
			+ "telecom,'" + result + "',server_id,"
			+ "opt_id,opt_cmp,opt_post,opt_name," 
			+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
			+ "sender_key,k_template_code,k_expiretime,k_next_type,"
			+ (configVar.hasVersionCompatibility() ?
			"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
			+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
			+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
			+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
			+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
			+ "k_attach,k_attach2,k_at_send_type,k_ad_flag "
			+ "from " + sendTableName + " where mseq=?";
		
		try {
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setLong(1, parseKey(smsKey));
			pstmt.executeUpdate();
			
			mLog.put("move to log table success.... msgkey[" + smsKey + "] rslt[" + result + "]" );
			stmt.close();
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			
			// Recovery follows moveLogTable(String): a missing log table is created with
			// createTable("log") and the insert retried once, Oracle no-data returns 0 without
			// deleting, and other errors for the known types return -1 with the send row kept.
			boolean tableCreation = false;
			
			if( dbmsType == 8 ) {
				// PostgreSQL (42P01: relation does not exist)
				String eCode = e.getSQLState();
				if( !"42P01".equals(eCode) ) return -1;
			
				int ret = createTable("log");	
				if(ret != 0)
					return -1;
				
				tableCreation = true;

			}
			else {
			
				int eCode = e.getErrorCode();
				switch(dbmsType)
				{
				// Oracle
				// (1403:ORA-01403: no data found)
				// (942:ORA-00942: table or view does not exist)
				case 1:
					if(eCode == 1403)
					{
						mLog.put(
								"moveLogTable() Data not found!"+", mseq:[" + smsKey + "]");
							return 0;
					}
					else if(eCode == 942)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MySQL
				// (1146:Table doesn't exist)
				case 2:
					if(eCode == 1146)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MS_SQL, SYBASE
				// (208:Invalid object name)
				case 3:
				case 4:
					if(eCode == 208)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// DB2
					// (-204:object not found)
				case 5:
					if(eCode == -204)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Informix
					// (-206:The specified table is not in the database.)
				case 6:
					if(eCode == -206)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Tibero
					// (-8033:Table/View/Synonym doesn't exist.)
				case 7:
					if(eCode == -8033)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				}
			}
			
			if( tableCreation )		// retry after table creation
			{
				try
				{
					if (stmt != null) stmt.close();
					PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
					stmt = pstmt;
					pstmt.setLong(1, parseKey(smsKey));
					pstmt.executeUpdate();
					
					mLog.put(
					"move to log table success.... msgkey[" + smsKey + "] rslt["
							+ result + "]");
					stmt.close();
				}
				catch(SQLException ee)
				{
					mLog.put(SQLCommand);
					mLog.put("Err Code -["+ ee.getErrorCode() +"]");
					mLog.put(ee);
					return -1;
				}
				catch(NullPointerException ee)
				{
					mLog.put(ee);
					return -1;
				}
				catch(Exception ee)
				{
					mLog.put(ee);
					return -1;
				}
			}
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
		
		try
		{
			// As in the one-argument form, the send row is deleted only after the copy; a delete
			// failure returns -1.
			delMsgTable(smsKey);
			return 0;
		}
		catch(SQLException e)
		{
			return -1;
		}
		catch(Exception e)
		{
			return -1;
		}
	}


	/**
	 * logKind 0 path of moveMSGResult: records a delivery report on the send row itself. receiveDt
	 * and tcpReceiveDt must be 14 digits, otherwise they are replaced with the local clock; gKey
	 * is parsed as a long into server_id.
	 */
	public int updateMSGResult(String smsKey, String gKey, String receiveDt,
		String tcpReceiveDt, String telCom, String result)
	{
		
		if (dbCon == null) return -1;
		
		String dateName			 = null;
		String sqlReceiveDt 	 = null;
		String sqlTcpReceiveDt   = null;
		
		// Example: null or a 12-digit value fails the \d{14} test and is replaced by the current
		// local time in the same 14-digit layout.
		if( receiveDt == null || !receiveDt.matches("\\d{14}") ) {
			SimpleDateFormat rd = new SimpleDateFormat("yyyyMMddHHmmss");
			receiveDt = rd.format(new java.util.Date());
		}
		if( tcpReceiveDt == null || !tcpReceiveDt.matches("\\d{14}") ) {
			SimpleDateFormat trd = new SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new java.util.Date());
		}
		
		// Dates are embedded as SQL literals: Oracle, DB2 and Tibero use to_date with
		// yyyymmddhh24miss, postgres the upper-case pattern, Informix percent codes, and MySQL,
		// MSSQL and Sybase MsgUtil.convertSQLDate.
		switch(dbmsType)
		{
		case 1:
			dateName = "sysdate";
			
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
	
			break;
		case 3:
			dateName = "getdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 2:
			dateName = "sysdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 8:
			dateName = "now()";
			sqlReceiveDt = "to_date('"+ receiveDt +"','"+
			"YYYYMMDDHH24MISS" +"')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"','"+
			"YYYYMMDDHH24MISS" +"')";
			break;
		case 4:
			dateName = "getdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 5:
			dateName = "current timestamp";
	
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
			break;
		case 6:
			dateName = "current";
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
		"'%Y%m%d%H%M%S')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
		"'%Y%m%d%H%M%S')";
			break;
		case 7:
			dateName = "sysdate";
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
			break;
		default:
			// An unknown type leaves both date strings null, so the SQL text reads
			// report_time=null and tcprecv_time=null and those columns are set to NULL.
			dateName = "sysdate";
			break;
		}
		
		String SQLCommand = new String();
				
		SQLCommand = "update "+
		sendTableName + " " +
		"set stat='3'," +
		"server_id=?," +
		"report_time=" + sqlReceiveDt + "," +
		"tcprecv_time=" + sqlTcpReceiveDt + "," +
		"save_time=" + dateName + "," +
		"result=?," +
		"telecom=? "+
		"where mseq = ?";
		
		Statement stmt			 = null;
		
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			// Bind order follows the SQL: server_id, result, telecom, then the where-clause mseq.
			pstmt.setLong(1, parseKey(gKey));
			pstmt.setString(2, result);
			pstmt.setString(3, telCom);
			pstmt.setLong(4, parseKey(smsKey));
			pstmt.executeUpdate();
			
			System.out.println(
					"update result success.... msgkey[" + smsKey +
					"]," +
					"result[" + result + "]");
			mLog.put("update result success.... msgkey[" + smsKey + "]," +
			"result[" + result + "]");
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			return -1;
		}
		catch(NullPointerException e)
		{
			mLog.put(e);
			return -1;
		}
		catch(Exception e)
		{
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	
		return 0;
	}
	
	/**
	 * Writes the given repcnt to the master row.
	 */
	protected int updateSplitReportCountAt_OriginalRow(String mKey, int repcnt) throws SQLException, Exception {
		String SQLCommand =  "update " + sendTableName + " set repcnt = ? where mseq = ? " ;
	    PreparedStatement pstmt = null;
	    try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setInt(1, repcnt);
			pstmt.setInt(2, this.parseInt(mKey));
			pstmt.executeUpdate();
	    } catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
	    } catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
	    } finally{
			if (pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
	    }
	    return 0;
	}
	
	/**
	 * Adds one to srepcnt on the dongbo row.
	 */
	protected int updateSplitReportCountAt_DongboRow(String dKey, String dstAddr) throws SQLException, Exception {
		// The increment happens inside SQL, so two reports for the same destination each add one
		// without a separate read.
		String SQLCommand =  "update " + dongboTableName + " set srepcnt = srepcnt + 1 where dkey = ? and dstaddr = ? " ;
		PreparedStatement pstmt = null;

		try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setString(1, dKey);
			pstmt.setString(2, dstAddr);
			pstmt.executeUpdate();
	    } catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
	    } catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
	    } finally{
			if (pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
	    }
		return 0;
	}
	
	/**
	 * Marks a destination's dongbo row finished once all its split reports have arrived; errors
	 * are logged with the SQL and rethrown to the caller.
	 */
	protected int updateStatCompleteAt_DongboRow(String dKey, String dstAddr) throws SQLException, Exception {
		String SQLCommand =  "update " + dongboTableName + " set stat = '3' where dkey = ? and dstaddr = ? " ;
		PreparedStatement pstmt = null;
		
		try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setString(1, dKey);
			pstmt.setString(2, dstAddr);
			pstmt.executeUpdate();
	    } catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
	    } catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
	    } finally{
			if (pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
	    }
		return 0;
	}
	
	/**
	 * Returns the destination of one send row, or null when the row is missing or the query fails.
	 */
	protected String getDstAddrFrom_SplittedMSG(String mKey) {
		String SQLCommand 	= null;
		SQLCommand =	"select dstaddr from " + sendTableName + " where mseq=?" ;
		Statement stmt		= null;
		ResultSet rs		= null;
		
		try {
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setLong(1, parseKey(mKey));
			rs = pstmt.executeQuery();
			
			if( rs.next() ) {
				return rs.getString("dstaddr");
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Error Code - "+ e.getErrorCode());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			mLog.put(e);
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	/**
	 * Returns the trimmed pseq of one send row, with null for a missing row, a null or blank pseq,
	 * or any error; callers take a non-null value as the master key of a split child.
	 */
	protected String getOriginalSNFrom_SplittedMSG(String mKey) {
		String SQLCommand 	= null;
		SQLCommand =	"select pseq from " + sendTableName + " where mseq=?" ;
		Statement stmt		= null;
		ResultSet rs		= null;
		String pseq			= null;
		
		try {
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setLong(1, parseKey(mKey));
			rs = pstmt.executeQuery();
			
			if( rs.next() )
				pseq = rs.getString("pseq");
			if( pseq != null ) {
				pseq = pseq.trim();
				if( pseq.length() == 0 ) pseq = null;
			}
			return pseq;
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Error Code - "+ e.getErrorCode());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			mLog.put(e);
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	/**
	 * Reads the master row's dcnt into cnt and repcnt, plus dkey and send_type, which the report
	 * handlers use to decide when the master can be moved; null on a missing row or error.
	 */
	protected SplitInfo getSplitInfoFrom_OriginalRow(String mKey) {
		String SQLCommand 	= null;
		SQLCommand =	"select dcnt, repcnt, dkey, send_type from " + sendTableName + " where mseq=?" ;
		Statement stmt		= null;
		ResultSet rs		= null;
		
		try {
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setLong(1, parseKey(mKey));
			rs = pstmt.executeQuery();
			
			if( rs.next() ) {
				SplitInfo info = new SplitInfo();
				info.cnt       = rs.getInt("dcnt");
				info.repcnt    = rs.getInt("repcnt");
				info.dkey      = rs.getString("dkey");
				info.sendType  = rs.getString("send_type");
				return info;
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Error Code - "+ e.getErrorCode());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			mLog.put(e);
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	/**
	 * Reads scnt and srepcnt of one destination's dongbo row into cnt and repcnt; dkey and
	 * sendType stay null, and a missing row or error gives null.
	 */
	protected SplitInfo getSplitInfoFrom_DongboRow(String dKey, String dstAddr) {
		String SQLCommand 	= null;		
		SQLCommand =	"select scnt, srepcnt from " + dongboTableName + " where dkey=? and dstaddr=?" ;
		PreparedStatement pstmt	= null;
		ResultSet rs		= null;
		
		try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setString(1, dKey);
			pstmt.setString(2, dstAddr);
			rs = pstmt.executeQuery();
			
			if( rs.next() ) {
				SplitInfo info = new SplitInfo();
				info.cnt       = rs.getInt("scnt");
				info.repcnt    = rs.getInt("srepcnt");
				return info;
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Error Code - "+ e.getErrorCode());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			mLog.put(e);
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
	}
	
	/**
	 * Handles an ack for a split child: copies the child into the log under the master's key with
	 * result ackResult, deletes the child, then advances the master's counters. A row that is not
	 * a child returns 0 at once with nothing written. Unlike moveMSGResult it fills no report,
	 * tcprecv, save, telecom or server_id columns.
	 */
	public int moveDuplicatedSMSResult(String smsKey, int ackResult) {
		
		String kakaoMasterMSEQ = null;
		kakaoMasterMSEQ = this.getOriginalSNFrom_SplittedMSG(smsKey);
		if( kakaoMasterMSEQ == null ) return 0;
		
		// The destination addresses the dongbo row when the master's send type is 2; without it
		// the method returns -1 before writing anything.
		String dstAddr = this.getDstAddrFrom_SplittedMSG(smsKey);
		if( dstAddr == null ) return -1;
		
		Statement stmt			= null;
		
		String SQLCommand = null;
		
		setLogTableName(smsKey);
		
		// The master key goes into mseq and the child key into pseq, as in moveMSGResult.
		SQLCommand = "insert into " + logTableName + "("
		+ "mseq,subid,cidnum,dkey,dcnt,subject,"
		+ "dstaddr,callback,stat,"
		+ "text,text2,text_type,msg_type,"
		+ "send_type,expiretime,filecnt,"
		+ "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,"
		+ "fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,repcnt,"
		+ "insert_time,request_time,send_time,result,"
		+ "opt_id,opt_cmp,opt_post,opt_name,"
		+ expandColumns
		+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
		+ "sender_key,k_template_code,k_expiretime,k_next_type,"
		+ (configVar.hasVersionCompatibility() ?
		"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
		+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
		+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
		+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
		+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
		+ "k_attach,k_attach2,k_at_send_type,k_ad_flag ) "
		+ "select "
		+ "?," + "subid,cidnum,dkey,dcnt,subject,"
		+ "dstaddr,callback,'3',"
		+ "text,text2,text_type,msg_type,"
		+ "send_type,"
		+ "expiretime,filecnt,fileloc1,filesize1,fileloc2,"
		+ "filesize2,fileloc3,filesize3,fileloc4,filesize4,"
		+ "fileloc5,filesize5,filecnt_checkup,repcnt,"
		+ "insert_time,request_time,send_time,'" + ackResult + "',"
		+ "opt_id,opt_cmp,opt_post,opt_name," 
		+ expandColumns
		+ "ext_col0,ext_col1,ext_col2,ext_col3,?,"
		+ "sender_key,k_template_code,k_expiretime,k_next_type,"
		+ (configVar.hasVersionCompatibility() ?
		"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
		+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
		+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
		+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
		+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
		+ "k_attach,k_attach2,k_at_send_type,k_ad_flag "
		+ "from " + sendTableName + " where mseq=?";
	
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			// Both keys in the select list are bound as strings, while the where clause binds the
			// child key as a long.
			pstmt.setString(1, kakaoMasterMSEQ);
			pstmt.setString(2, smsKey);
			pstmt.setLong(3, parseKey(smsKey));
			pstmt.executeUpdate();
			mLog.put("report(ack) move success, mseq[" + smsKey + "] ack reslt[" + ackResult + "]");
			stmt.close();
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("report(ack) move error!, mseq:" + smsKey + "ack result:" + ackResult);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			
			boolean tableCreation = false;
			
			if( dbmsType == 8 ) {
				// PostgreSQL (42P01: relation does not exist)
				String eCode = e.getSQLState();
				if( !"42P01".equals(eCode) ) return -1;
			
				int ret = createTable("log");	
				if(ret != 0)
					return -1;
				
				tableCreation = true;
			}
			else {
				int eCode = e.getErrorCode();
				switch(dbmsType)
				{
					// Oracle
					// (1403:ORA-01403: no data found)
					// (942:ORA-00942: table or view does not exist)
					case 1:
						if(eCode == 1403)
						{
							mLog.put(
									"moveSMSResult() Data not found!"+", mseq:[" + smsKey + "]");
								return 0;
						}
						else if(eCode == 942)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
					// MySQL
					// (1146:Table doesn't exist)
					case 2:
						if(eCode == 1146)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
					// MS_SQL, SYBASE
					// (208:Invalid object name)
					case 3:
					case 4:
						if(eCode == 208)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
						// DB2
						// (-204:object not found)
					case 5:
						if(eCode == -204)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
						// Informix
						// (-206:The specified table is not in the database.)
					case 6:
						if(eCode == -206)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
						// Tibero
						// (-8033:Table/View/Synonym doesn't exist.)
					case 7:
						if(eCode == -8033)
						{
							int ret = createTable("log");
							
							if(ret == 0)
								tableCreation = true;
							else
								return -1;
						}
						else
							return -1;
						break;
				}
			}
			
			if( tableCreation )		// retry after table creation
			{
				try
				{
					if (stmt != null) stmt.close();
					PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
					stmt = pstmt;
					pstmt.setString(1, kakaoMasterMSEQ);
					pstmt.setString(2, smsKey);
					pstmt.setLong(3, parseKey(smsKey));
					pstmt.executeUpdate();
					
					System.out.println(
					"move to log table success.... msgkey[" + smsKey + "] ack rslt["
							+ ackResult + "]");
					mLog.put("move to log table success.... msgkey[" + smsKey + "] ack rslt["
							+ ackResult + "]");
					stmt.close();
				}
				catch(SQLException ee)
				{
					mLog.put(SQLCommand);
					mLog.put("Err Code -["+ ee.getErrorCode() +"]");
					mLog.put(ee);
					return -1;
				}
				catch(Exception ee)
				{
					mLog.put(SQLCommand);
					mLog.put(ee);
					return -1;
				}
			}
		}
		catch(Exception e)
		{
			mLog.put("report(ack) move error!, mseq:" + smsKey + "result:" + ackResult);
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
		
		try
		{
			delMsgTable(smsKey);
			
			if( kakaoMasterMSEQ != null ) {
				SplitInfo splitInfo = this.getSplitInfoFrom_OriginalRow(kakaoMasterMSEQ);
				if( splitInfo == null ) {
					System.out.println("# WARN: Can't acquire split info from original row!");
					mLog.put("# WARN: Can't acquire split info from original row!");
				}
				else {
					// Example for send type 2: master dcnt 2, and one destination split into scnt
					// 3. The third report raises srepcnt to 3, marks the dongbo row done and moves
					// master repcnt from 0 to 1; the master moves with result 910 only when a
					// second destination completes and repcnt reaches 2.
					if( "2".equals(splitInfo.sendType) ) {		// after-completed-all-split?
						String dkey = splitInfo.dkey;
						// Update split-report count on dongbo table
						this.updateSplitReportCountAt_DongboRow(dkey, dstAddr);
						SplitInfo sinfo = this.getSplitInfoFrom_DongboRow(dkey, dstAddr);
						if( sinfo != null ) {
							// Check split-report count is completed all?
							int scnt = sinfo.cnt;
							int srepcnt = sinfo.repcnt;
							if( scnt > 0 && srepcnt >= scnt ) {		// completed?
								this.updateStatCompleteAt_DongboRow(dkey, dstAddr);
								// Update or move log
								int repcnt_ = splitInfo.repcnt + 1;
								this.updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, repcnt_);
								int dcnt = splitInfo.cnt;
								if( repcnt_ >= dcnt ) {						// is there report to receive? if not, move log
									moveLogTable(kakaoMasterMSEQ, 910);
								}
							}
						}
					}
					else {
						// Other send types count each child report: with dcnt 3, the third report
						// gives repcnt 3 and the master moves through moveLogTable(String),
						// keeping its stored result.
						int repcnt_ = splitInfo.repcnt + 1;
						this.updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, repcnt_);
						int dcnt = splitInfo.cnt;
						if( repcnt_ >= dcnt ) {
							moveLogTable(kakaoMasterMSEQ);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Main report handler: copies the send row into the month's log table with the report and
	 * receive times, telecom, result and server_id, deletes it, and for a split child advances the
	 * master's counters. A child is logged under the master's mseq with its own key in pseq; a
	 * normal row keeps its own mseq and pseq. With logKind 0 the row is updated in place instead.
	 */
	public int moveMSGResult(String smsKey, String gKey, String receiveDt,
		String telCom, String result, String dstAddr)
	{
		String kakaoMasterMSEQ = null;
		// A non-null master key decides both the SQL shape, with placeholders for mseq and pseq,
		// and the counter update after the delete.
		kakaoMasterMSEQ = this.getOriginalSNFrom_SplittedMSG(smsKey);

		// tcprecv_time is this process's current time from MsgUtil, not a value carried in the
		// report.
		String tcpReceiveDt = MsgUtil.getCurrentDate();
		
		if (logKind == 0) {
			return updateMSGResult(smsKey, gKey, receiveDt, tcpReceiveDt, telCom, result);
		}
		
		Statement stmt			= null;
		String dateName			= null;
		String sqlReceiveDt 	= null;
		String sqlTcpReceiveDt   = null;
		
		// receiveDt must be non-null here; a value that is not 14 digits is replaced by the local
		// clock.
		if( !receiveDt.matches("\\d{14}") ) {
			SimpleDateFormat rd = new SimpleDateFormat("yyyyMMddHHmmss");
			receiveDt = rd.format(new java.util.Date());
		}
		if( !tcpReceiveDt.matches("\\d{14}") ) {
			SimpleDateFormat trd = new SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new java.util.Date());
		}
		
		switch(dbmsType)
		{
		case 1:
			dateName = "sysdate";
			
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
			break;
		case 3:
			dateName = "getdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 2:
			dateName = "sysdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 8:
			dateName = "now()";
			sqlReceiveDt = "to_date('"+ receiveDt +"','"+
			"YYYYMMDDHH24MISS" +"')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"','"+
			"YYYYMMDDHH24MISS" +"')";
			break;
		case 4:
			dateName = "getdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 5:
			dateName = "current timestamp";
	
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
			break;
		case 6:
			dateName = "current";
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
		"'%Y%m%d%H%M%S')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
		"'%Y%m%d%H%M%S')";
			break;
		case 7:
			dateName = "sysdate";
			sqlReceiveDt = "to_date('"+ receiveDt +"'," +
			"'yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('"+ tcpReceiveDt +"'," +
			"'yyyymmddhh24miss')";
			break;
		default:
			dateName = "sysdate";
			break;
		}
		
		String SQLCommand = null;
		
		setLogTableName(smsKey);
	
		// The select list holds ? for mseq and pseq only for a child, so a normal row binds 4
		// placeholders and a child 6, the order bindReportValues follows.
		SQLCommand = "insert into " + logTableName + "("
		+ "mseq,subid,cidnum,dkey,dcnt,subject,"
		+ "dstaddr,callback,stat,"
		+ "text,text2,text_type,msg_type,"
		+ "send_type,expiretime,filecnt,"
		+ "fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,"
		+ "fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,repcnt,"
		+ "insert_time,request_time,send_time,report_time,tcprecv_time,save_time,"
		+ "telecom,result,server_id,"
		+ "opt_id,opt_cmp,opt_post,opt_name," 
		+ expandColumns
		+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,"
		+ "sender_key,k_template_code,k_expiretime,k_next_type,"
		+ (configVar.hasVersionCompatibility() ?
		"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
		+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
		+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
		+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
		+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
		+ "k_attach,k_attach2,k_at_send_type,k_ad_flag ) "
		+ "select "
		+ ( kakaoMasterMSEQ != null ? "?," : "mseq," )
		+ "subid,cidnum,dkey,dcnt,subject,"
		+ "dstaddr,callback,'3',"
		+ "text,text2,text_type,msg_type,"
		+ "send_type,"
		+ "expiretime,filecnt,fileloc1,filesize1,fileloc2,"
		+ "filesize2,fileloc3,filesize3,fileloc4,filesize4,"
		+ "fileloc5,filesize5,filecnt_checkup,repcnt,"
		+ "insert_time,request_time,send_time," + sqlReceiveDt + ","
		+ sqlTcpReceiveDt + "," + dateName + ","
		+ "?,?,?,"
		+ "opt_id,opt_cmp,opt_post,opt_name," 
		+ expandColumns
		+ "ext_col0,ext_col1,ext_col2,ext_col3," 
		+ ( kakaoMasterMSEQ != null ? "?," : "pseq," )
		+ "sender_key,k_template_code,k_expiretime,k_next_type,"
		+ (configVar.hasVersionCompatibility() ?
		"k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,"
		+ "k_button2_type,k_button2_name,k_button2_url,k_button2_url2,"
		+ "k_button3_type,k_button3_name,k_button3_url,k_button3_url2,"
		+ "k_button4_type,k_button4_name,k_button4_url,k_button4_url2,"
		+ "k_button5_type,k_button5_name,k_button5_url,k_button5_url2,":"")
		+ "k_attach,k_attach2,k_at_send_type,k_ad_flag "
		+ "from " + sendTableName + " where mseq=?";
	
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			bindReportValues(pstmt, kakaoMasterMSEQ, smsKey, telCom, result, gKey);
			pstmt.executeUpdate();
			mLog.put("report move success, mseq[" + smsKey + "] reslt[" + result + "]");
			stmt.close();
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("report move error!, mseq:" + smsKey + "result:" + result);
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			
			boolean tableCreation = false;
			
			if( dbmsType == 8 ) {
				// PostgreSQL (42P01: relation does not exist)
				String eCode = e.getSQLState();
				if( !"42P01".equals(eCode) ) return -1;
			
				int ret = createTable("log");	
				if(ret != 0)
					return -1;
				
				tableCreation = true;
			}
			else {
			
				int eCode = e.getErrorCode();
				switch(dbmsType)
				{
				// Oracle
				// (1403:ORA-01403: no data found)
				// (942:ORA-00942: table or view does not exist)
				case 1:
					if(eCode == 1403)
					{
						mLog.put(
								"moveSMSResult() Data not found!"+", mseq:[" + smsKey + "]");
							return 0;
					}
					else if(eCode == 942)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MySQL
				// (1146:Table doesn't exist)
				case 2:
					if(eCode == 1146)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				// MS_SQL, SYBASE
				// (208:Invalid object name)
				case 3:
				case 4:
					if(eCode == 208)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// DB2
					// (-204:object not found)
				case 5:
					if(eCode == -204)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Informix
					// (-206:The specified table is not in the database.)
				case 6:
					if(eCode == -206)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
					// Tibero
					// (-8033:Table/View/Synonym doesn't exist.)
				case 7:
					if(eCode == -8033)
					{
						int ret = createTable("log");
						
						if(ret == 0)
							tableCreation = true;
						else
							return -1;
					}
					else
						return -1;
					break;
				}
			}
			
			if( tableCreation )		// retry after table creation
			{
				try
				{
					if (stmt != null) stmt.close();
					PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
					stmt = pstmt;
					bindReportValues(pstmt, kakaoMasterMSEQ, smsKey, telCom, result, gKey);
					pstmt.executeUpdate();
					
					System.out.println(
					"move to log table success.... msgkey[" + smsKey + "] rslt["
							+ result + "]");
					mLog.put("move to log table success.... msgkey[" + smsKey + "] rslt["
							+ result + "]");
					stmt.close();
				}
				catch(SQLException ee)
				{
					mLog.put(SQLCommand);
					mLog.put("Err Code -["+ ee.getErrorCode() +"]");
					mLog.put(ee);
					return -1;
				}
				catch(Exception ee)
				{
					mLog.put(SQLCommand);
					mLog.put(ee);
					return -1;
				}
			}
		}
		catch(Exception e)
		{
			mLog.put("report move error!, mseq:" + smsKey + "result:" + result);
			mLog.put(e);
			return -1;
		}
		finally
		{
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
		
		try
		{
			// The child row is deleted before the master's counters change; any later failure
			// returns -1 while the earlier steps stay committed.
			delMsgTable(smsKey);
			
			if( kakaoMasterMSEQ != null ) {
				SplitInfo splitInfo = this.getSplitInfoFrom_OriginalRow(kakaoMasterMSEQ);
				if( splitInfo == null ) {
					System.out.println("# WARN: Can't acquire split info from original row!");
					mLog.put("# WARN: Can't acquire split info from original row!");
				}
				else {
					// With send type "2", repcnt advances once all splits of a destination have reported.
					if( "2".equals(splitInfo.sendType) ) {		// after-completed-all-split?
						String dkey = splitInfo.dkey;
						// Update split-report count on dongbo table
						this.updateSplitReportCountAt_DongboRow(dkey, dstAddr);
						SplitInfo sinfo = this.getSplitInfoFrom_DongboRow(dkey, dstAddr);
						if( sinfo != null ) {
							// Check split-report count is completed all?
							int scnt = sinfo.cnt;
							int srepcnt = sinfo.repcnt;
							if( scnt > 0 && srepcnt >= scnt ) {		// completed?
								this.updateStatCompleteAt_DongboRow(dkey, dstAddr);
								// Update or move log
								int repcnt_ = splitInfo.repcnt + 1;
								this.updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, repcnt_);
								int dcnt = splitInfo.cnt;
								if( repcnt_ >= dcnt ) {						// is there report to receive? if not, move log
									moveLogTable(kakaoMasterMSEQ, 910);
								}
							}
						}
					}
					else {
						// Any other send type advances repcnt on every report.
						int repcnt_ = splitInfo.repcnt + 1;
						this.updateSplitReportCountAt_OriginalRow(kakaoMasterMSEQ, repcnt_);
						int dcnt = splitInfo.cnt;
						if( repcnt_ >= dcnt ) {
							moveLogTable(kakaoMasterMSEQ);
						}
					}
				}
			}
		}
		catch(SQLException e)
		{
			return -1;
		}
		catch(Exception e)
		{
			return -1;
		}
		return 0;
	}


	/**
	 * Deletes one send row by numeric mseq. Unlike the other writers it rethrows failures so
	 * callers pick the return code, and returns -1 only when there is no connection; deleting zero
	 * rows is not an error.
	 */
	public int delMsgTable(String smsKey) throws SQLException, Exception
	{
		if (dbCon == null) return -1;
		
		String SQLCommand 		= null;
		Statement stmt			= null;
		
		SQLCommand = "delete from "
			+ sendTableName + " where mseq=?";
		
		try
		{
			PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
			stmt = pstmt;
			pstmt.setLong(1, parseKey(smsKey));
			pstmt.executeUpdate();
		}
		catch(SQLException e)
		{
			mLog.put(SQLCommand);
			mLog.put("Failed to delete [MSG_QUEUE], mseq[" + smsKey + "]");
			mLog.put("Err Code -["+e.getErrorCode()+"]");
			mLog.put(e);
			throw e;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			mLog.put("Failed to delete [MSG_QUEUE], mseq[" + smsKey + "]");
			mLog.put(e);
			throw e;
		}
		finally
		{
			if (stmt != null) {
				try {
					stmt.close();
				}catch(SQLException e) {mLog.put(e.getMessage());}
			}
		}
		return 0;
	}

	/**
	 * Closes the connection and sets dbCon to null even when close throws, so connect can run
	 * again and the null checks in the other methods take effect.
	 */
	public void close()
	{
		if(dbCon != null)
		{
			try {
				dbCon.close();
			} catch(Exception e){
				mLog.put(e);
			}
			dbCon = null;
		}
	}
	
	/**
	 * Trims before parsing, so a padded key such as " 123 " works; null or non-numeric text
	 * throws, which the callers catch as a generic Exception.
	 */
	private long parseKey(String key) {
		return Long.parseLong(key.trim());
	}
	
	/**
	 * Binds the report insert of moveMSGResult in placeholder order, which must match that SQL.
	 * First comes the master key for the mseq column, only when the row is a split child. Then
	 * telecom, result and server_id from gKey. Then the child key for the pseq column, again only
	 * for a child. Last comes the child key for the where clause.
	 */
	private void bindReportValues(PreparedStatement pstmt, String masterKey, String smsKey,
			String telCom, String result, String gKey) throws SQLException {
		int idx = 1;
		// idx advances only when a value is bound, so the optional master keys shift later
		// positions: a child binds 1 master, 2 telecom, 3 result, 4 gKey, 5 child key, 6 where
		// mseq.
		if( masterKey != null ) pstmt.setString(idx++, masterKey);
		pstmt.setString(idx++, telCom);
		pstmt.setString(idx++, result);
		pstmt.setLong(idx++, parseKey(gKey));
		if( masterKey != null ) pstmt.setString(idx++, smsKey);
		pstmt.setLong(idx, parseKey(smsKey));
	}
	
	/**
	 * Returns 0 for any text that does not parse.
	 */
	protected int parseInt(String str) {
    	int result = 0;
    	
    	try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
}
