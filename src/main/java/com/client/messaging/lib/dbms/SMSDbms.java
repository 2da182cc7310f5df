/*
 * Fetches pending SMS rows from the send table and turns each one into a FetchSData for the sender
 * to use. fetchSMSData builds one SELECT for the SQL dialect picked by dbmsType. The query keeps
 * rows with stat '0', a request_time already past, and a msg_type in the set chosen by
 * serviceConfig.sms_svctype. noLastDigit and valueLastDigit can split the rows into disjoint
 * slices by mseq modulo. Each row is cleaned and given defaults, and at most MAX_FETCH_CNT rows
 * come back. One SQL error code also moves the last row read to the log table via moveLogTable
 * before the exception is rethrown.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchSData;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The connection dbCon, dbmsType, sendTableName, charSet, configVar, modFunc, mLog and
 * moveLogTable used below come from CommonDbms.
 */
public class SMSDbms extends CommonDbms {
	/**
	 * Caps the rows taken per call in three places: the SQL row limit, the Vector's initial
	 * capacity and the loop's break.
	 */
	private static int MAX_FETCH_CNT = 500;
			
	public SMSDbms(String prjHome, int nLogger) {
		super(prjHome, nLogger);
	}

	/**
	 * 전송대상을 fetch한다.
	 * 
	 * @return 전송대상 Vector 리스트
	 * @exception SQLException
	 */
	public Vector fetchSMSData(int noLastDigit, int valueLastDigit)
			throws SQLException, UnsupportedEncodingException, Exception {

			String SQLCommand = null;
			
			String svcTypeList = null;

			// sms_svctype 1 selects types 1 and 2, 2 selects type 5, and any other value selects
			// all three. dbmsType 6 gets bare numbers while the others get quoted strings, so
			// sms_svctype 2 with dbmsType 3 gives "msg_type in ('5')".
			if( serviceConfig.sms_svctype == 1 ) {
				if( dbmsType == 6)
					svcTypeList = "1, 2"; 
				else 
					svcTypeList = "'1', '2'"; 
			}
			else if(serviceConfig.sms_svctype == 2) {
				if(dbmsType == 6) 
					svcTypeList = "5";    
				else 
					svcTypeList = "'5'";    		
			}
			else {
				if(dbmsType == 6) 
					svcTypeList = "1, 2, 5";   
				else 
					svcTypeList = "'1', '2', '5'";   	
			}
			
		// noLastDigit above 1 fetches only rows where mseq mod noLastDigit equals valueLastDigit.
		if (noLastDigit == 1) {
			// The dialects cap rows differently: rownum for 1 and 7, limit for 2 and 8, and top
			// for 3 and 4. Cases 5 and 6 have no SQL cap, so only the loop's break bounds them.
			switch(dbmsType) {
				case 1:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < sysdate and msg_type in (" + svcTypeList + ")"
						+ " and rownum <= "+MAX_FETCH_CNT;	
					break;	
				case 2:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < sysdate() and msg_type in (" + svcTypeList + ")"
					+ " limit "+MAX_FETCH_CNT;
					break;
				case 3:
					// The readpast hint makes the query skip rows locked by other transactions
					// instead of waiting on them.
					SQLCommand = "select top "+MAX_FETCH_CNT+" mseq,subid,cidnum,pseq,dstaddr,callback,request_time,"
					+ "text,msg_type,expiretime from "
					+ sendTableName
					+ " with (readpast) where stat='0' and "
					+ "request_time < getdate() and msg_type in (" + svcTypeList + ")";
					break;	
				case 4:
					// Builds a yyyymmddhhmmss string from the style 112 date plus the hour, minute
					// and second cut out of the style 108 time, so 14:05:09 becomes "140509".
					SQLCommand = "select top "+MAX_FETCH_CNT+" mseq,subid,cidnum,pseq,dstaddr,callback,"
					+ "convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)"
					+ "+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,"
					+ "text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < getdate() and msg_type in (" + svcTypeList + ")";
					break;
				case 5:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < current timestamp and msg_type in (" + svcTypeList + ")";
						
					break;
				case 6:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < current and msg_type in (" + svcTypeList + ")";
					break;
				case 7:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < sysdate and msg_type in (" + svcTypeList + ")"
						+ " and rownum <= "+MAX_FETCH_CNT;	
					break;
				case 8:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < now() and msg_type in (" + svcTypeList + ")"
					+ " limit "+MAX_FETCH_CNT;	
					break;	
			}
		} else {
			// Same queries plus the modulo filter, so noLastDigit 3 with valueLastDigit 1 keeps
			// mseq 1, 4, 7 and so on. Case 3 builds the call from modFunc rather than the literal
			// mod.
			switch (dbmsType) {
				case 1:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < sysdate and msg_type in (" + svcTypeList + ")"
						+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit
						+ " and rownum <= "+MAX_FETCH_CNT;	
					break;	
				case 2:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < sysdate() and msg_type in (" + svcTypeList + ")"
					+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit
					+ " limit "+MAX_FETCH_CNT;
					break;
						
				case 3:
					SQLCommand = "select top "+MAX_FETCH_CNT+" mseq,subid,cidnum,pseq,dstaddr,callback,request_time,"
					+ "text,msg_type,expiretime from "
					+ sendTableName
					+ " with (readpast) where stat='0' and "
					+ "request_time < getdate() and msg_type in (" + svcTypeList + ")"
					+ " and "+modFunc+"(mseq,"+noLastDigit+")="+valueLastDigit;
					break;
				case 4:
					SQLCommand = "select top "+MAX_FETCH_CNT+" mseq,subid,cidnum,pseq,dstaddr,callback,"
					+ "convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)"
					+ "+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,"
					+ "text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < getdate() and msg_type in (" + svcTypeList + ")"
					+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit;
					break;
				case 5:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < current timestamp and msg_type in (" + svcTypeList + ")"
						+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit;
						
					break;
				case 6:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < current and msg_type in (" + svcTypeList + ")"
						+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit;
					break;
				case 7:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and "
						+ "request_time < sysdate and msg_type in (" + svcTypeList + ")"
						+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit
						+ " and rownum <= "+MAX_FETCH_CNT;	
					break;
				case 8:
					SQLCommand = "select mseq,subid,cidnum,pseq,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and "
					+ "request_time < now() and msg_type in (" + svcTypeList + ")"
					+ " and mod(mseq,"+noLastDigit+")="+valueLastDigit
					+ " limit "+MAX_FETCH_CNT;
					break;
			}
		}

		Statement stmt = null;
		String tmpDate = null;
		ResultSet rs = null;
		int i = 0;
		String fetchErrid = null;

		// Starts with room for a full batch and grows one slot at a time.
		Vector fetchRows = new Vector(MAX_FETCH_CNT, 1);
		try {
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);

			while (rs.next()) {
				FetchSData fetchData = new FetchSData();
				
				fetchData.mseq = rs.getString("mseq");
				// Holds the mseq of the latest row read, so the SQLException handler knows which
				// row was in hand.
				fetchErrid = fetchData.mseq;

				try {
					fetchData.subid = rs.getString("subid");
				} catch(NullPointerException e) {
					fetchData.subid="";
				}

				try {
					fetchData.cidnum = rs.getString("cidnum");
				} catch(NullPointerException e) {
					fetchData.cidnum="";
				}

				try {
					fetchData.pseq = rs.getString("pseq");
				} catch(NullPointerException e) {
					fetchData.pseq="";
				}

				try {
					// Strips spaces, hyphens, commas and parentheses, so "(010) 123-4567" becomes
					// "0101234567". A null column makes trim throw, and the catch stores "".
					fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]","");
				} catch(NullPointerException e) {
					fetchData.dstaddr="";
				}

				try {
					fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]","");
				} catch(NullPointerException e) {
					fetchData.callback="";
				}

