/*
 * Reads due MMS send rows into FetchMData objects and manages the per-key recipient rows and file
 * sizes tied to them, all through the connection dbCon and logger mLog inherited from CommonDbms.
 * fetchMMSData builds a dialect-specific query from dbmsType, optionally split by mseq modulo, and
 * maps each row with null-tolerant defaults and charset-dependent decoding of subject and text.
 * getDongboCount and getPhoneList read recipient rows for one dkey, and updateSendDongbo and
 * updateSendDongboEnd move recipient and send rows from stat '0' to '2'. Because both fetches
 * select only stat '0', a row marked '2' is not returned by them again.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchMData;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/******************************************************************************
* 프로그램명 : MMSDbms
* 설명       : DB 와 연결한다.
******************************************************************************/

public class MMSDbms extends CommonDbms {
	/**
	 * Besides the SQL row limit, this also sets the Vector's starting capacity and the loop cap in
	 * fetchMMSData, so at most 200 rows come back even from the queries with no limit clause.
	 */
	private static int MAX_FETCH_CNT = 200; //한번에 fetch 해올 데이터 건수
	/**
	 * Caps how many recipient addresses getPhoneList returns per call, and sets the starting
	 * capacity of its Vector.
	 */
	private static int MAX_PHONE_LIST = 100;
	
	public MMSDbms(String prjHome, int nLogger){
		super(prjHome, nLogger);
		// Applied after the super constructor has run, so a logKind of 0 left by CommonDbms is
		// raised to 1; any other value is kept.
		if(logKind==0) logKind = 1;
	}

