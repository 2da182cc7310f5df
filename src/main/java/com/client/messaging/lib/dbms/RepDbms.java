/*
 * Reads one pending Kakao send row by mseq into a FetchKData and files delivery reports into the
 * log, dongbo and send tables. Each SQL text is built per dbmsType, because date functions, row
 * limits and sequence syntax differ between the supported databases. initQuery must run before
 * fetchKakaoData: it stores the query text and mseq in kakaoQuery and kakaoMseq, which the fetch
 * then prepares and binds. Reports enter through moveREPResult, which routes on the first
 * character of sn to moveMSGResult or moveMMSResult. moveMMSResult reads dcnt/repcnt through
 * getDongboInfo, copies the send row into the log table, then either counts the report against its
 * dongbo group or hands the single send to delMsgTable. insertSMS and insertMMS clone an existing
 * send row with a new recipient and text, and the remaining update methods write result codes and
 * split counts back to the send and dongbo tables.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 카카오 메시지 조회와 리포트 결과 처리를 위한 DBMS 모듈입니다.<br>
 * DBMS 종류(dbmsType)에 따라 쿼리를 다르게 작성합니다.
 * @see CommonDbms
 */
public class RepDbms extends CommonDbms
{
	/**
	 * 	조회용 카카오 쿼리
	 * 
	 */
	private StringBuffer kakaoQuery = null;

	/**
	 * 	조회용 카카오 쿼리에 바인딩할 mseq
	 */
	private String kakaoMseq = null;


	/**
	 * Snapshot of one send row as read by getDongboInfo: dongboKey is dkey, sendType is send_type,
	 * dongboCnt is dcnt and reportCnt is repcnt as stored before the current report is counted.
	 * Callers therefore add 1 to reportCnt for the report they are handling, both in the log
	 * insert and in the completion test.
	 */
	private class DongboInfo
	{
		public String dongboKey;
		public String sendType;
		public int dongboCnt;
		public int reportCnt;
	}

	/**
	 * Passes prjHome and nLogger straight to CommonDbms; dbCon, dbmsType, configVar, mLog and the
	 * table names used by every method here are not declared in this class and come from that
	 * superclass.
	 */
	public RepDbms(String prjHome, int nLogger)
	{
		super(prjHome, nLogger);
	}	// end of RepDbms()

	/**
	 * Runs a fixed statement through a plain Statement and walks its rows. SQL errors are printed
	 * to stderr and not rethrown, so the caller gets no failure signal.
	 */
	public void showVariableChar()
	{
		String query = "show variables like 'char%'";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = dbCon.createStatement();
			stmt.execute(query);
			rs = stmt.getResultSet();
			while(rs.next())
			{
				rs.getString(1);
				rs.getString(2);
			}
			rs.close();
			stmt.close();
		}

		catch (SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}	// end of showVariableChar()

	/**
	 * 	카카오 쿼리 생성. 
	 * 	설정의 버전 호환 여부에 따라 버튼 관련 컬럼이 추가된다.
	 * @param mseq
	 */
	public void initQuery(String mseq)
	{
		// Each call discards the previous text, so the query always reflects the current dbmsType
		// and compatibility flag. kakaoMseq stays a string and is converted only when
		// fetchKakaoData binds it.
		kakaoQuery = new StringBuffer();
		kakaoMseq = mseq;

		// Every branch selects the same column names. What differs is how request_time is turned
		// into a yyyymmddhh24miss string, how the result is limited to one row, and whether
		// msg_type is compared as text or as a number. A dbmsType with no case leaves kakaoQuery
		// empty, and fetchKakaoData then prepares an empty string.
		switch (dbmsType)
		{
			case 1:
			{
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,")
				.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				// The button columns are appended only when the compatibility flag is on, and
				// fetchKakaoData reads them under the same flag. The flag must therefore not
				// change between initQuery and fetchKakaoData, or the fetch would ask for columns
				// the query never selected.
				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				// The single ? is mseq. stat '2' and msg_type 6 or 7 narrow the match, so a row in
				// another state or of another type yields no row and fetchKakaoData returns null.
				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				// rownum <= 1 caps the result at one row. Cases 2 and 8 use limit 1, cases 3 and 4
				// put top 1 in the select list, and cases 5 and 6 have no cap and rely on
				// fetchKakaoData reading only the first row.
				kakaoQuery.append("msg_type in ('6', '7') and rownum <= 1");
				break;
			}
			case 2:
			{
				// request_time is selected unformatted here; fetchKakaoData passes whatever string
				// the driver returns through MsgUtil.convertStrDate and keeps at most 14
				// characters.
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7') limit 1");
				break;
			}

			case 3:
			{
				kakaoQuery.append("select top 1 mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				// with (readpast) makes the read skip rows locked by other transactions instead of
				// waiting, so a row being changed elsewhere counts as no match for this call.
				kakaoQuery.append(" from ").append(sendTableName).append(" with (readpast) where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7')");
				break;
			}

			case 4:
			{
				// convert style 112 gives the date as yyyymmdd and style 108 gives hh:mi:ss. The
				// three substrings take characters 1-2, 4-5 and 7-8 of the latter, so the
				// concatenation is a 14-character value with the colons dropped.
				kakaoQuery.append("select top 1 mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,")
				.append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)")
				.append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7')");
				break;
			}

			case 5:
			{
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7')");
				break;
			}

			case 6:
			{
				// This branch uses the %Y%m%d%H%M%S mask instead of yyyymmddhh24miss. It also
				// compares msg_type against the numbers 6 and 7 rather than quoted strings.
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in (6,7)");
				break;
			}

			case 7:
			{
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7') and rownum <= 1");
				break;
			}

			case 8:
			{
				kakaoQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,")
				.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,")
				.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,")
				.append("sender_key,k_template_code,k_expiretime,k_next_type,")
				.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");

				if(configVar.hasVersionCompatibility())
				{
					kakaoQuery.append(", k_button_name,k_button_url,k_img_link_url,")
					.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
				}

				kakaoQuery.append(" from ").append(sendTableName).append(" where stat='2' and ");
				kakaoQuery.append("mseq=? and ");
				kakaoQuery.append("msg_type in ('6', '7') limit 1");
				break;
			}
			default:
				break;

		}	// end of switch
	}

	/**
	 * 	카카오 전송 대상이면 fetch하고 아니면 null을 리턴한다.<p>
	 * @return
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 */
	public FetchKData fetchKakaoData() throws SQLException, UnsupportedEncodingException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		FetchKData fetchData = null;