				// Any failure reading request_time, including a null value, is logged with the
				// row's mseq and replaced by a fixed timestamp string.
				try {
					tmpDate = rs.getString("request_time").trim();
				} catch(Exception e) {
					mLog.put("Invalied request_time!, mseq["+fetchData.mseq+"]");
					tmpDate = new String("2000-01-01 01:01:01");
				}

				// The converted value is trimmed and cut to its first 14 characters if longer.
				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				if( fetchData.request_time.length() > 14 ) {
					fetchData.request_time = fetchData.request_time.substring(0, 14);
				}
				// charSet decides how text is decoded. "system" decodes the raw bytes with the
				// platform default charset, while euckr or euc-kr decodes them as EUC-KR.
				// configVar.isTrimMessage decides whether the result is trimmed.
				if (charSet.equalsIgnoreCase("system")==true) {
					try {
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getBytes("text")).trim();
						else
							fetchData.text = new String(rs.getBytes("text"));
					} catch(NullPointerException e) {
						fetchData.text="";
					}
				}
				else if ((charSet.equalsIgnoreCase("euckr") == true)
						|| (charSet.equalsIgnoreCase("euc-kr") == true)) {
					try {
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getBytes("text"),
								"euc-kr").trim();
						else
							fetchData.text = new String(rs.getBytes("text"),
							"euc-kr");
					} catch(NullPointerException e) {
						fetchData.text="";
					}
				} else if (charSet.equalsIgnoreCase("US7ASCII") == true) {

					// Re-encoding to ISO8859_1 turns each char back into its original byte, since
					// that charset maps chars 0 to 255 one to one. Decoding those bytes as MS949
					// then rebuilds multibyte text that the driver had returned one char per byte.
					try {
						if(configVar.isTrimMessage())
							fetchData.text = new String(rs.getString("text").trim().getBytes("ISO8859_1"),
								"MS949");
						else
							fetchData.text = new String(rs.getString("text").getBytes("ISO8859_1"), "MS949");
					} catch(NullPointerException e) {
						fetchData.text="";
					}
				} else {
					// Any other charSet takes the driver's own string, and a null column yields
					// "".
					try {
						if(configVar.isTrimMessage())
							fetchData.text = rs.getString("text").trim();
						else
							fetchData.text = rs.getString("text");
					} catch(NullPointerException e) {
						fetchData.text="";
					}
				}

				// Every carriage return becomes a newline before the pairs are collapsed, so
				// "a\r\n\r\nb" becomes "a\n\n\n\nb" and then "a\n\nb".
				fetchData.text = fetchData.text.replaceAll("\r", "\n");
				// collapse the doubled newlines left by CRLF
				fetchData.text = fetchData.text.replaceAll("\n\n", "\n");

				// A null msg_type falls back to "0".
				try {
					fetchData.msg_type = rs.getString("msg_type").trim();
				} catch(NullPointerException e) {
					fetchData.msg_type = "0";
				}

				// A null expiretime falls back to the fixed default "43200".
				try {
					fetchData.expiretime = rs.getString("expiretime").trim();
				} catch(NullPointerException e) {
					fetchData.expiretime = "43200";
				}

				// The counter stops the batch at MAX_FETCH_CNT rows. Rows 1 to 499 raise i from 0
				// to 499, and the 500th row is added with i at 499, which breaks the loop.
				fetchRows.add(fetchData);

				// flow control
				if (i < (MAX_FETCH_CNT-1) ) {
					i++;
				} else {
					break;
				}
			} // of while

			// Closes the result set and statement on the normal path, and the finally block closes
			// stmt again on every path.
			rs.close();
			stmt.close();

		} catch (SQLException e) {
			// Logs the exact SQL text that failed.
			mLog.put(SQLCommand);
			
			int eCode = e.getErrorCode();
			// Only for error code -79783, and only once at least one row was read, the last read
			// mseq is moved with code 807. A negative result from moveLogTable is logged as a
			// failure.
			if ((eCode == -79783) && (fetchErrid != null)) {
			
				if( moveLogTable(fetchErrid, 807) < 0) {
					mLog.put("exception error. moveLogTable fail. fetchErrid mseq:["+fetchErrid+"]");
				}
				else {
					mLog.put("exception error. moveLogTable succ. fetchErrid mseq:["+fetchErrid+"]");
				}
			}

			// The exception is rethrown whatever moveLogTable returned, so the caller still sees
			// the failed fetch.
			throw e;
		} catch (NullPointerException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}

		// The result is empty when no row matches, and never larger than MAX_FETCH_CNT.
		return fetchRows;
	}
	
	

}