	/**
	 * With imod above 1, only rows where mseq mod imod equals modarg are fetched.
	 */
	public Vector fetchMMSData(int imod, int modarg) throws SQLException, UnsupportedEncodingException{	
		String SQLCommand = null;
		// Only imod equal to 1 builds the unfiltered query; any other value takes the mod branch
		// below.
		if(imod == 1){
			// Each dbmsType from 1 to 8 picks a SQL dialect; all select the same 21 columns for
			// rows with stat '0', request_time before the database's current time and msg_type 3
			// or 4, and they differ in how the current time is read, how request_time is rendered
			// and how rows are limited (rownum, limit or top). Any other dbmsType leaves
			// SQLCommand null.
			switch(dbmsType){
				case 1:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate and msg_type in ('3','4') and rownum <= ").append(MAX_FETCH_CNT).toString();
					break;
				case 2:
					// request_time is selected unformatted here and in case 3, so its text form
					// comes from the driver before convertStrDate sees it.
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate() and msg_type in ('3','4') ").append("limit ").append(MAX_FETCH_CNT).toString();
					break;
				case 3:
					// The readpast table hint makes the query skip rows locked by other sessions
					// rather than wait on them.
					SQLCommand = new StringBuilder().append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" with (readpast) ").append("where stat='0' and ").append("request_time < getdate() and msg_type in ('3','4')").toString();
					break;
				case 4:
					// Builds yyyymmddhhmmss by hand: style 112 gives the date digits, and style
					// 108 gives hh:mm:ss, from which the three two-digit pieces are cut at
					// positions 1, 4 and 7.
					SQLCommand = new StringBuilder().append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,").append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)").append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < getdate() and msg_type in ('3','4')").toString();
					break;
				case 5:
					// Cases 5 and 6 put no row limit in the SQL; the loop break below still stops
					// at MAX_FETCH_CNT rows.
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ")
							.append("from ").append(sendTableName).append(" ").append("where stat='0' and ")
							.append("request_time < current timestamp and msg_type in ('3','4')") .toString();
					break;
				case 6:
					// This dialect formats with % specifiers and compares msg_type against
					// unquoted 3 and 4.
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ")
							.append("from ").append(sendTableName).append(" ").append("where stat='0' and ")
							.append("request_time < current and msg_type in (3,4)") .toString();
					break;
					
				case 7:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate and msg_type in ('3','4') and rownum <= ").append(MAX_FETCH_CNT).toString();
					break;
				case 8:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < now() and msg_type in ('3','4') ").append("limit ").append(MAX_FETCH_CNT).toString();
					break;				
			}		
		}else{
			switch(dbmsType){
				case 1:
					// The filter keeps rows whose mseq leaves remainder modarg when divided by
					// imod; with imod 3 and modarg 1 it keeps mseq 1, 4, 7 and so on, so calls
					// with modarg 0, 1 and 2 split the pending rows into three sets without
					// overlap.
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate and msg_type in ('3','4') ").append("and mod(mseq,").append(imod).append(")=").append(modarg).append(" and rownum <= ").append(MAX_FETCH_CNT).toString();
					break;
				case 2:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate() and msg_type in ('3','4') ").append("and mod(mseq,").append(imod).append(")=").append(modarg).append(" limit ").append(MAX_FETCH_CNT).toString();
					break;
				case 3:
					// This filtered variant calls the function named by modFunc rather than a
					// literal mod.
					SQLCommand = new StringBuilder().append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" with (readpast) ").append("where stat='0' and ").append("request_time < getdate() and msg_type in ('3','4') ").append("and ").append(modFunc).append("(mseq,").append(imod).append(")=").append(modarg).toString();
					break;
				case 4:
					SQLCommand = new StringBuilder().append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,").append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)").append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < getdate() and msg_type in ('3','4') ").append("and mod(mseq,").append(imod).append(")=").append(modarg).toString();
					break;
				case 5:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < current timestamp and msg_type in ('3','4') and mod(mseq,").append(imod).append(")=").append(modarg) .toString();
					break;
				case 6:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < current and msg_type in (3,4) and mod(mseq,").append(imod).append(")=").append(modarg) .toString();
					break;
					
				case 7:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < sysdate and msg_type in ('3','4') ").append("and mod(mseq,").append(imod).append(")=").append(modarg).append(" and rownum <= ").append(MAX_FETCH_CNT).toString();
					break;
				case 8:
					SQLCommand = new StringBuilder().append("select mseq,subid,cidnum,pseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,").append("send_type,subject,text_type,text,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5 ").append("from ").append(sendTableName).append(" ").append("where stat='0' and ").append("request_time < now() and msg_type in ('3','4') ").append("and mod(mseq,").append(imod).append(")=").append(modarg).append(" limit ").append(MAX_FETCH_CNT).toString();
					break;				
			}
		}
		Statement stmt = null;
		ResultSet rs = null;
		int i = 0;
		// Starts with room for MAX_FETCH_CNT rows and grows one slot at a time past that.
		Vector fetchRows = new Vector(MAX_FETCH_CNT, 1);
		try{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
			String tmpDate = null;
			// For the column reads below that call trim or replaceAll, getString returns null on
			// SQL NULL, so the call throws NullPointerException and the catch puts in the default
			// value instead.
			while(rs.next()){
				FetchMData fetchData = new FetchMData();

				try {
                    fetchData.dkey = rs.getString("dkey").trim();
                } catch (NullPointerException e) {
                    fetchData.dkey = "0";
                }
				try {
                    fetchData.mseq = rs.getString("mseq");
                } catch (NullPointerException e) {
                    fetchData.mseq = new String("");
                }
				try {
                    fetchData.subid = rs.getString("subid");
                } catch (NullPointerException e) {
                    fetchData.subid = new String("");
                }
				try {
                    fetchData.cidnum = rs.getString("cidnum");
                } catch (NullPointerException e) {
                    fetchData.cidnum = new String("");
                }
				try {
                    fetchData.pseq = rs.getString("pseq");
                } catch (NullPointerException e) {
                    fetchData.pseq = new String("");
                }
				try {
                    fetchData.dcnt = rs.getInt("dcnt");
                } catch (NullPointerException e) {
                    fetchData.dcnt = 0;
                }
                try {
                    fetchData.filecnt = rs.getInt("filecnt");
                } catch (NullPointerException e) {
                    fetchData.filecnt = 0;
                }
				try {
                    // Trims, then strips hyphens, commas, parentheses and spaces; for example "
                    // 12-34 (56) " becomes "123456".
                    fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]", "");
                } catch (NullPointerException e) {
                    fetchData.dstaddr = "";
                }
				try {
                    fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]", "");
                } catch (NullPointerException e) {
                    fetchData.callback = "";
                }
				// If request_time is NULL or unreadable, the mseq is logged and a fixed fallback
				// string is used so the row is still returned.
				try{tmpDate = rs.getString("request_time").trim();}catch(Exception e){mLog.put(new StringBuilder().append("Invalied request_time!, mseq[").append(fetchData.mseq).append("]").toString());tmpDate = new String("2000-01-01 01:01:01");}
				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				// Anything longer than 14 characters, the length of yyyymmddhhmmss, is cut to its
				// first 14.
				if(fetchData.request_time.length()>14)
					fetchData.request_time = fetchData.request_time.substring(0,14);
				//한글 변환
				if(charSet.equalsIgnoreCase("system")){
					//시스템 언어변환
					try{
						// new String on a null byte array throws NullPointerException, which is
						// what sends a NULL subject to the empty default; the bytes are decoded
						// with the platform default charset.
						fetchData.subject = new String(rs.getBytes("subject")).trim();
					}catch(NullPointerException e){
						fetchData.subject = "";
					}
					try{
						// Subject is always trimmed in every branch, but text is trimmed only when
						// configVar.isTrimMessage() is true, so otherwise leading and trailing
						// whitespace in the body is kept.
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getBytes("text")).trim();
						else
							fetchData.text = new String(rs.getBytes("text"));
					}catch(NullPointerException e){
						fetchData.text = "";
					}
				}else if(charSet.equalsIgnoreCase("euckr") || charSet.equalsIgnoreCase("euc-kr")){
					try{
						// Raw column bytes are decoded explicitly as euc-kr, independent of the
						// driver's own string conversion.
						fetchData.subject = new String(rs.getBytes("subject"),"euc-kr").trim();
					}catch(NullPointerException e){
						fetchData.subject = "";
					}
					
					try{						
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getBytes("text"),"euc-kr").trim();
						else
							fetchData.text = new String(rs.getBytes("text"),"euc-kr");							
					}catch(NullPointerException e){
						fetchData.text = "";
					}
				}else if(charSet.equalsIgnoreCase("US7ASCII")){
					try{
						// ISO8859_1 maps each char from 0 to 255 back to one byte, so a string the
						// driver built one char per byte is turned back into its raw bytes, which
						// are then decoded as MS949.
						fetchData.subject = new String(rs.getString("subject").trim().getBytes("ISO8859_1"), "MS949");
					}catch(NullPointerException e){
						fetchData.subject = "";
					}
					try{
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getString("text").trim().getBytes("ISO8859_1"),"MS949");
						else
							fetchData.text = new String(rs.getString("text").getBytes("ISO8859_1"),"MS949");
					}catch(NullPointerException e){
						fetchData.text = "";
					}
				}else{
					//언어변환 하지 않는 경우
					try{
						// Any other charSet value takes the driver's strings as they are.
						fetchData.subject = rs.getString("subject").trim();
					}catch(NullPointerException e){
						fetchData.subject = "";
					}
					try{
						if(configVar.isTrimMessage())
							fetchData.text = rs.getString("text").trim();
						else
							fetchData.text = rs.getString("text");
					}catch(NullPointerException e){
						fetchData.text = "";
					}
				}
                // These three reads have no null catch: a NULL in msg_type, send_type or text_type
                // throws out of the loop, the outer handler logs the query and rethrows, and no
                // rows from this fetch are returned.
                fetchData.msg_type = rs.getString("msg_type").trim();
                fetchData.send_type = rs.getString("send_type").trim();
                fetchData.text_type = rs.getString("text_type").trim();
				try {
					// A NULL expiretime becomes a single space, not an empty string.
					fetchData.expiretime = rs.getString("expiretime").trim();
				} catch (NullPointerException e) {
					fetchData.expiretime = " ";
				}
				try	{
					fetchData.fileloc1 = rs.getString("fileloc1");
				} catch (NullPointerException e) {
					fetchData.fileloc1 = " ";
				}
				try	{
					fetchData.fileloc2 = rs.getString("fileloc2");
				} catch (NullPointerException e) {
					fetchData.fileloc2 = " ";
				}
				try	{
					fetchData.fileloc3 = rs.getString("fileloc3");
				} catch (NullPointerException e) {
					fetchData.fileloc3 = " ";
				}
				try	{
					fetchData.fileloc4 = rs.getString("fileloc4");
				} catch (NullPointerException e) {
					fetchData.fileloc4 = " ";
				}
				try	{
					fetchData.fileloc5 = rs.getString("fileloc5");
				} catch (NullPointerException e) {
					fetchData.fileloc5 = " ";
				}
				fetchRows.add(fetchData);
				// The post-increment compares the old i: after the 200th row is added i is 199,
				// which meets MAX_FETCH_CNT-1, so the loop ends with exactly 200 rows.
				if(i++ >= MAX_FETCH_CNT-1)
					break;
			}
			rs.close();
			stmt.close();
			return fetchRows;
		}catch (SQLException e) {
			// The query text is logged before rethrowing so the failing dialect string can be
			// seen; the caller still gets the original exception.
			mLog.put(SQLCommand);
			throw e;
		}catch (NullPointerException e) {
			mLog.put(SQLCommand);
			throw e;
		}finally{
			// Per JDBC, closing an already closed Statement has no effect and closing a Statement
			// also closes its ResultSet, so this covers the exits by exception as well.
			if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
		}
	}
	
	/**
	 * Returns the number of recipient rows for dKey, or -1 on failure.
	 */
	public int getDongboCount(String dKey){
		String SQLCommand = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int dongboCount = -1;
		// dkey is bound as a parameter; only the table name is concatenated into the SQL.
		SQLCommand = new StringBuilder().append("select count(*) dcnt from ").append(dongboTableName).append(" where dkey=?").toString();		
		try{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			rs = stmt.executeQuery();
			// count(*) yields one row even when no recipients match, giving 0; dongboCount stays
			// -1 only if no row comes back.
			if(rs.next())
				dongboCount = rs.getInt("dcnt");
			return dongboCount;
		}catch (SQLException e) {
			// On error the code and query go both to standard output and to mLog, and the
			// exception is not passed on.
			System.out.println(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			System.out.println(SQLCommand);
			mLog.put(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			mLog.put(SQLCommand);
			return -1;
		}finally{
			if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
		}
	}
	
	public Vector getPhoneList(String dKey) throws SQLException{
		String SQLCommand = new String();
		// Only recipients still at stat '0' are listed, which pairs with updateSendDongbo setting
		// them to '2'; calling the two in turn for one dkey therefore works through its recipients
		// up to 100 at a time.
		SQLCommand = new StringBuilder().append("select dstaddr from ").append(dongboTableName).append(" where dkey=? and stat='0'").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector phoneList = new Vector(MAX_PHONE_LIST,1);
		try{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			rs = stmt.executeQuery();
			int getCnt = 0;
			while(rs.next()){
				// A NULL dstaddr is added to the list as null.
				phoneList.add(rs.getString("dstaddr"));
				getCnt++;
				// Stops after 100 addresses even if more rows match; the query has no order by, so
				// which rows come first is up to the database.
				if(getCnt >= MAX_PHONE_LIST)
					break;
			}
			stmt.close();
			rs.close();
			return phoneList;
		}catch (SQLException e) {
			System.out.println(SQLCommand);
			throw e;
		}finally{
			if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
		}
	}
	
	/**
	 * Returns 0 after updating every address in phoneList, 0 at once for an empty list, or -1 at
	 * the first SQLException.
	 */
	public int updateSendDongbo(String dKey, Vector phoneList){
		String SQLCommand = new String();
		int phoneCnt = phoneList.size();
		PreparedStatement stmt = null;
		// Each address is updated with its own statement; when a later one fails, this method does
		// not revert the earlier addresses already set to '2'.
		for(int i=0; i<phoneCnt; i++){
			SQLCommand = new StringBuilder().append("update ").append(dongboTableName).append(" set stat='2' where dkey=? and dstaddr=?").toString();			
			try{
				stmt = dbCon.prepareStatement(SQLCommand);
				stmt.setString(1, dKey);
				// A null list element throws NullPointerException here, which is not caught and
				// leaves the method.
				stmt.setString(2, phoneList.get(i).toString());
				stmt.executeUpdate();
				stmt.close();
			}catch (SQLException e) {
				e.printStackTrace();
				System.out.println(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
				System.out.println(SQLCommand);
				mLog.put(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
				mLog.put(SQLCommand);
				return -1;
			}finally{
				if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
			}
		}
		return 0;
	}

	public int updateSendDongboEnd(String msgKey, String dKey){
		String SQLCommand = null;
		// Marking the send row stat '2' by mseq removes it from fetchMMSData's stat '0' selection;
		// msgKey goes into the SQL text as is, so it must be a valid mseq literal.
		SQLCommand = new StringBuilder().append("update ").append(sendTableName).append(" set stat='2' where mseq=").append(msgKey).toString();
		Statement stmt = null;	
		try{
			stmt = dbCon.createStatement();
			stmt.executeUpdate(SQLCommand);
			stmt.close();
		}catch (SQLException e) {
			System.out.println(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			System.out.println(SQLCommand);
			mLog.put(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}catch (Exception e) {
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}finally{
			if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
		}
		return 0;
	}
	public int updateMMSFileInfo(String msgKey, MMSFileUtil mmfu){
		// With no files nothing is written and 0 is returned as success.
		if(mmfu.fileCnt == 0)
			return 0;
		// All five filesize columns are written whatever fileCnt is, so mmfu.fileSize needs at
		// least five entries; it is read here, before the try, so a shorter array throws out of
		// the method instead of returning -1.
		String SQLCommand = new StringBuilder().append("update ").append(sendTableName).append(" ").append("set ").append("filesize1=").append(mmfu.fileSize[0]).append(",").append("filesize2=").append(mmfu.fileSize[1]).append(",").append("filesize3=").append(mmfu.fileSize[2]).append(",").append("filesize4=").append(mmfu.fileSize[3]).append(",").append("filesize5=").append(mmfu.fileSize[4]).append(" ").append("where mseq=").append(msgKey).toString();
		Statement stmt = null;	
		try{
			stmt = dbCon.createStatement();
			stmt.executeUpdate(SQLCommand);
			stmt.close();
		}catch (SQLException e) {
			System.out.println(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			System.out.println(SQLCommand);
			mLog.put(new StringBuilder().append("Error Code - ").append(e.getErrorCode()).toString());
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}catch (Exception e) {
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}finally{
			if(stmt != null) try{stmt.close();}catch(SQLException e){mLog.put(e.getMessage());}
		}
		return 0;
	}

}
