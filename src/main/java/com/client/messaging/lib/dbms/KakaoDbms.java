/*
 * Reads pending message rows from a send table and tracks per-address progress in a second table,
 * using the connection, table names, logger and config that come from CommonDbms. initQuery builds
 * a dialect-specific select for the current dbmsType and keeps it in commonFrontQuery.
 * fetchKakaoData then appends an optional mseq partition filter and row cap, runs the query, and
 * turns each row into a FetchKData, decoding text columns through _getStringForCharset. The
 * dongbo-table methods all key on dkey: one counts its rows, one reads its unsent addresses, and
 * one marks listed addresses stat '2'; updateSendDongboEnd marks the send row itself stat '2'.
 * Every read here treats stat '0' as pending, and every update writes '2'.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchKData;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class KakaoDbms extends CommonDbms {
    /**
     * Upper bound on rows returned by one fetchKakaoData call.
     */
    private static int MAX_FETCH_CNT   = 200; // 1회 Fetch 수
    /**
     * Caps the addresses getPhoneList returns in one call, and sets that Vector's initial
     * capacity; the loop stops right after the 100th row.
     */
    private static int MAX_PHONE_LIST  = 100; // 1회 Fetch 수

    /**
     * Built by initQuery and only read by fetchKakaoData. It stays null until initQuery runs, so
     * initQuery must come first, and must run again if dbmsType, sendTableName or the
     * compatibility flag change.
     */
    private StringBuffer commonFrontQuery;
    /**
     * Reused buffer for the full fetch statement. fetchKakaoData clears it at the start of each
     * call and writes it to the log when the query fails, so it always holds the last statement
     * built. The other methods declare a local SQLCommand that hides this field.
     */
    private StringBuffer SQLCommand      = new StringBuffer();

    public KakaoDbms(String prjHome, int nLogger) {
        super(prjHome, nLogger);

        // A logKind of 0 left by the superclass constructor is replaced with 1; any other value is
        // kept as it is.
        if (this.logKind == 0) this.logKind = 1;
    }

    /**
     * Builds the common select for pending rows: stat '0', request_time before the database's
     * current time, and msg_type 6 or 7. Every branch selects the same columns; the branches
     * differ only in the current-time function, how request_time is rendered and where the row cap
     * goes. The button columns are added only when hasVersionCompatibility is true.
     */
    public void initQuery() {
        // A fresh buffer on each call, so calling initQuery again rebuilds the select rather than
        // appending to the old one.
        commonFrontQuery = new StringBuffer();
        // Quoted list for the IN clause, used by every branch except 6, which writes the numbers
        // without quotes.
        String msgTypeStr = "'6', '7'";

        // Only the values 1 to 8 are handled. For any other dbmsType the buffer stays empty, and
        // fetchKakaoData's switch likewise appends nothing.
        switch(this.dbmsType) {
            case 1 :
                // The format yyyymmddhh24miss gives a four-digit year, then month, day, 24-hour
                // hour, minute and second with no separators, 14 characters in all, the length
                // fetchKakaoData later cuts request_time to.
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,");
                commonFrontQuery.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                // The button columns must be selected exactly when fetchKakaoData reads them. Both
                // places test the same flag, so if it changed between initQuery and a fetch,
                // getString would be asked for a column the select lacks, which makes JDBC throw
                // SQLException.
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                commonFrontQuery.append("request_time < sysdate and msg_type in (").append(msgTypeStr).append(")");
                break;
            
            case 2 :
                // This branch leaves request_time unformatted, so its text comes from the driver
                // and only passes through MsgUtil.convertStrDate and the 14-character cut in
                // fetchKakaoData.
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                commonFrontQuery.append("request_time < sysdate() and msg_type in (").append(msgTypeStr).append(")");
                break;
            
            case 3 :
                // The row cap goes into the select list with top, so fetchKakaoData adds no limit
                // clause for this branch.
                commonFrontQuery.append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                // The readpast table hint makes the engine skip rows locked by other sessions
                // instead of waiting for them.
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" with (readpast) where stat='0' and ");
                commonFrontQuery.append("request_time < getdate() and msg_type in (").append(msgTypeStr).append(")");
                break;
            
            case 4 :
                commonFrontQuery.append("select top ").append(MAX_FETCH_CNT).append(" mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,");
                // Styles 112 and 108 give yyyymmdd and hh:mm:ss; the substrings drop the colons.
                commonFrontQuery.append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)");
                commonFrontQuery.append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                commonFrontQuery.append("request_time < getdate() and msg_type in (").append(msgTypeStr).append(")");
                break;
            
            case 5 :
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                // No row cap in the SQL for this branch; the loop in fetchKakaoData stops after
                // MAX_FETCH_CNT rows instead.
                commonFrontQuery.append("request_time < current timestamp and msg_type in (").append(msgTypeStr).append(")");
                break;

            case 6 :
                // The % codes %Y%m%d%H%M%S give the same 14-digit shape as the other branches.
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                // The IN list is written here as bare numbers instead of msgTypeStr.
                commonFrontQuery.append("request_time < current and msg_type in (6,7)");
                break;

            case 7 :
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                commonFrontQuery.append("request_time < sysdate and msg_type in (").append(msgTypeStr).append(")");
                break;
            
            case 8 :
                commonFrontQuery.append("select mseq,subid,cidnum,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,");
                commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,");
                commonFrontQuery.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
                commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_next_type,");
                commonFrontQuery.append("k_attach,k_attach2,k_at_send_type,k_ad_flag");
                if (this.configVar.hasVersionCompatibility()) {
                    commonFrontQuery.append(", k_button_name,k_button_url,k_img_link_url,");
                    commonFrontQuery.append("k_button_url2,k_button_type,k_button2_type,k_button2_name,k_button2_url,k_button2_url2,k_button3_type,k_button3_name,k_button3_url,k_button3_url2,k_button4_type,k_button4_name,k_button4_url,k_button4_url2,k_button5_type,k_button5_name,k_button5_url,k_button5_url2");
                }
                commonFrontQuery.append(" from ").append(this.sendTableName).append(" where stat='0' and ");
                // The last case needs no break. Its limit clause is added by fetchKakaoData.
                commonFrontQuery.append("request_time < now() and msg_type in (").append(msgTypeStr).append(")");
        }
    }

    /**
     * Returns up to MAX_FETCH_CNT pending rows as FetchKData objects. With imod above 1, only rows
     * whose mseq mod imod equals modarg are read.
     */
    public Vector fetchKakaoData(int imod, int modarg) throws SQLException, UnsupportedEncodingException {
        // Clears the shared buffer so the previous call's statement does not carry over.
        SQLCommand.setLength(0);
        // An imod of 1 means no partitioning: every pending row is eligible, and only the row cap
        // is added where the branch needs one.
        if (imod == 1) {
            switch (this.dbmsType) {
                case 1 :
                    // The rownum cap is ANDed into the where clause. With no order by, which 200
                    // rows come back is up to the database.
                    SQLCommand.append(commonFrontQuery).append(" and rownum <= ".concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 2 :
                    SQLCommand.append(commonFrontQuery).append(" limit ".concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 3 :
                    // Cases 3 and 4 already carry top 200 in commonFrontQuery. Cases 5 and 6 have
                    // no SQL cap, so the loop's break is what stops them at 200 rows.
                    SQLCommand.append(commonFrontQuery);
                    break;
                case 4 :
                    SQLCommand.append(commonFrontQuery);
                    break;
                case 5 :
                    SQLCommand.append(commonFrontQuery);
                    break;
                case 6 :
                    SQLCommand.append(commonFrontQuery);
                    break;
                case 7 :
                    SQLCommand.append(commonFrontQuery).append(" and rownum <= ".concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 8 :
                    SQLCommand.append(commonFrontQuery).append(" limit ".concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
            }
        } else {
            // Partitioned read. For example, imod 4 and modarg 2 on case 1 append " and
            // mod(mseq,4)=2 and rownum <= 200", so only rows whose mseq is 2, 6, 10 and so on are
            // selected.
            switch (this.dbmsType) {
                case 1 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)).concat(" and rownum <= ").concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 2 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)).concat(" limit ").concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 3 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and ").append(modFunc).append("(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)));
                    break;
                case 4 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)));
                    break;
                case 5 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)));
                    break;
                case 6 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)));
                    break;
                case 7 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)).concat(" and rownum <= ").concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
                case 8 :
                    SQLCommand.append(commonFrontQuery)
                            .append(" and mod(mseq,".concat(String.valueOf(imod)).concat(")=").concat(String.valueOf(modarg)).concat(" limit ").concat(String.valueOf(MAX_FETCH_CNT)));
                    break;
            }
        }

        Statement stmt = null;
        ResultSet rs = null;
        int i = 0;
        // Initial capacity MAX_FETCH_CNT with a growth step of 1; the loop never adds more than
        // MAX_FETCH_CNT rows.
        Vector fetchRows = new Vector(MAX_FETCH_CNT, 1);

        try {
            stmt = dbCon.createStatement();
            rs = stmt.executeQuery(SQLCommand.toString());

            FetchKData fetchData;
            String tmpDate = null;
            while(rs.next()) {
                fetchData = new FetchKData();
                try {
                    // getString returns null for a SQL NULL, so trim() throws NullPointerException
                    // and the catch supplies the default. The trimmed columns in this loop follow
                    // that pattern; here a NULL dkey becomes "0".
                    fetchData.dkey = rs.getString("dkey").trim();
                }
                catch (NullPointerException e) { // Dkey 가 Null 이면 
                    fetchData.dkey = "0";
                }
                try {
                    fetchData.mseq = rs.getString("mseq");
                }
                catch (NullPointerException e) {
                    fetchData.mseq = new String("");
                }
                try {
                    fetchData.subid = rs.getString("subid");
                }
                catch (NullPointerException e) {
                    fetchData.subid = new String("");
                }
                try {
                    fetchData.cidnum = rs.getString("cidnum");
                }
                catch (NullPointerException e) {
                    fetchData.cidnum = new String("");
                }
                try {
                    fetchData.dcnt = rs.getInt("dcnt");
                }
                catch (NullPointerException e) {
                    fetchData.dcnt = 0;
                }
                try {
                    fetchData.filecnt = rs.getInt("filecnt");
                }
                catch (NullPointerException e) {
                    fetchData.filecnt = 0;
                }

                try {
                    // The value is trimmed, then hyphens, commas, parentheses and spaces are
                    // removed: "(02) 555-0100" becomes "025550100". callback gets the same
                    // cleanup.
                    fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]", "");
                }
                catch (NullPointerException e) {
                    fetchData.dstaddr = "";
                }

                try {
                    fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]", "");
                }
                catch (NullPointerException e) {
                    fetchData.callback = "";
                }

                try {
                    // Any failure here, including a NULL column, logs the mseq and substitutes a
                    // fixed fallback string, so one bad timestamp does not end the fetch.
                    tmpDate = rs.getString("request_time").trim();
                } catch(Exception e) {
                    mLog.put("Invalied request_time!, mseq[" + fetchData.mseq + "]");
                    tmpDate = new String("2000-01-01 01:01:01");
                }
                // convertStrDate's output is trimmed and then cut to at most 14 characters, the
                // yyyymmddhhmmss length that the SQL formats produce.
                fetchData.request_time =  MsgUtil.convertStrDate(tmpDate).trim();
                if (fetchData.request_time.length() > 14) fetchData.request_time = fetchData.request_time.substring(0, 14);

                try {
                    fetchData.k_next_type = rs.getString("k_next_type").trim();
                }
                catch (NullPointerException e) {
                    fetchData.k_next_type = "";
                }

                // The subject is always trimmed (forceTrim is true). The text is trimmed only when
                // the config's isTrimMessage is set.
                fetchData.subject = getStringForCharset(rs, "subject", this.charSet, true);
                fetchData.text = getStringForCharset(rs, "text", this.charSet, false);
                // text2 is read only when k_next_type is 7, 8 or 9. For any other value the field
                // keeps whatever FetchKData starts with.
                if ("7".equals(fetchData.k_next_type) || "8".equals(fetchData.k_next_type) || "9".equals(fetchData.k_next_type))
                    fetchData.text2 = getStringForCharset(rs, "text2", this.charSet, false);
                // These three columns have no NULL fallback. A NULL makes trim throw, the outer
                // handler logs the SQL and rethrows, and the rows already collected are lost with
                // the failed call.
                fetchData.msg_type = rs.getString("msg_type").trim();
                fetchData.send_type = rs.getString("send_type").trim();
                fetchData.text_type = rs.getString("text_type").trim();
                try {
                    // expiretime and k_expiretime fall back to a single space, not an empty string
                    // like the other columns.
                    fetchData.expiretime = rs.getString("expiretime").trim();
                }
                catch (NullPointerException e) {
                    fetchData.expiretime = " ";
                }

                try {
                    fetchData.sender_key = rs.getString("sender_key").trim();
                }
                catch (NullPointerException e) {
                    fetchData.sender_key = "";
                }
                try {
                    fetchData.k_template_code = rs.getString("k_template_code").trim();
                }
                catch (NullPointerException e) {
                    fetchData.k_template_code = "";
                }
                try {
                    fetchData.k_expiretime = rs.getString("k_expiretime").trim();
                }
                catch (NullPointerException e) {
                    fetchData.k_expiretime = " ";
                }
                // Name and type columns go through the JSON variant and come back null when NULL.
                // URL columns come back as an empty string.
                if (this.configVar.hasVersionCompatibility()) {
                    fetchData.k_button_name = getStringForCharsetForJson(rs, "k_button_name", this.charSet, true);
                    fetchData.k_button_url = getStringForCharset(rs, "k_button_url", this.charSet, true);
                    fetchData.k_button_url2 = getStringForCharset(rs, "k_button_url2", this.charSet, true);
                    fetchData.k_button_type = getStringForCharsetForJson(rs, "k_button_type", this.charSet, true);
                    fetchData.k_button2_type = getStringForCharsetForJson(rs, "k_button2_type", this.charSet, true);
                    fetchData.k_button2_name = getStringForCharsetForJson(rs, "k_button2_name", this.charSet, true);
                    fetchData.k_button2_url = getStringForCharset(rs, "k_button2_url", this.charSet, true);
                    fetchData.k_button2_url2 = getStringForCharset(rs, "k_button2_url2", this.charSet, true);
                    fetchData.k_button3_type = getStringForCharsetForJson(rs, "k_button3_type", this.charSet, true);
                    fetchData.k_button3_name = getStringForCharsetForJson(rs, "k_button3_name", this.charSet, true);
                    fetchData.k_button3_url = getStringForCharset(rs, "k_button3_url", this.charSet, true);
                    fetchData.k_button3_url2 = getStringForCharset(rs, "k_button3_url2", this.charSet, true);
                    fetchData.k_button4_type = getStringForCharsetForJson(rs, "k_button4_type", this.charSet, true);
                    fetchData.k_button4_name = getStringForCharsetForJson(rs, "k_button4_name", this.charSet, true);
                    fetchData.k_button4_url = getStringForCharset(rs, "k_button4_url", this.charSet, true);
                    fetchData.k_button4_url2 = getStringForCharset(rs, "k_button4_url2", this.charSet, true);
                    fetchData.k_button5_type = getStringForCharsetForJson(rs, "k_button5_type", this.charSet, true);
                    fetchData.k_button5_name = getStringForCharsetForJson(rs, "k_button5_name", this.charSet, true);
                    fetchData.k_button5_url = getStringForCharset(rs, "k_button5_url", this.charSet, true);
                    fetchData.k_button5_url2 = getStringForCharset(rs, "k_button5_url2", this.charSet, true);
                    fetchData.k_img_link_url = getStringForCharset(rs, "k_img_link_url", this.charSet, true);
                }
                // k_attach and k_attach2 are selected in every branch, so they are read whatever
                // the compatibility flag is. A NULL yields null.
                fetchData.k_attach = getStringForCharsetForJson(rs, "k_attach", this.charSet, true);
                fetchData.k_attach2 = getStringForCharsetForJson(rs, "k_attach2", this.charSet, true);
                try {
                    fetchData.k_at_send_type = rs.getString("k_at_send_type").trim();
                }
                catch (NullPointerException e) {
                    fetchData.k_at_send_type = "";
                }
                try {
                    fetchData.k_ad_flag = rs.getString("k_ad_flag").trim();
                }
                catch (NullPointerException e) {
                    fetchData.k_ad_flag = "";
                }

                try {
                    fetchData.fileloc1 = rs.getString("fileloc1");
                }
                catch (NullPointerException e) {
                    fetchData.fileloc1 = " ";
                }

                fetchRows.add(fetchData);

                // A per-row dump to the log, only when isLogCheck is set.
                if (this.configVar.isLogCheck) this.showFetchData(fetchData);
                // Post-increment: the check sees 0 on the first row, so with MAX_FETCH_CNT 200 the
                // loop breaks right after the 200th row is added. This is the only cap for
                // branches 5 and 6.
                if (i++ >= MAX_FETCH_CNT-1) break;
            }

            // Closed on the success path. The finally block closes stmt again, which JDBC treats
            // as having no effect on an already closed statement.
            rs.close();
            stmt.close();

            return fetchRows;
        } catch(SQLException e) {
            // SQL errors, and NullPointerExceptions from columns without a fallback, both log the
            // full statement before being rethrown to the caller.
            mLog.put(SQLCommand.toString());
            throw e;
        } catch (NullPointerException e) {
            mLog.put(SQLCommand.toString());
            throw e;
        } finally {
            // Closing the statement also closes its ResultSet under JDBC, which covers the failure
            // paths where rs.close was skipped.
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
    }

    private String getStringForCharset(ResultSet rs, String recordValue, String characterSet, boolean forceTrim) throws SQLException, UnsupportedEncodingException {
        // Returns an empty string for a NULL column.
        return _getStringForCharset(rs, recordValue, characterSet, forceTrim, false);
    }

    private String getStringForCharsetForJson(ResultSet rs, String recordValue, String characterSet, boolean forceTrim) throws SQLException, UnsupportedEncodingException {
        // Returns null for a NULL column, so callers can tell an absent value from an empty one.
        return _getStringForCharset(rs, recordValue, characterSet, forceTrim, true);
    }
    /**
     * Decodes one column according to characterSet, compared case-insensitively. "system" decodes
     * the raw bytes with the platform default charset, and "euckr" or "euc-kr" decodes them as
     * EUC-KR. "US7ASCII" takes the driver's string, turns each char back into one byte through
     * ISO-8859-1 and decodes those bytes as MS949. Any other value uses getString unchanged.
     * Trimming happens when forceTrim or isTrimMessage is true.
     */
    private String _getStringForCharset(ResultSet rs, String recordValue, String characterSet, boolean forceTrim, boolean isJson) throws SQLException, UnsupportedEncodingException {
        String   result = null;
        // The value returned for a SQL NULL: null for the JSON variant, an empty string otherwise.
        String   nullStr  = isJson ? null : "";
        
        try {
            if (characterSet.equalsIgnoreCase("system") || characterSet.equalsIgnoreCase("euckr") || characterSet.equalsIgnoreCase("euc-kr")) {
                // Reading raw bytes bypasses the driver's own decoding, so the charset chosen
                // below does all the work.
                byte[] bt = rs.getBytes(recordValue);
                if (forceTrim || this.configVar.isTrimMessage())
                    if (characterSet.equalsIgnoreCase("system"))
                        result = (bt == null) ? nullStr : new String(bt).trim();
                    else result = (bt == null) ? nullStr : new String(bt, "euc-kr").trim();
                else
                    if (characterSet.equalsIgnoreCase("system"))
                        result = (bt == null) ? nullStr : new String(bt);
                    else result = (bt == null) ? nullStr : new String(bt, "euc-kr");
            }
            else if (characterSet.equalsIgnoreCase("US7ASCII")) {
                String strVal = rs.getString(recordValue);
                if (forceTrim || this.configVar.isTrimMessage())
                    result = (strVal == null) ? nullStr : new String(strVal.trim().getBytes("ISO8859_1"), "MS949");
                else
                    result = (strVal == null) ? nullStr : new String(strVal.getBytes("ISO8859_1"), "MS949");
            }
            else {
                String strVal = rs.getString(recordValue);
                if (forceTrim || this.configVar.isTrimMessage())
                    result = (strVal == null) ? nullStr : strVal.trim();
                else
                    result = (strVal == null) ? nullStr : strVal;
            }
        } catch(UnsupportedEncodingException e) {
            // An unknown charset name is logged with the column and rethrown. fetchKakaoData does
            // not catch this exception, so it ends the whole fetch.
            mLog.put("UnsupportedEncodingException - when getting ["+recordValue+"]. character set: "+ characterSet);
            throw e;
        }
        catch (NullPointerException e) {
            // A NullPointerException here, for example from a null characterSet on the first
            // equalsIgnoreCase, yields the NULL value instead of an error.
            result = nullStr;
        }

        return result;
    }

    /**
     * Counts every row for dKey in the dongbo table, whatever its stat. SQL errors are printed to
     * stdout and logged, not thrown, and they return -1.
     */
    public int getDongboCount(String dKey) {
        String SQLCommand = null;
        PreparedStatement stmt  = null;
        ResultSet     rs    = null;
        int       dongboCount = -1;

        SQLCommand = "select count(*) dcnt from " + this.dongboTableName + " where dkey=?";
        try {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, dKey);
            rs = stmt.executeQuery();
            // count(*) without group by yields exactly one row, so on success the result is 0 or
            // more.
            if (rs.next()) dongboCount = rs.getInt("dcnt");

            return dongboCount;
        } catch(SQLException e) {
            System.out.println("Error Code - " + e.getErrorCode());
            System.out.println(SQLCommand);
            this.mLog.put("Error Code - " + e.getErrorCode());
            this.mLog.put(SQLCommand);

            return -1;
        } finally {
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
    }

    /**
     * Returns only stat '0' addresses for dKey, at most MAX_PHONE_LIST of them. With no order by,
     * which ones come first is up to the database. Values are returned as the driver gives them,
     * without the trimming or separator removal that fetchKakaoData applies to dstaddr. SQL errors
     * print the statement and are rethrown.
     */
    public Vector getPhoneList(String dKey) throws SQLException {
        String SQLCommand = new String();

        SQLCommand = "select dstaddr from " + this.dongboTableName + " where dkey=? and stat='0'";
        PreparedStatement stmt  = null;
        ResultSet     rs    = null;
        Vector    phoneList = new Vector(MAX_PHONE_LIST, 1);

        try {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, dKey);
            rs = stmt.executeQuery();

            int getCnt = 0;
            while(rs.next()) {
                phoneList.add(rs.getString("dstaddr"));

                // Pre-increment: the 100th row makes getCnt 100 and stops the loop, so at most 100
                // addresses are returned.
                if (++getCnt >= MAX_PHONE_LIST) break;
            }
            stmt.close();
            rs.close();

            return phoneList;
        }
        catch(SQLException e) {
            System.out.println(SQLCommand);
            throw e;
        } finally {
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
    }


    /**
     * Sets stat '2' on each listed address for dKey, one statement per address. An empty list
     * returns 0 without running any statement. On the first SQL error it logs and returns -1, and
     * updates already run for earlier addresses are not undone here. Each element is converted
     * with toString, so a null element throws NullPointerException out of the method.
     */
    public int updateSendDongbo(String dKey, Vector phoneList) {
        String SQLCommand = new String();
        int    phoneCnt   = phoneList.size();
        PreparedStatement stmt = null;

        for (int i=0; i<phoneCnt; i++) {
            // The SQL text is the same on every pass; only the two bound values change.
            SQLCommand = "update " + this.dongboTableName + " set stat='2' where dkey=? and dstaddr=?";
            String dstaddr = phoneList.get(i).toString();
            try {
                stmt = dbCon.prepareStatement(SQLCommand);
                stmt.setString(1, dKey);
                stmt.setString(2, dstaddr);
                stmt.executeUpdate();
                stmt.close();
            } catch(SQLException e) {
                e.printStackTrace();
                System.out.println("Error Code - " + e.getErrorCode());
                System.out.println(SQLCommand);
                mLog.put("Error Code - " + e.getErrorCode());
                mLog.put(SQLCommand);

                return -1;
            } finally {
                if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
            }
        }

        return 0;
    }

    /**
     * Sets stat '2' on the send-table row whose mseq equals msgKey. Returns 0 on success and -1 on
     * any exception, which is printed and logged instead of thrown. The update count is not
     * checked, so 0 is returned even when no row matches.
     */
    public int updateSendDongboEnd(String msgKey, String dKey) {
        String SQLCommand = null;

        SQLCommand = "update " + this.sendTableName + " set stat='2' where mseq=?";
        PreparedStatement stmt = null;

        try {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, msgKey);
            stmt.executeUpdate();
            stmt.close();

            return 0;
        }
        catch(SQLException e) {
            System.out.println("Error Code - " + e.getErrorCode());
            System.out.println(SQLCommand);
            mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
            mLog.put(SQLCommand);

            return -1;
        }
        catch(Exception e) {
            e.printStackTrace();
            mLog.put(SQLCommand);
            return -1;
        } finally {
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
    }

    /**
     * Returns 0 without touching the database when kakaofu.fileCnt is 0. Otherwise it writes
     * kakaofu.fileSize into filesize1 of the row whose mseq is msgKey; fileSize is placed in the
     * SQL text while msgKey is bound. Errors return -1 after being printed and logged.
     */
    public int updateKakaoImgFileInfo(String msgKey, KakaoFileUtil kakaofu) {
        if (kakaofu.fileCnt == 0) return 0; // 파일 첨부가 없는 경우

        String SQLCommand = "update " + this.sendTableName + " "
                + "set "
                + "filesize1=" + kakaofu.fileSize
                + " where mseq=?";
        PreparedStatement stmt = null;

        try {
            stmt = dbCon.prepareStatement(SQLCommand);
            stmt.setString(1, msgKey);
            stmt.executeUpdate();
            stmt.close();

            return 0;
        }
        catch(SQLException e) {
            System.out.println("Error Code - " + e.getErrorCode());
            System.out.println(SQLCommand);
            mLog.put("Kakao file update Error Code - " + e.getErrorCode());
            e.printStackTrace();
            mLog.put(SQLCommand);

            return -1;
        }
        catch(Exception e) {
            e.printStackTrace();
            mLog.put(SQLCommand);
            return -1;
        } finally {
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
    }

    /**
     * Builds one multi-line log entry with a "field=>value" line for each listed field. text2,
     * k_at_send_type, k_ad_flag, the file columns and every button field except k_img_link_url are
     * left out.
     */
    private void showFetchData(FetchKData fetchData) {
        if (fetchData == null) {
            mLog.put("fetchData is null !!");
        }
        else {
            String gbn2 = "\n";
            String gbn  = "=>";
            // The buffer starts with a newline, so every field, the first one included, sits on
            // its own line.
            StringBuffer logStr = new StringBuffer(gbn2);
            logStr.append("fetchData.dkey").append(gbn).append(fetchData.dkey).append(gbn2);
            logStr.append("fetchData.mseq").append(gbn).append(fetchData.mseq).append(gbn2);
            logStr.append("fetchData.subid").append(gbn).append(fetchData.subid).append(gbn2);
            logStr.append("fetchData.cidnum").append(gbn).append(fetchData.cidnum).append(gbn2);
            logStr.append("fetchData.dcnt").append(gbn).append(fetchData.dcnt).append(gbn2);
            logStr.append("fetchData.dstaddr").append(gbn).append(fetchData.dstaddr).append(gbn2);
            logStr.append("fetchData.callback").append(gbn).append(fetchData.callback).append(gbn2);
            logStr.append("fetchData.request_time").append(gbn).append(fetchData.request_time).append(gbn2);
            logStr.append("fetchData.subject").append(gbn).append(fetchData.subject).append(gbn2);
            logStr.append("fetchData.text").append(gbn).append(fetchData.text).append(gbn2);
            logStr.append("fetchData.msg_type").append(gbn).append(fetchData.msg_type).append(gbn2);
            logStr.append("fetchData.send_type").append(gbn).append(fetchData.send_type).append(gbn2);
            logStr.append("fetchData.text_type").append(gbn).append(fetchData.text_type).append(gbn2);
            logStr.append("fetchData.expiretime").append(gbn).append(fetchData.expiretime).append(gbn2);
            logStr.append("fetchData.sender_key").append(gbn).append(fetchData.sender_key).append(gbn2);
            logStr.append("fetchData.k_template_code").append(gbn).append(fetchData.k_template_code).append(gbn2);
            logStr.append("fetchData.k_expiretime").append(gbn).append(fetchData.k_expiretime).append(gbn2);
            logStr.append("fetchData.k_img_link_url").append(gbn).append(fetchData.k_img_link_url).append(gbn2);
            logStr.append("fetchData.k_next_type").append(gbn).append(fetchData.k_next_type).append(gbn2);
            logStr.append("fetchData.k_attach").append(gbn).append(fetchData.k_attach).append(gbn2);
            logStr.append("fetchData.k_attach2").append(gbn).append(fetchData.k_attach2).append(gbn2);

            mLog.put(logStr.toString());
        }
    }
}