		try
		{
			// kakaoQuery must already have been built by initQuery; this method never builds it.
			stmt = dbCon.prepareStatement(kakaoQuery.toString());
			// kakaoMseq is converted with the inherited parseInt and bound to the only
			// placeholder.
			stmt.setInt(1, parseInt(kakaoMseq));
			rs = stmt.executeQuery();

			String tmpDate = null;
			// Only the first row is read. With no row, fetchData stays null, which is the caller's
			// signal that mseq is not a pending Kakao send.
			if(rs.next())
			{
				fetchData = new FetchKData();

				try
				{
					// getString returns null for SQL NULL, so trim() throws NullPointerException
					// and the catch supplies a default. The same pattern guards most columns
					// below: dkey defaults to "0", and the others default to "" or " ".
					fetchData.dkey = rs.getString("dkey").trim();
				}
				catch(NullPointerException npe)
				{
					fetchData.dkey = "0";
				}

				try
				{
					fetchData.mseq = rs.getString("mseq");
				}
				catch(NullPointerException npe)
				{
					fetchData.mseq = new String("");
				}

				try
				{
					fetchData.subid = rs.getString("subid");
				}
				catch(NullPointerException npe)
				{
					fetchData.subid = new String("");
				}

				try
				{
					fetchData.cidnum = rs.getString("cidnum");
				}
				catch(NullPointerException npe)
				{
					fetchData.cidnum = new String("");
				}

				try
				{
					fetchData.dcnt = rs.getInt("dcnt");
				}
				catch(NullPointerException npe)
				{
					fetchData.dcnt = 0;
				}

				try
				{
					fetchData.filecnt = rs.getInt("filecnt");
				}
				catch(NullPointerException npe)
				{
					fetchData.filecnt = 0;
				}

				try
				{
					// After trimming, every hyphen, comma, parenthesis and space is removed, so
					// "12-34 (5)" becomes "12345". callback below gets the same cleanup.
					fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]","");
				}
				catch(NullPointerException npe)
				{
					fetchData.dstaddr = "";
				}

				try
				{
					fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]","");
				}
				catch(NullPointerException npe)
				{
					fetchData.callback = "";
				}

				try
				{
					// Any exception while reading request_time, a NULL value included, logs the
					// mseq and substitutes a fixed default string before conversion.
					tmpDate = rs.getString("request_time").trim();
				}
				catch(Exception e)
				{
					mLog.put("Invalied request_time!, mseq["  + fetchData.mseq + "]");
					tmpDate = new String("2000-01-01 01:01:01");
				}
				// Whatever MsgUtil.convertStrDate returns is trimmed and, when longer than 14
				// characters, cut to its first 14.
				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				if(fetchData.request_time.length() > 14)
					fetchData.request_time = fetchData.request_time.substring(0,14);

				try
				{
					fetchData.k_next_type = rs.getString("k_next_type").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.k_next_type = "";
				}

				// subject is always trimmed, because forceTrim is true. text is trimmed only when
				// configVar.isTrimMessage() is on. Both become "" rather than null for a NULL
				// column.
				fetchData.subject = getStringForCharset(rs, "subject", charSet, true);
				fetchData.text = getStringForCharset(rs, "text", charSet, false);

				// text2 is decoded only when k_next_type is "7", "8" or "9"; otherwise the field
				// keeps the value FetchKData gives it on construction.
				if("7".equals(fetchData.k_next_type) || "8".equals(fetchData.k_next_type) || "9".equals(fetchData.k_next_type))
				{
					fetchData.text2 = getStringForCharset(rs, "text2", charSet, false);
				}

				// These three columns have no NULL guard. A NULL value throws NullPointerException
				// from trim(), which the outer handler logs with the query text and rethrows.
				fetchData.msg_type = rs.getString("msg_type").trim();
				fetchData.send_type = rs.getString("send_type").trim();
				fetchData.text_type = rs.getString("text_type").trim();

				try
				{
					fetchData.expiretime = rs.getString("expiretime").trim();
				}
				catch(NullPointerException npe)
				{
					fetchData.expiretime = " ";
				}

				try
				{
					fetchData.sender_key = rs.getString("sender_key").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.sender_key = "";
				}

				try
				{
					fetchData.k_template_code = rs.getString("k_template_code").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.k_template_code = "";
				}

				try
				{
					fetchData.k_expiretime = rs.getString("k_expiretime").trim();
				}
				catch(NullPointerException npe)
				{
					fetchData.k_expiretime = " ";
				}

				// Button names and types, like the attachments below, go through the JSON variant,
				// so a NULL column stays null. URLs use the plain variant and become "".
				if(configVar.hasVersionCompatibility())
				{
					fetchData.k_button_name = getStringForCharsetForJson(rs, "k_button_name", charSet, true);
					fetchData.k_button_url = getStringForCharset(rs, "k_button_url", charSet, true);
					fetchData.k_button_url2 = getStringForCharset(rs, "k_button_url2", charSet, true);
					fetchData.k_button_type = getStringForCharsetForJson(rs, "k_button_type", charSet, true);
					fetchData.k_button2_type = getStringForCharsetForJson(rs, "k_button2_type", charSet, true);
					fetchData.k_button2_name = getStringForCharsetForJson(rs, "k_button2_name", charSet, true);
					fetchData.k_button2_url = getStringForCharset(rs, "k_button2_url", charSet, true);
					fetchData.k_button2_url2 = getStringForCharset(rs, "k_button2_url2", charSet, true);
					fetchData.k_button3_type = getStringForCharsetForJson(rs, "k_button3_type", charSet, true);
					fetchData.k_button3_name = getStringForCharsetForJson(rs, "k_button3_name", charSet, true);
					fetchData.k_button3_url = getStringForCharset(rs, "k_button3_url", charSet, true);
					fetchData.k_button3_url2 = getStringForCharset(rs, "k_button3_url2", charSet, true);
					fetchData.k_button4_type = getStringForCharsetForJson(rs, "k_button4_type", charSet, true);
					fetchData.k_button4_name = getStringForCharsetForJson(rs, "k_button4_name", charSet, true);
					fetchData.k_button4_url = getStringForCharset(rs, "k_button4_url", charSet, true);
					fetchData.k_button4_url2 = getStringForCharset(rs, "k_button4_url2", charSet, true);
					fetchData.k_button5_type = getStringForCharsetForJson(rs, "k_button5_type", charSet, true);
					fetchData.k_button5_name = getStringForCharsetForJson(rs, "k_button5_name", charSet, true);
					fetchData.k_button5_url = getStringForCharset(rs, "k_button5_url", charSet, true);
					fetchData.k_button5_url2 = getStringForCharset(rs, "k_button5_url2", charSet, true);
					fetchData.k_img_link_url = getStringForCharset(rs, "k_img_link_url", charSet, true);
				}

				fetchData.k_attach = getStringForCharsetForJson(rs, "k_attach", charSet, true);
				fetchData.k_attach2 = getStringForCharsetForJson(rs, "k_attach2", charSet, true);

				try
				{
					fetchData.k_at_send_type = rs.getString("k_at_send_type").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.k_at_send_type = "";
				}

				try
				{
					fetchData.k_ad_flag = rs.getString("k_ad_flag").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.k_ad_flag = "";
				}

				try
				{
					// fileloc1 is stored untrimmed, unlike the other text columns.
					fetchData.fileloc1 = rs.getString("fileloc1");
				}
				catch(NullPointerException npe)
				{
					fetchData.fileloc1 = " ";
				}

				// With isLogCheck set, the assembled fields are dumped through showFetchData
				// before returning.
				if(configVar.isLogCheck)
					showFetchData(fetchData);
			}
			rs.close();
			stmt.close();
		}
		catch (SQLException sqle)
		{
			// The query text is logged before rethrowing, so the log shows which dialect variant
			// failed.
			mLog.put(kakaoQuery.toString());
			throw sqle;
		}
		catch (NullPointerException e)
		{
			mLog.put(kakaoQuery.toString());
			throw e;
		}
		finally
		{
			// The finally closes the statement on every exit path. A second close after the
			// normal-path close does nothing, since closing an already closed JDBC Statement has
			// no effect.
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
		return fetchData;
	}	// end of fetchKakaoData


	/**
	 * Plain variant: a NULL column comes back as "".
	 */
	private String getStringForCharset(ResultSet rs, String recordValue, String characterSet, boolean forceTrim)
			throws SQLException, UnsupportedEncodingException
	{
		return _getStringForCharset(rs, recordValue, characterSet, forceTrim, false);
	}

	/**
	 * JSON variant: a NULL column comes back as null, so the value can be told apart from an empty
	 * one.
	 */
	private String getStringForCharsetForJson(ResultSet rs, String recordValue, String characterSet, boolean forceTrim)
			throws SQLException, UnsupportedEncodingException
	{
		return _getStringForCharset(rs, recordValue, characterSet, forceTrim, true);
	}
	/**
	 * 	해당 컬럼 값을 지정된 characterSet으로 변환한다.<p>
	 * 
	 * @param rs
	 * @param recordValue
	 * @param characterSet : system, euckr(euc-kr), US7ASCII, 그 외는 변환 없이 사용.
	 * @param forceTrim : trim() 처리할 것인가. true/false
	 * @param isJson : true이면 값이 null일 때 빈스트링("") 대신 null 값을 사용한다.
	 * @return
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 */
	private String _getStringForCharset(ResultSet rs, String recordValue, String characterSet, boolean forceTrim, boolean isJson)
			throws SQLException, UnsupportedEncodingException
	{
		String result = null;
		// nullStr is what every NULL or NullPointerException path returns: "" for the plain
		// variant and null for the JSON variant.
		String nullStr = isJson ? null : "";

		try
		{
			// A null characterSet throws NullPointerException on this call, which the handler
			// below turns into nullStr rather than an error.
			if(characterSet.equalsIgnoreCase("system") || characterSet.equalsIgnoreCase("euckr") || characterSet.equalsIgnoreCase("euc-kr")) 
			{
				// For these sets the raw bytes are decoded here instead of using the driver's own
				// string conversion. "system" decodes with the JVM default charset through new
				// String(bt), and the two euc-kr names decode with EUC-KR explicitly.
				byte bt[] = rs.getBytes(recordValue);

				// Trimming applies when the caller forces it or the configuration turns it on for
				// all messages. Otherwise leading and trailing whitespace is kept, which matters
				// for message bodies read with forceTrim false.
				if(forceTrim == true || configVar.isTrimMessage()) 
					result = bt == null ? nullStr : (characterSet.equalsIgnoreCase("system") ? new String(bt).trim() : new String(bt, "euc-kr").trim());
				else 
					result =  bt == null ? nullStr : (characterSet.equalsIgnoreCase("system") ? new String(bt) : new String(bt, "euc-kr"));
			}
			else if(characterSet.equalsIgnoreCase("US7ASCII")) 
			{
				// The driver's string is re-encoded as ISO8859_1, which maps each char from U+0000
				// to U+00FF to one byte of the same value, and those bytes are decoded as MS949.
				// When trimming applies, it happens before this round trip.
				String strVal = rs.getString(recordValue);

				if(forceTrim == true || configVar.isTrimMessage()) 
					result = strVal == null ? nullStr : new String(strVal.trim().getBytes("ISO8859_1"), "MS949");
				else
					result = strVal == null ? nullStr : new String(strVal.getBytes("ISO8859_1"), "MS949");
			}
			else 
			{
				// Any other charset name uses the driver's string unchanged, apart from optional
				// trimming.
				String strVal = rs.getString(recordValue);

				if(forceTrim == true || configVar.isTrimMessage()) 
					result = strVal == null ? nullStr : strVal.trim();
				else 
					result =  strVal == null ? nullStr : strVal;
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			// Thrown only if the JVM lacks one of the named charsets. The column and charset are
			// logged and the exception propagates, so fetchKakaoData fails instead of returning a
			// partial record.
			mLog.put("UnsupportedEncodingException - when getting [" + recordValue + "]. character set: " + characterSet);
			throw e;
		}
		catch (NullPointerException npe) 
		{
			result = nullStr;
		}
		

		return result;
	}

	/**
	 * Routes on the first character of sn, so sn must be non-empty. "S123" goes to moveMSGResult
	 * as "123", and "D77" goes to moveMMSResult as a copy whose sn is "77". Any other sn, such as
	 * "123", goes to moveMSGResult unchanged. The return value is whatever the chosen method
	 * returns.
	 */
	public int moveREPResult(MsgReport mResult)
	{
		if(mResult.sn.charAt(0)=='S')
		{
			return moveMSGResult(mResult.sn.substring(1, mResult.sn.length()), mResult.msgid, 
					mResult.delivertime, mResult.telcoinfo, mResult.result, mResult.dstaddr);
		}
		else if(mResult.sn.charAt(0)=='D')
		{
			// A new MsgReport is built instead of editing mResult, so the caller's object keeps
			// its prefixed sn while moveMMSResult sees only the numeric key.
			MsgReport mmsResult = new MsgReport(mResult.result, 
					mResult.subcid, mResult.dstaddr, mResult.sn.substring(1, mResult.sn.length()), 
					mResult.msgid, mResult.delivertime, mResult.telcoinfo, mResult.headerMsgType);
			return moveMMSResult(mmsResult);
		}
		else
		{
			return moveMSGResult(mResult.sn, mResult.msgid,
					mResult.delivertime, mResult.telcoinfo, mResult.result, mResult.dstaddr);
		}
	}

	// return : 조회된 동보 정보, 없거나 실패하면 null
	private DongboInfo getDongboInfo(String mKey)
	{
		// Returns a DongboInfo only when a send row exists for mKey. It returns null both for no
		// row and for any exception, and moveMMSResult treats either case as a report to drop.
		String SQLCommand = null;

		// 원본 전송 테이블에서 조회함.
		SQLCommand = "select send_type,dkey,dcnt,repcnt from " + sendTableName +
		" where mseq=?";
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setInt(1, parseInt(mKey));
			rs = stmt.executeQuery();

			DongboInfo dInfo = new DongboInfo();

			if(rs.next())
			{
				dInfo.dongboKey = rs.getString("dkey");
				dInfo.sendType = rs.getString("send_type");
				dInfo.dongboCnt = rs.getInt("dcnt");
				dInfo.reportCnt = rs.getInt("repcnt");
				rs.close();
				stmt.close();
				return dInfo;
			}
			rs.close();
			stmt.close();
			return null;
		}
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			mLog.put("Error Code - " + sqle.getErrorCode());
			sqle.printStackTrace();
			return null;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			mLog.put(e);
			return null;
		}
	}	// end of getDongboInfo()

	/**
	 * Runs two separate updates: repcnt+1 on the send row, then stat '3' on the dongbo row for the
	 * same dkey and dstaddr. Either failure is logged and rethrown. If the second update fails,
	 * this method does not undo the first.
	 */
	private int updateDongboInfo(String mKey, String dKey, String dstaddr) throws SQLException, Exception
	{
		String SQLCommand = null;

		// 원본 전송 테이블에 update 함.
		SQLCommand = "update " + sendTableName + " set repcnt=repcnt+1 where mseq=?";
		PreparedStatement stmt=null;
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setInt(1, parseInt(mKey));
			stmt.executeUpdate();
			stmt.close();
		}
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}

		// DONGBO 테이블에 update
		SQLCommand = "update " + dongboTableName +
		" set stat='3' where dkey=? and dstaddr=?";

		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			// String.valueOf turns a null key or address into the text "null", so the update then
			// matches only rows holding that text.
			stmt.setString(1, String.valueOf(dKey));
			stmt.setString(2, String.valueOf(dstaddr));
			stmt.executeUpdate();
			stmt.close();
		}
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}

		return 0;
	}

	/**
	 * Counts dongbo rows for dKey. count(*) yields one row, so in practice -1 signals an SQL
	 * failure, which is printed and logged.
	 */
	public int getDongboCount(String dKey)
	{
		String SQLCommand = null;

		PreparedStatement stmt=null;
		ResultSet rs=null;
		int dongboCount = -1;

		SQLCommand = "select count(*) dcnt from " + dongboTableName + 
		" where dkey=?";

		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, String.valueOf(dKey));
			rs = stmt.executeQuery();

			if(rs.next())
			{
				dongboCount = rs.getInt("dcnt");
			}
			return dongboCount;
		}
		catch(SQLException sqle)
		{
			System.out.println("Error Code - " + sqle.getErrorCode());
			System.out.println(SQLCommand);

			mLog.put("Error Code - " + sqle.getErrorCode());
			mLog.put(SQLCommand);
			return -1;
		}
		finally
		{
			// The finally closes the statement on both the return and the error path.
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}
	}	// end of getDongboCount()

	/**
	 * The bind order must match the ? order in moveMMSResult's insert: 1 is the recipient dstaddr,
	 * 2 is telecom, 3 is result, 4 is server_id and 5 is the mseq in the where clause. Both the
	 * first attempt and the retry after table creation use this method, so they bind identically.
	 * Null values bind as the text "null" through String.valueOf.
	 */
	private PreparedStatement prepareLogInsert(String SQLCommand, MsgReport mResult, long serverId) throws SQLException
	{
		PreparedStatement pstmt = dbCon.prepareStatement(SQLCommand);
		pstmt.setString(1, String.valueOf(mResult.dstaddr));
		pstmt.setString(2, String.valueOf(mResult.telcoinfo));
		pstmt.setString(3, String.valueOf(mResult.result));
		pstmt.setLong(4, serverId);
		pstmt.setInt(5, parseInt(mResult.sn));
		return pstmt;
	}

	/**
	 * 결과 수신 처리 (MMS)<p>
	 * 리포트를 로그 테이블에 insert 하고, 동보/비동보에 따라 원본 데이터를 정리한다.
	 * @param mResult
	 * @return
	 */
	public int moveMMSResult(MsgReport mResult)
	{
		// 해당 Receive time 설정 
		String tcpReceiveDt = MsgUtil.getCurrentDate();

		// 디비에서 dongbo_cnt, rep_cnt 를 검사한다.
		DongboInfo dInfo = getDongboInfo(mResult.sn);
		// When the send row cannot be read, the report is logged and discarded, and the caller
		// gets 0 as if it were handled.
		if(dInfo == null)
		{
			String logStr = Sprintf.printf("getDongboInfo() failed!, mseq[%s] result[%s]",
					mResult.sn,mResult.result);
			System.out.println(logStr);
			mLog.put(logStr);
			return 0;	// 조회에 실패한 리포트는 버린다.
		}

		long serverId;
		try
		{
			// msgid is trimmed and parsed as a long, so " 42 " gives 42. A non-numeric msgid
			// returns -1 before any table is touched.
			serverId = Long.parseLong(String.valueOf(mResult.msgid).trim());
		}
		catch(NumberFormatException nfe)
		{
			mLog.put("Invalid msgid!, mseq[" + mResult.sn + "] msgid[" + mResult.msgid + "]");
			return -1;
		}

		PreparedStatement stmt=null;
		String dateName		= null;
		String sqlReceiveDt	= null;	// MMS Report 수신 일시 
		String sqlTcpReceiveDt	= null;	// TCP 수신 일시 (DM에 수신)

		// 일시가 14자리가 아니면 현재 시각으로 대체함.
		if(!mResult.delivertime.matches("\\d{14}"))
		{
			// delivertime is concatenated into the SQL text, so it must be exactly 14 digits. A
			// 12-digit value fails \d{14} and is replaced by the current time as yyyyMMddHHmmss,
			// which also overwrites the field on the caller's MsgReport.
			SimpleDateFormat rd = new SimpleDateFormat("yyyyMMddHHmmss");
			mResult.delivertime = rd.format(new Date());

		}

		// MsgUtil.getCurrentDate is expected to give 14 characters; any other length is replaced
		// by the current time formatted the same way.
		if(tcpReceiveDt.length() != 14)
		{
			SimpleDateFormat trd = new SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new Date());
		}

		// dateName becomes the save_time expression. sqlReceiveDt and sqlTcpReceiveDt become the
		// report_time and tcprecv_time expressions, built either as to_date with the dialect's
		// mask or through MsgUtil.convertSQLDate.
		switch (dbmsType)
		{
			case 1:
			{
				dateName = "sysdate";
				sqlReceiveDt = 
					"to_date('" + mResult.delivertime + "'" + ","
					 + "'yyyymmddhh24miss')";

				sqlTcpReceiveDt = 
					"to_date('" + tcpReceiveDt + "'" + ","
					 + "'yyyymmddhh24miss')";

				break;
			}
			case 2:
			{
				dateName = "sysdate()";
				sqlReceiveDt = MsgUtil.convertSQLDate(mResult.delivertime);
				sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
				break;
			}
			case 3:
			case 4:
			{
				dateName = "getdate()";
				sqlReceiveDt = MsgUtil.convertSQLDate(mResult.delivertime);
				sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);

				break;
			}
			case 5:
			{
				dateName = "current timestamp";
				sqlReceiveDt = 
					"to_date('" + mResult.delivertime + "'" + ","
					 + "'yyyymmddhh24miss')";

				sqlTcpReceiveDt = 
					"to_date('" + tcpReceiveDt + "'" + ","
					 + "'yyyymmddhh24miss')";

				break;
			}
			case 6:
			{
				dateName = "sysdate";
				sqlReceiveDt = 
					"to_date('" + mResult.delivertime + "'" + ","
					 + "'%Y%m%d%H%M%S')";

				sqlTcpReceiveDt = 
					"to_date('" + tcpReceiveDt + "'" + ","
					 + "'%Y%m%d%H%M%S')";

				break;
			}
			case 7:
			{
				dateName = "sysdate";
				sqlReceiveDt = 
					"to_date('" + mResult.delivertime + "'" + ","
					 + "'yyyymmddhh24miss')";

				sqlTcpReceiveDt = 
					"to_date('" + tcpReceiveDt + "'" + ","
					 + "'yyyymmddhh24miss')";
				break;
			}

			case 8:
			{
				dateName = "now()";

				sqlReceiveDt = 
					"to_date('" + mResult.delivertime + "'" + ","
					 + "'YYYYMMDDHH24MISS')";

				sqlTcpReceiveDt = 
					"to_date('" + tcpReceiveDt + "'" + ","
					 + "'YYYYMMDDHH24MISS')";

				break;
			}

			default:
			{
				dateName = "sysdate";
				break;
			}

		}

		// 해당 MMS report를 로그 테이블에 insert 한다. 
		String SQLCommand = null;

		// Runs before logTableName is read, because that name is embedded in the SQL text and in
		// the log messages.
		setLogTableName();
		System.out.println("log table name - " + logTableName);

		// Copies the send row for mseq into the log table with one insert…select. Copied columns
		// keep their values. dstaddr, telecom, result and server_id come from binds, stat is fixed
		// at '3', the two times come from the expressions above, save_time comes from dateName,
		// and repcnt is reportCnt+1 written as a literal. The compatibility flag and expandColumns
		// add the same text to both column lists, which keeps the two lists aligned.
		SQLCommand = "insert into " + logTableName + "(" +
		"mseq," + 
		"subid," + 
		"cidnum," + 
		"dkey," + 
		"dcnt," + 
		"dstaddr," + 
		"callback," +
		"stat,"+
		"text,"+
		"text2,"+
		"text_type,"+
		"msg_type,"+
		"send_type,"+
		"expiretime,"+
		"filecnt,"+
		"fileloc1,"+
		"filesize1,"+
		"fileloc2,"+
		"filesize2,"+
		"fileloc3,"+
		"filesize3,"+
		"fileloc4,"+
		"filesize4,"+
		"fileloc5,"+
		"filesize5,"+
		"filecnt_checkup," +
		"insert_time,"+
		"request_time,"+
		"send_time,"+
		"report_time,"+
		"tcprecv_time,"+
		"save_time,"+
		"telecom,"+
		"result," +
		"repcnt," + 
		"server_id," + 
		"opt_id,"+
		"opt_cmp,"+
		"opt_post,"+
		"opt_name,"+
		expandColumns +
		"ext_col0," + 
		"ext_col1," + 
		"ext_col2," + 
		"ext_col3," + 
		"pseq," + 
		"sender_key," + 
		"k_template_code," + 
		"k_expiretime," + 
		"k_next_type," + 
		(configVar.hasVersionCompatibility() ? "k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2," : "") +
		"k_attach," + 
		"k_attach2," + 
		"k_at_send_type," + 
		"k_ad_flag " + ") "+

		"select "+
		"mseq,"+
		"subid,"+
		"cidnum,"+
		"dkey,"+
		"dcnt,"+
		"?," + // 해당 dstaddr 적용
		"callback,"+
		"'3',"+
		"text,"+
		"text2,"+
		"text_type,"+
		"msg_type,"+
		"send_type,"+
		"expiretime,"+
		"filecnt,"+
		"fileloc1,"+
		"filesize1,"+
		"fileloc2,"+
		"filesize2,"+
		"fileloc3,"+
		"filesize3,"+
		"fileloc4,"+
		"filesize4,"+
		"fileloc5,"+
		"filesize5,"+
		"filecnt_checkup," +
		"insert_time,"+
		"request_time,"+
		"send_time,"+
		sqlReceiveDt + "," +	// 리포트 수신 일시
		sqlTcpReceiveDt + "," + // TCP 수신 일시

		dateName + "," +
		"?," +
		"?," +
		(dInfo.reportCnt+1) + "," +

		"?," +
		"opt_id,"+
		"opt_cmp,"+
		"opt_post,"+
		"opt_name,"+
		expandColumns +
		"ext_col0," + 
		"ext_col1," + 
		"ext_col2," + 
		"ext_col3," + 
		"pseq," + 
		"sender_key," + 
		"k_template_code," + 
		"k_expiretime," + 
		"k_next_type," + 
		(configVar.hasVersionCompatibility() ? "k_img_link_url,k_button_name,k_button_url,k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2," : "") +
		"k_attach," + 
		"k_attach2," + 
		"k_at_send_type," + 
		"k_ad_flag " + 

		"from " + sendTableName +
		" where mseq=?";

		try
		{
			stmt = prepareLogInsert(SQLCommand, mResult, serverId);
			stmt.executeUpdate();
			// The send is labelled "s" when send_type is "1" and "d" otherwise, followed by
			// (reportCnt+1/dongboCnt); for example, (2/3) is the second of three reports.
			String logStr = Sprintf.printf("Insert OK! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]",
					logTableName,dInfo.sendType.equals("1") ? new String("s") : new String("d"),
							new Integer(dInfo.reportCnt+1),new Integer(dInfo.dongboCnt),mResult.sn,dInfo.dongboKey,mResult.result);

			System.out.println(logStr);
			mLog.put(logStr);

			stmt.close();
		}
		catch(SQLException sqle)
		{
			String logStr = Sprintf.printf("Insert Error! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]",
					logTableName,dInfo.sendType.equals("1") ? new String("s") : new String("d"),
							new Integer(dInfo.reportCnt+1),new Integer(dInfo.dongboCnt),mResult.sn,dInfo.dongboKey,mResult.result);

			System.out.println(logStr);
			mLog.put(logStr);

			sqle.printStackTrace();
			mLog.put( "Err Code -[" + sqle.getErrorCode() + "]");
			mLog.put(sqle.getMessage());
			mLog.put(SQLCommand);

			// tableCreation becomes true only when the error means the log table is missing and
			// createTable("log") returned 0. Every other error returns -1, except code 1403 under
			// case 1, which returns 0 so that the report counts as handled.
			boolean tableCreation = false;
			// For dbmsType 8 the SQLState string is checked instead of the vendor error code.
			if (dbmsType == 8)
			{
				String eCode = sqle.getSQLState();

				//에러코드 = 42P01 일경우 table 부재 의미
				if (!"42P01".equals(eCode))
				{
					return -1;
				}

				//테이블 생성
				int ret = createTable("log");
				if (ret != 0)
				{
					return -1;
				}

				tableCreation = true;
			}
			else 
			{
				int eCode = sqle.getErrorCode();

				switch(dbmsType)
				{
					case 1:
					{
						if(eCode == 1403) // Data not found
						{
							mLog.put("moveMMSResult() Data not found!, mseq:[" + mResult.sn + "]");
							return 0;
						}
						else if(eCode == 942) // table or view not exist => create && insert again
						{
							int ret = createTable("log");
							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;

						break;
					}
					case 2:
					{
						if(eCode == 1146) // table not exist => create && insert again
						{
							int ret = createTable("log");
							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;
						break;
					}
					case 3:
					case 4:
					{
						if(eCode == 208) // invalid Object name => create && insert again
						{
							int ret = createTable("log");

							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;
						break;
					}
					case 5:
					{
						if(eCode == -204) // invalid Object name => create && insert again
						{
							int ret = createTable("log");

							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;
						break;
					}
					case 6:
					{
						if(eCode == -206) // invalid Object name => create && insert again
						{
							int ret = createTable("log");

							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;
						break;
					}
					case 7:
					{
						if(eCode == -8033) // table or view not exist => create && insert again
						{
							int ret = createTable("log");
							if(ret == 0) tableCreation = true;
							else return -1;
						}
						else return -1;
						break;
					}

					default:
						break;

				}
			}

			// The retry closes the failed statement, then prepares the same SQL with the same
			// binds through prepareLogInsert. A second failure returns -1 and is not retried
			// again.
			if(tableCreation)
			{
				try
				{
					if (stmt != null) stmt.close();
					stmt = prepareLogInsert(SQLCommand, mResult, serverId);
					stmt.executeUpdate();
					logStr = Sprintf.printf("Insert OK! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]",
							logTableName,dInfo.sendType.equals("1") ? new String("s") : new String("d"),
									new Integer(dInfo.reportCnt+1),new Integer(dInfo.dongboCnt),mResult.sn,dInfo.dongboKey,mResult.result);

					System.out.println(logStr);
					mLog.put(logStr);

					stmt.close();
				}
				catch(SQLException e)
				{
					logStr = Sprintf.printf("Insert Error! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]",
							logTableName,dInfo.sendType.equals("1") ? new String("s") : new String("d"),
									new Integer(dInfo.reportCnt+1),new Integer(dInfo.dongboCnt),mResult.sn,dInfo.dongboKey,mResult.result);

					System.out.println(logStr);
					mLog.put(logStr);

					e.printStackTrace();
					mLog.put( "Err Code -[" + e.getErrorCode() + "]");
					mLog.put(e.getMessage());
					mLog.put(SQLCommand);
					return -1;
				}
			}
		}
		finally
		{
			// Runs before the dongbo step below, including after the returns inside the catch, so
			// the statement is always closed first.
			if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
		}

		// The log row is already inserted at this point. Any exception in the dongbo or delete
		// step returns -1 without removing that row.
		try
		{
			// 동보 전송인 경우에만 동보 테이블을 갱신한다.
			if("2".equals(dInfo.sendType))
			{
				// 카카오 실패 report 는 스킵한다.
				if(MSGPACKID.SKAKAOREPORT_ACK.equals(mResult.headerMsgType) && !"100".equals(mResult.result))
				{
					// For a dongbo send, a Kakao report whose result is not "100" is logged and
					// returns 0 without counting toward repcnt or touching the dongbo row. Such a
					// report does not bring the group closer to completion.
					String logStr = Sprintf.printf("Receive (kakao) dongbo FAIL report .. mseq[%s]",
							mResult.sn);
					System.out.println(logStr);
					mLog.put(logStr);
					return 0;
				}

				updateDongboInfo(mResult.sn, dInfo.dongboKey, mResult.dstaddr);
				// reportCnt was read before this report, so reportCnt+1 includes it. With dcnt 3
				// and repcnt 2 stored, 3 <= 3 holds and the group is finished; with repcnt 1
				// stored, 3 <= 2 fails and the group waits. Using <= also finishes a group whose
				// counter has already passed dcnt.
				if(dInfo.dongboCnt <= dInfo.reportCnt+1)
				{
					// logKind is switched to 1 only when it is still 0, and this must happen
					// before moveLogTable runs.
					if(logKind == 0) setLogKind(1);  // 로그 완료 처리
					moveLogTable(mResult.sn.trim(),910);
					String logStr = Sprintf.printf("Receive dongbo report complete.. mseq[%s](%d/%d)",
							mResult.sn,new Integer(dInfo.dongboCnt),new Integer(dInfo.reportCnt+1));
					System.out.println(logStr);
					mLog.put(logStr);
				}
			}
			else
			{
				// A non-dongbo send is passed to delMsgTable right after its log row is written. A
				// failure there returns -1.
				try
				{
					System.out.println("# moveMMSResult() Receive non-dongbo report complete.. mseq: " + mResult.sn);
					delMsgTable(mResult.sn.trim());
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
		}
		catch(SQLException sqle)
		{		
			mLog.put(sqle);
			return -1;
		}		
		catch(java.lang.NumberFormatException nfe)
		{
			mLog.put(nfe);
			return -1;
		}		
		catch(Exception e){
			mLog.put(e);
			return -1;
		}
		return 0;
	} // end of moveMMSResult()

	/**
	 * Clones the send row whose mseq equals sdata.pseq into a new row with msg_type '1' and stat
	 * '0'. The new row takes the given dkey, dstaddr, callback and text, and request_time is the
	 * current time. Returns -1 without a connection or on SQL error, and 0 otherwise.
	 */
	public int insertSMS(FetchSData sdata,String dkey)
	{
		PreparedStatement stmt=null;
		String SQLCommand = new String();
		if(dbCon == null) return -1;

		String pseq = sdata.pseq;
		String phone = sdata.dstaddr;
		String msg = sdata.text;
		String callback = sdata.callback;
		// A null dkey is stored as "0".
		dkey = (dkey == null ? "0" : dkey);

		String seqName = null;
		String seqNextVal = null;
		String dateName = null;
		// Only dbmsType 1 and 7 supply mseq, from the sequence named <sendTableName>_seq. For the
		// other types mseq is left out of the column list, so the table itself must generate it.
		// dateName fills request_time.
		switch (dbmsType)
		{
			case 1:
			{
				// <sendTableName>_seq 시퀀스 필요
				seqName = "mseq";
				seqNextVal = sendTableName + "_seq.nextval";
				dateName = "sysdate";

				break;
			}
			case 2:
			{
				//sometable에 auto increment 필요
				dateName = "sysdate()";

				break;
			}
			case 3:
			case 4:
			{
				//sometable에 auto increment 필요
				dateName = "getdate()";

				break;
			}
			case 5:
			{
				//sometable에 auto increment 필요
				dateName = "current timestamp";

				break;
			}
			case 6:
			{
				dateName = "current";
				break;
			}

			case 7:
			{
				// <sendTableName>_seq 시퀀스 필요
				seqName = "mseq";
				seqNextVal = sendTableName + "_seq.nextval";
				dateName = "sysdate";

				break;
			}
			case 8:
			{
				//sometable에 auto increment 필요
				dateName = "now()";
				break;
			}

			default:
				dateName = "sysdate";
			break;

		}

		// subid, cidnum, the opt_ and ext_col columns and expandColumns are copied from the source
		// row. If no row has mseq equal to pseq, nothing is inserted, and executeUpdate still
		// completes, so the method returns 0.
		SQLCommand = "insert into "+sendTableName+"("+ (seqName == null ? "" : seqName + ",") +
		"msg_type,subid,cidnum,dkey,dstaddr,callback,stat,text,request_time,"+

		"opt_id,opt_cmp,opt_post,opt_name," +
		expandColumns +
		"ext_col0,ext_col1,ext_col2,ext_col3," +
		"pseq) "+
		"select "+(seqNextVal == null ? "" : seqNextVal + ",")+"'1',subid,cidnum,?,?,"+
		"?,'0',?,"+dateName + "," +

		"opt_id,opt_cmp,opt_post,opt_name," +
		expandColumns +
		"ext_col0,ext_col1,ext_col2,ext_col3," +
		"?"+

		" from "+sendTableName+" where mseq=?";

		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dkey);
			stmt.setString(2, phone);
			stmt.setString(3, callback);
			stmt.setString(4, msg);
			// pseq is bound twice: as text into the new row's pseq column, and parsed to an int
			// for the where clause that picks the source row.
			stmt.setString(5, pseq);
			stmt.setInt(6, parseInt(pseq));
			stmt.executeUpdate();
			stmt.close();
			return 0;
		}
		catch (SQLException sqle)
		{
			System.out.println("insert failed!");
			System.out.println(SQLCommand);
			sqle.printStackTrace();
			mLog.put( "Err Code -[" + sqle.getErrorCode() + "]");
			mLog.put(sqle);
			mLog.put(SQLCommand);
			return -1;
		}
	}

	/**
	 * Same cloning as insertSMS, but with msg_type '3'. It also adds subject, filecnt, fileloc1
	 * and filesize1; filecnt and filesize1 are ints, so they are written straight into the SQL
	 * text as digits.
	 */
	public int insertMMS(FetchMData sdata,String dkey)
	{
		PreparedStatement stmt=null;
		String SQLCommand = new String();
		if(dbCon == null) return -1;

		String pseq = sdata.pseq;
		String phone = sdata.dstaddr;
		String subject = sdata.subject;
		String msg = sdata.text;
		String callback = sdata.callback;
		int filecnt = sdata.filecnt;
		String fileloc1 = sdata.fileloc1;
		int filesize1 = sdata.filesize1;
		dkey = (dkey == null ? "0" : dkey);

		String seqName = null;
		String seqNextVal = null;
		String dateName = null;

		switch (dbmsType)
		{
			case 1:
			{
				// <sendTableName>_seq 시퀀스 필요
				seqName = "mseq";
				seqNextVal = sendTableName + "_seq.nextval";
				dateName = "sysdate";

				break;
			}
			case 2:
			{
				//sometable에 auto increment 필요
				dateName = "sysdate()";

				break;
			}
			case 3:
			case 4:
			{
				//sometable에 auto increment 필요
				dateName = "getdate()";

				break;
			}
			case 5:
			{
				//sometable에 auto increment 필요
				dateName = "current timestamp";

				break;
			}
			case 6:
			{
				dateName = "current";
				break;
			}

			case 7:
			{
				// <sendTableName>_seq 시퀀스 필요
				seqName = "mseq";
				seqNextVal = sendTableName + "_seq.nextval";
				dateName = "sysdate";

				break;
			}

			case 8:
			{
				//sometable에 auto increment 필요
				dateName = "now()";
				break;
			}

			default:
				dateName = "sysdate";
			break;

		}

		SQLCommand = "insert into "+sendTableName+"("+ (seqName == null ? "" : seqName + ",") +
		"msg_type,subid,cidnum,dkey,dstaddr,callback,stat,subject,text,request_time,"+
		"opt_id,opt_cmp,opt_post,opt_name," +
		expandColumns +
		"ext_col0,ext_col1,ext_col2,ext_col3," +
		"pseq,filecnt,fileloc1,filesize1) "+
		"select "+(seqNextVal == null ? "" : seqNextVal + ",")+"'3',subid,cidnum,?,?,"+
		"?,'0',?,?,"+dateName + "," +

		"opt_id,opt_cmp,opt_post,opt_name," +
		expandColumns +
		"ext_col0,ext_col1,ext_col2,ext_col3," +
		"?,"+filecnt+
		",?,"+filesize1+

		" from "+sendTableName+" where mseq=?";

		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dkey);
			stmt.setString(2, phone);
			stmt.setString(3, callback);
			stmt.setString(4, subject);
			stmt.setString(5, msg);
			stmt.setString(6, pseq);
			// A null fileloc1 is stored as "".
			stmt.setString(7, nullToEmpty(fileloc1));
			// The eighth placeholder is the where clause's mseq, again taken from pseq.
			stmt.setInt(8, parseInt(pseq));
			stmt.executeUpdate();
			stmt.close();
			return 0;
		}
		catch (SQLException sqle)
		{
			System.out.println("insert failed!");
			System.out.println(SQLCommand);
			sqle.printStackTrace();
			mLog.put( "Err Code -[" + sqle.getErrorCode() + "]");
			mLog.put(sqle);
			mLog.put(SQLCommand);
			return -1;
		}
	}

	/**
	 * 이미 결과코드가 지정된 레코드 카운트 조회<p>
	 * @param mKey 원본 테이블 mseq
	 * @param dstaddr 전화번호 (동보인 경우에만 사용)
	 * @param isDongbo true이면 로그 테이블, false이면 원본 테이블에서 조회
	 * @return 이미 결과코드가 지정된 레코드 카운트
	 * @throws SQLException
	 * @throws Exception
	 */
	public int isAlreadyResultCodeUpdated(String mKey, String dstaddr, boolean isDongbo) throws SQLException, Exception
	{
		// Returns how many rows already hold a result. The dongbo form checks the log table for
		// this mseq and dstaddr with telecom 'KAK', and the other form checks the send row by
		// mseq. Errors are logged with the SQL and rethrown.
		String SQLCommand = null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		int count=0;
		if(isDongbo)
		{
			setLogTableName();
			SQLCommand = "select count(*) cnt from " + logTableName + " where mseq=?" +
			" and dstaddr=? and telecom='KAK' and result IS NOT NULL" ;
		}
		else
			SQLCommand = "select count(*) cnt from " + sendTableName + " where mseq=? and result IS NOT NULL" ;
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setInt(1, parseInt(mKey));
			// Only the dongbo form has a second placeholder, so dstaddr is bound only there.
			if(isDongbo)
				stmt.setString(2, String.valueOf(dstaddr));
			rs = stmt.executeQuery();
			if(rs.next())
			{
				count = rs.getInt("cnt");
			}
			rs.close();
			stmt.close();
		}
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}
		return count;
	}

	/**
	 * Writes result, telecom, tcprecv_time and report_time onto the send row for mKey, using the
	 * same 14-digit time rules as moveMMSResult. Errors are logged and rethrown.
	 */
	public int updateResultCodeAt_OriginalRow(String mKey, MsgReport report) throws SQLException, Exception
	{
		PreparedStatement stmt=null;
		String sqlReceiveDt = null;
		String sqlTcpReceiveDt = null;
		String tcpReceiveDt = MsgUtil.getCurrentDate();
		String receiveDt = report.delivertime;

		if(tcpReceiveDt.length()!=14)
		{
			SimpleDateFormat trd = new SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new Date());
		}

		// receiveDt is a local copy, so unlike moveMMSResult this method leaves report.delivertime
		// unchanged.
		if(!receiveDt.matches("\\d{14}"))
		{
			SimpleDateFormat rd =new SimpleDateFormat("yyyyMMddHHmmss");
			receiveDt = rd.format(new Date());
		}

		switch (dbmsType)
		{
			case 1:
			{
				sqlReceiveDt = "to_date('" + receiveDt + "'" + "," + "'yyyymmddhh24miss')";
				sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "'" + "," + "'yyyymmddhh24miss')";
				break;
			}
			case 2:
			{
				sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
				sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
				break;
			}
			case 3:
			case 4:
			{
				sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
				sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);

				break;
			}
			case 5:
			{
				sqlReceiveDt = "to_date('" + receiveDt + "'" + "," + "'yyyymmddhh24miss')";
				sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "'" + "," + "'yyyymmddhh24miss')";
				break;
			}
			case 6:
			{
				sqlReceiveDt = "to_date('" + receiveDt + "'" + "," + "'%Y%m%d%H%M%S')";
				sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "'" + "," + "'%Y%m%d%H%M%S')";
				break;
			}
			case 7:
			{
				sqlReceiveDt = "to_date('" + receiveDt + "'" + "," + "'yyyymmddhh24miss')";
				sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "'" + "," + "'yyyymmddhh24miss')";
				break;
			}

			case 8:
			{
				sqlReceiveDt = "to_date('" + receiveDt + "'" + "," + "'YYYYMMDDHH24MISS')";
				sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "'" + "," + "'YYYYMMDDHH24MISS')";
				break;
			}

			default:
			{
				break;
			}

		}

		// 원본 전송 테이블에 결과 update
		String SQLCommand = "update " + sendTableName +
		" set result = ?, telecom = ?," +
		"tcprecv_time = " + sqlTcpReceiveDt + ", report_time = " +  sqlReceiveDt +
		" where mseq = ?";

		// The binds are result, telecom and mseq, in that order; both time expressions are already
		// inlined in the SQL text.
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, String.valueOf(report.result));
			stmt.setString(2, String.valueOf(report.telcoinfo));
			stmt.setInt(3, parseInt(mKey));
			stmt.executeUpdate();
			stmt.close();
		}
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}
		return 0;
	}


	/**
	 * Overwrites dcnt on the send row. moveMMSResult finishes a dongbo group when dcnt <=
	 * repcnt+1, so this value decides how many counted reports complete the group.
	 */
	public int updateSplitCountAt_OriginalRow(String mKey, int dCnt) throws SQLException, Exception
	{
		String SQLCommand = "update " + sendTableName + " set dcnt = ?  where mseq = ? ";
		PreparedStatement pstmt  = null;

		try
		{
			pstmt  = dbCon.prepareStatement(SQLCommand);
			pstmt.setInt(1, dCnt);
			pstmt.setInt(2, parseInt(mKey));
			pstmt.executeUpdate();
			pstmt.close();
			return 0;
		}	
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}
	}


	/**
	 * Writes scnt onto the single dongbo row matching dKey and dstAddr; errors are logged and
	 * rethrown.
	 */
	public int updateSplitCountAt_DongboRow(String dKey, String dstAddr, int sCnt) throws SQLException, Exception
	{
		String SQLCommand = "update " + dongboTableName + " set scnt = ?  where dkey = ? and dstaddr = ?";
		PreparedStatement pstmt  = null;

		try
		{
			pstmt  = dbCon.prepareStatement(SQLCommand);
			pstmt.setInt(1, sCnt);
			pstmt.setString(2, dKey);
			pstmt.setString(3, dstAddr);

			pstmt.executeUpdate();
			pstmt.close();
			return 0;
		}	
		catch(SQLException sqle)
		{
			mLog.put(SQLCommand);
			throw sqle;
		}
		catch(Exception e)
		{
			mLog.put(SQLCommand);
			throw e;
		}
	}

	private void showFetchData(FetchKData fetchData)
	{
		// A null record is reported both on the console and in mLog; a non-null dump goes only to
		// mLog.
		if(fetchData == null)
		{
			System.out.println("fetchData is null !!");
			mLog.put("fetchData is null !!");
		}
		else
		{
			// Each line of the dump reads name=>value; null fields print as "null". Of the button
			// fields, only k_img_link_url is included.
			String gbn2 = "\n";
			String gbn = "=>";
			StringBuffer logStr = new StringBuffer(gbn2);

			logStr.append("fetchData.dkey")
			.append(gbn).append(fetchData.dkey).append(gbn2);

			logStr.append("fetchData.mseq")
			.append(gbn).append(fetchData.mseq).append(gbn2);

			logStr.append("fetchData.subid")
			.append(gbn).append(fetchData.subid).append(gbn2);

			logStr.append("fetchData.cidnum")
			.append(gbn).append(fetchData.cidnum).append(gbn2);

			logStr.append("fetchData.dcnt")
			.append(gbn).append(fetchData.dcnt).append(gbn2);

			logStr.append("fetchData.dstaddr")
			.append(gbn).append(fetchData.dstaddr).append(gbn2);

			logStr.append("fetchData.callback")
			.append(gbn).append(fetchData.callback).append(gbn2);

			logStr.append("fetchData.request_time")
			.append(gbn).append(fetchData.request_time).append(gbn2);

			logStr.append("fetchData.subject")
			.append(gbn).append(fetchData.subject).append(gbn2);

			logStr.append("fetchData.text")
			.append(gbn).append(fetchData.text).append(gbn2);

			logStr.append("fetchData.msg_type")
			.append(gbn).append(fetchData.msg_type).append(gbn2);

			logStr.append("fetchData.send_type")
			.append(gbn).append(fetchData.send_type).append(gbn2);

			logStr.append("fetchData.text_type")
			.append(gbn).append(fetchData.text_type).append(gbn2);

			logStr.append("fetchData.expiretime")
			.append(gbn).append(fetchData.expiretime).append(gbn2);

			logStr.append("fetchData.k_template_code")
			.append(gbn).append(fetchData.k_template_code).append(gbn2);

			logStr.append("fetchData.k_expiretime")
			.append(gbn).append(fetchData.k_expiretime).append(gbn2);

			logStr.append("fetchData.k_img_link_url")
			.append(gbn).append(fetchData.k_img_link_url).append(gbn2);

			logStr.append("fetchData.k_next_type")
			.append(gbn).append(fetchData.k_next_type).append(gbn2);

			logStr.append("fetchData.k_attach")
			.append(gbn).append(fetchData.k_attach).append(gbn2);

			logStr.append("fetchData.k_attach2")
			.append(gbn).append(fetchData.k_attach2).append(gbn2);

			mLog.put(logStr.toString());
		}
	}


	private boolean isEmpty(String str)
	{
		if(str == null || str.length() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * 	null일 경우 빈스트링을 리턴한다.<p>
	 * 	
	 * @param str
	 * @return
	 */
	private String nullToEmpty(String str)
	{
		// Used for fileloc1 in insertMMS, so that a missing location binds as "".
		if(str == null) return "";
		else return str;
	}

	/**
	 * 	SQL 문자열 리터럴에 넣을 수 있도록 작은따옴표를 이중화한다. null은 그대로 리턴한다.<p>
	 * 
	 * @param str
	 * @return
	 */
	private String escapeQuote(String str)
	{
		if(str == null) return null;
		return str.replace("'", "''");
	}
} // end of class
