/*
 * Writes MO SMS and MMS messages as rows in a queue table, for several database kinds chosen by
 * the inherited dbmsType. Each insert method builds an INSERT from the table name set by
 * setMOTableName and a dialect-specific current-time expression. A helper binds the plain fields
 * and leaves the text-like columns to be bound as character streams, and the statement runs on the
 * shared dbCon connection. When the insert fails with one of the handled error codes, the method
 * creates the queue table through createTable("mo") and, where the dialect needs it, the
 * MO_QUEUE_SEQ sequence, then prepares and runs the same statement once more. Both public methods
 * return 0 on success and -1 on failure, logging details to mLog.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.SMSMODeliver;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Declares no fields of its own and uses the inherited dbCon, dbmsType, moConfigVar, MOTableName
 * and mLog, so setMOTableName must run before MOTableName is read; both insert methods call it
 * before building SQL.
 */
public class MODbms extends CommonDbms {

    public MODbms(String prjHome, int nLogger) {
        super(prjHome, nLogger);
    }

    /**
     * Creates MO_QUEUE_SEQ in the PostgreSQL schema. Returns 0 on success, or -1 when
     * there is no connection or the statement fails.
     */
    private int createPostgresMOSequence() {
        // Without a connection there is nothing to run, so -1 is returned before any SQL is built.
        if (dbCon == null) return -1;
        String sql = null;
        Statement stmt = null;

        // The sequence is qualified with the configured schema; it counts from 1 to 999999999 and,
        // because of cycle, the value after 999999999 is 1 again, with 20 values cached at a time.
        sql = "create sequence " + moConfigVar.schemaName + ".MO_QUEUE_SEQ increment 1 start 1 maxvalue 999999999 minvalue 1 cycle cache 20";
        try {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(sql);
            // JDBC makes closing an already closed Statement a no-op, so the second close in
            // finally does nothing on the success path.
            stmt.close();
        } catch (SQLException ex) {
            mLog.put(sql);
            // The SQLState is logged here, whereas the Oracle variant logs the vendor error code.
            mLog.put("Err Code -[" + ex.getSQLState() + "]");
            mLog.put(ex.getMessage());
            return -1;
        } catch (NullPointerException npex) {
            mLog.put(npex);
            return -1;
        } catch (Exception ex) {
            mLog.put(ex);
            return -1;
        } finally {
            // Runs on every path; when createStatement itself threw, stmt is still null and
            // nothing is closed.
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
        return 0;
    }

    /**
     * Creates MO_QUEUE_SEQ, which the Oracle and Tibero inserts read as mo_queue_seq.nextval.
     */
    private int createOracleMOSequence() {
        if (dbCon == null) return -1;
        String sql = null;
        Statement stmt = null;

        // Unlike the PostgreSQL form the name is unqualified, so the sequence is created in the
        // connection's current schema, where the inserts' unqualified mo_queue_seq.nextval
        // resolves. With MAXVALUE 9999999999 and CYCLE, 9999999999 is followed by 1.
        sql = "CREATE SEQUENCE MO_QUEUE_SEQ " +
                "INCREMENT BY 1 START WITH 1 " +
                "MAXVALUE 9999999999 MINVALUE 1 CYCLE CACHE 20 NOORDER";
        try {
            stmt = dbCon.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (SQLException ex) {
            mLog.put(sql);
            mLog.put("Err Code -[" + ex.getErrorCode() + "]");
            mLog.put(ex.getMessage());
            return -1;
        } catch (NullPointerException npex) {
            mLog.put(npex);
            return -1;
        } catch (Exception ex) {
            mLog.put(ex);
            return -1;
        } finally {
            if (stmt != null) try { stmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
        return 0;
    }

    /**
     * Fills placeholders 1-4 and 6 of the SMS insert (serverkey, oaaddr, daaddr, callback,
     * telecom); placeholder 5 is left for the message text, which the caller binds as a character
     * stream after optional charset conversion. Each value passes through String.valueOf, so
     * non-string fields are bound as their string form.
     */
    private static void bindSMSMOFields(PreparedStatement pstmt, SMSMODeliver moDev) throws SQLException {
        pstmt.setString(1, String.valueOf(moDev.sn));
        pstmt.setString(2, String.valueOf(moDev.oaaddr));
        pstmt.setString(3, String.valueOf(moDev.daaddr));
        pstmt.setString(4, String.valueOf(moDev.callback));
        pstmt.setString(6, String.valueOf(moDev.telcoinfo));
    }

    /**
     * Fills every placeholder of the MMS insert except 2 (subject) and 6 (text): 1 serverkey, 3-5
     * oaaddr, daaddr and callback, 7 telecom, 8 filecnt and 9-18 fileloc1 to fileloc10, so all 18
     * are set once the caller binds the two streams.
     */
    private static void bindMMSMOFields(PreparedStatement pstmt, MMSMODeliver moDev) throws SQLException {
        pstmt.setString(1, String.valueOf(moDev.sn));
        pstmt.setString(3, String.valueOf(moDev.oaaddr));
        pstmt.setString(4, String.valueOf(moDev.daaddr));
        pstmt.setString(5, String.valueOf(moDev.callback));
        pstmt.setString(7, String.valueOf(moDev.telcoinfo));
        pstmt.setString(8, String.valueOf(moDev.filecnt));
        pstmt.setString(9, String.valueOf(moDev.fileloc1));
        pstmt.setString(10, String.valueOf(moDev.fileloc2));
        pstmt.setString(11, String.valueOf(moDev.fileloc3));
        pstmt.setString(12, String.valueOf(moDev.fileloc4));
        pstmt.setString(13, String.valueOf(moDev.fileloc5));
        pstmt.setString(14, String.valueOf(moDev.fileloc6));
        pstmt.setString(15, String.valueOf(moDev.fileloc7));
        pstmt.setString(16, String.valueOf(moDev.fileloc8));
        pstmt.setString(17, String.valueOf(moDev.fileloc9));
        pstmt.setString(18, String.valueOf(moDev.fileloc10));
    }

    /**
     * Inserts one SMS MO row with type '1' and stat '0'.
     */
    public int insertSMSMODeliver(SMSMODeliver moDev) {
        // Returns 0 when the row is written, either directly or on the single retry after creating
        // the table or sequence, and -1 otherwise.
        String sql;
        String nowFunc = null;
        // The insert_time expression is pasted into the SQL text, so the database evaluates it
        // when the row is inserted; dbmsType values outside 1-8 fall back to sysdate.
        switch (dbmsType) {
            case 1:
                nowFunc = "sysdate";
                break;
            case 2:
                nowFunc = "sysdate()";
                break;
            case 3:
            case 4:
                nowFunc = "getdate()";
                break;
            case 5:
                nowFunc = "current timestamp";
                break;
            case 6:
                nowFunc = "current";
                break;
            case 7:
                nowFunc = "sysdate";
                break;
            case 8:
                nowFunc = "now()";
                break;
            default:
                nowFunc = "sysdate";
                break;
        }
        // Must precede building the SQL, since the format call below reads MOTableName.
        setMOTableName();
        // Only dbmsType 1 and 7 fill mseq from mo_queue_seq.nextval; the other forms leave mseq
        // out of the column list. In both forms the placeholders are 1 serverkey, 2 oaaddr, 3
        // daaddr, 4 callback, 5 text and 6 telecom, with type '1' and stat '0' written as
        // literals.
        if( dbmsType == 1 || dbmsType == 7 )
            sql = Sprintf.printf(
                    "insert into %s" +
                            "(mseq,serverkey,type,oaaddr,daaddr,callback,stat,text,insert_time,telecom) values " +
                            "(mo_queue_seq.nextval,?,'1',?,?,?,'0',?,%s,?)",
                    MOTableName, nowFunc);
        else
            sql = Sprintf.printf(
                    "insert into %s" +
                            "(serverkey,type,oaaddr,daaddr,callback,stat,text,insert_time,telecom) values " +
                            "(?,'1',?,?,?,'0',?,%s,?)",
                    MOTableName, nowFunc);

        PreparedStatement pstmt = null;
        try {
            pstmt = dbCon.prepareStatement(sql);
            bindSMSMOFields(pstmt, moDev);
            // A ksc5601to of "null" in any letter case, or one shorter than two characters, means
            // no conversion; otherwise the text is encoded as KSC5601 bytes and those bytes are
            // decoded with the configured charset. An unknown charset name throws
            // UnsupportedEncodingException, which reaches the generic catch and returns -1.
            if (moConfigVar.ksc5601to.equalsIgnoreCase("null") || moConfigVar.ksc5601to.length() < 2) {
                StringReader sr = new StringReader(moDev.text);
                // The length given is the string's char count, which is exactly what the
                // StringReader will yield.
                pstmt.setCharacterStream(5, sr, moDev.text.length());
            } else {
                String tmp = new String(moDev.text.getBytes("ksc5601"), moConfigVar.ksc5601to);
                StringReader sr = new StringReader(tmp);
                pstmt.setCharacterStream(5, sr, tmp.length());
            }
            pstmt.executeUpdate();
            mLog.put("insert success, gsn[" + moDev.sn + "]");
            pstmt.close();
        } catch (SQLException ex) {
            // bIsTable becomes true only when the needed table or sequence was created; any other
            // error code, or a dbmsType with no case below, leaves it false and ends in the
            // log-and-fail branch.
            int iRet = -1, iErrCode = 0;
            boolean bIsTable = false;
            mLog.put(sql);
            // create the missing table or sequence, then retry the insert
            if (dbmsType == 8) {
                String errState = ex.getSQLState();
                if ("42P01".equals(errState)) {
                    createPostgresMOSequence();
                    iRet = createTable("mo");
                    if (iRet != 0) return -1;
                    else bIsTable = true;
                } else return -1;
            } else {
                // For the other dialects the vendor error code picks the action: each case has one
                // code that triggers createTable("mo") and, for 1 and 7, a second code that
                // creates only the sequence.
                iErrCode = ex.getErrorCode();
                switch (dbmsType) {
                    case 1:
                        if (iErrCode == 942) {
                            iRet = createTable("mo");
                            // The sequence is created only after the table succeeds, and its own
                            // result is ignored; if the sequence is still absent, the retry fails
                            // and the call returns -1.
                            if (iRet == 0) createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else if (iErrCode == 2289) {
                            // Here only the sequence is created, so a failure to create it ends
                            // the call with -1.
                            iRet = createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 6:
                        if (iErrCode == -206) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 7:
                        if (iErrCode == -8033) {
                            iRet = createTable("mo");
                            if (iRet == 0) createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else if (iErrCode == -8034) {
                            iRet = createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 5:
                        if (iErrCode == -204) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 2:
                        if (iErrCode == 1146) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 3:
                    case 4:
                        if (iErrCode == 208) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                }
            }
            // The retry runs once; if it fails, -1 is returned with no further recovery attempt.
            if (bIsTable) {
                try {
                    // The statement prepared for the failed attempt is closed before pstmt is
                    // reassigned, so it is not left open.
                    if (pstmt != null) pstmt.close();
                    // The same SQL string is reused because its text does not change; only the
                    // table or sequence it needs has been added.
                    pstmt = dbCon.prepareStatement(sql);
                    bindSMSMOFields(pstmt, moDev);
                    // The text binding repeats the first attempt's conversion rule, so the retried
                    // row holds the same text the first attempt would have written.
                    if (moConfigVar.ksc5601to.equalsIgnoreCase("null") || moConfigVar.ksc5601to.length() < 2) {
                        StringReader sr = new StringReader(moDev.text);
                        pstmt.setCharacterStream(5, sr, moDev.text.length());
                    } else {
                        String tmp = new String(moDev.text.getBytes("ksc5601"), moConfigVar.ksc5601to);
                        StringReader sr = new StringReader(tmp);
                        pstmt.setCharacterStream(5, sr, tmp.length());
                    }

                    pstmt.executeUpdate();
                    mLog.put("insert success, gsn[" + moDev.sn + "]");
                    pstmt.close();
                } catch (SQLException sqex) {
                    mLog.put(sql);
                    mLog.put("Err Code -[" + sqex.getErrorCode() + "]");
                    mLog.put(sqex.getMessage());
                    return -1;
                } catch (NullPointerException npex) {
                    mLog.put(npex);
                    return -1;
                } catch (Exception ex2) {
                    mLog.put(ex2);
                    return -1;
                }
            } else {
                // Reached when the error was not one of the handled codes; the SQL and exception
                // are logged and the call fails.
                mLog.put(sql);
                mLog.put(ex);
                return -1;
            }
        } catch (Exception oex) {
            mLog.put(sql);
            mLog.put(oex);
            return -1;
        } finally {
            // Closes whichever statement pstmt holds last, including after the early returns
            // inside the catch.
            if (pstmt != null) try { pstmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
        return 0;
    }

    /**
     * Inserts one MMS MO row with stat '0'.
     */
    public int insertMMSMODeliver(MMSMODeliver moDev) {
        String sql;
        String nowFunc = null;
        // Type '3' is the default; it becomes '2' below when filecnt is "0".
        String mType = new String("3");
        switch (dbmsType) {
            case 1:
                nowFunc = "sysdate";
                break;
            case 2:
                nowFunc = "sysdate()";
                break;
            case 3:
            case 4:
                nowFunc = "getdate()";
                break;
            case 5:
                nowFunc = "current timestamp";
                break;
            case 6:
                nowFunc = "current";
                break;
            case 7:
                nowFunc = "sysdate";
                break;
            case 8:
                nowFunc = "now()";
                break;
            default:
                nowFunc = "sysdate";
                break;
        }
        setMOTableName();
        // filecnt is compared as a string, so only "0" selects type '2'; an empty value or "00"
        // keeps type '3'.
        if (moDev.filecnt.equalsIgnoreCase("0")) {
            mType = new String("2");
        }
        // mType and nowFunc are pasted into the SQL as literals. The placeholders are 1 serverkey,
        // 2 subject, 3 oaaddr, 4 daaddr, 5 callback, 6 text, 7 telecom, 8 filecnt and 9-18
        // fileloc1 to fileloc10.
        if (dbmsType == 1 || dbmsType == 7) {
            sql = Sprintf.printf(
                    "insert into %s" +
                            "(mseq,serverkey,type,subject,oaaddr,daaddr,callback,stat,text,insert_time,telecom," +
                            "filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,fileloc6,fileloc7,fileloc8,fileloc9,fileloc10) values " +
                            "(mo_queue_seq.nextval,?,'%s',?,?,?,?,'0',?,%s,?, " +
                            " ?,?,?,?,?,?, ?,?,?,?,?)",
                    MOTableName, mType, nowFunc);
        } else {
            sql = Sprintf.printf(
                    "insert into %s" +
                            "(serverkey,type,subject,oaaddr,daaddr,callback,stat,text,insert_time,telecom, " +
                            "filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,fileloc6,fileloc7,fileloc8,fileloc9,fileloc10) values " +
                            "(?,'%s',?,?,?,?,'0',?,%s,?, " +
                            " ?,?,?,?,?,?, ?,?,?,?,?)",
                    MOTableName, mType, nowFunc);
        }

        PreparedStatement pstmt = null;
        try {
            pstmt = dbCon.prepareStatement(sql);
            bindMMSMOFields(pstmt, moDev);

            String sMstr = null;
            // Text whose length as counted by StringUtils.getByteLength exceeds 4000 is cut with
            // StringUtils.subString(text, 0, 4000); the subject gets no such limit.
            if (StringUtils.getByteLength(moDev.text) > 4000) {
                sMstr = StringUtils.subString(moDev.text, 0, 4000);
            } else {
                sMstr = moDev.text;
            }

            // Same rule as for SMS: a ksc5601to of "null", or one shorter than two characters,
            // binds subject and text unconverted.
            if (moConfigVar.ksc5601to.equalsIgnoreCase("null") || moConfigVar.ksc5601to.length() < 2) {
                StringReader sr = new StringReader(moDev.subject);

                StringReader tr = new StringReader(sMstr);
                pstmt.setCharacterStream(2, sr, moDev.subject.length());
                pstmt.setCharacterStream(6, tr, sMstr.length());

            } else {
                String subTmp = new String(moDev.subject.getBytes("ksc5601"), moConfigVar.ksc5601to);

                String textTmp = new String(sMstr.getBytes("ksc5601"), moConfigVar.ksc5601to);

                // Reinterpreting the KSC5601 bytes in another charset can change the length that
                // getByteLength reports, so the 4000 limit is checked again on the converted text.
                if (StringUtils.getByteLength(textTmp) > 4000) {
                    textTmp = StringUtils.subString(textTmp, 0, 4000);
                }

                StringReader sr = new StringReader(subTmp);
                StringReader tr = new StringReader(textTmp);

                pstmt.setCharacterStream(2, sr, subTmp.length());
                pstmt.setCharacterStream(6, tr, textTmp.length());
            }

            pstmt.executeUpdate();
            mLog.put("insert success, gsn[" + moDev.sn + "]");
            pstmt.close();
        } catch (SQLException ex) {
            // Unlike the SMS path, the error code and message are logged before deciding whether
            // the failure can be recovered; the SQL itself is logged only in the failure branches
            // below.
            mLog.put("Err Code -[" + ex.getErrorCode() + "]");
            mLog.put(ex.getMessage());
            int iRet = -1, iErrCode = 0;
            boolean bIsTable = false;
            // create the missing table or sequence, then retry the insert
            if (dbmsType == 8) {
                String errState = ex.getSQLState();
                if ("42P01".equals(errState)) {
                    createPostgresMOSequence();
                    iRet = createTable("mo");
                    if (iRet != 0) return -1;
                    else bIsTable = true;
                } else return -1;
            } else {
                iErrCode = ex.getErrorCode();
                switch (dbmsType) {
                    case 1:
                        if (iErrCode == 942) {
                            iRet = createTable("mo");
                            if (iRet == 0) createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else if (iErrCode == 2289) {
                            iRet = createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 6:
                        if (iErrCode == -206) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 7:
                        if (iErrCode == -8033) {
                            iRet = createTable("mo");
                            if (iRet == 0) createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else if (iErrCode == -8034) {
                            iRet = createOracleMOSequence();
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;

                    case 5:
                        if (iErrCode == -204) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 2:
                        if (iErrCode == 1146) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                    case 3:
                    case 4:
                        if (iErrCode == 208) {
                            iRet = createTable("mo");
                            if (iRet != 0) return -1;
                            else bIsTable = true;
                        } else return -1;
                        break;
                }
            }
            // The retried statement is prepared again and repeats the binding, the 4000 limit and
            // the conversion of the first attempt.
            if (bIsTable) {
                try {
                    if (pstmt != null) pstmt.close();
                    pstmt = dbCon.prepareStatement(sql);
                    bindMMSMOFields(pstmt, moDev);

                    String sMstr = null;
                    if (StringUtils.getByteLength(moDev.text) > 4000) {
                        sMstr = StringUtils.subString(moDev.text, 0, 4000);
                    } else {
                        sMstr = moDev.text;
                    }

                    if (moConfigVar.ksc5601to.equalsIgnoreCase("null") || moConfigVar.ksc5601to.length() < 2) {
                        StringReader sr = new StringReader(moDev.subject);
                        StringReader tr = new StringReader(sMstr);
                        pstmt.setCharacterStream(2, sr, moDev.subject.length());
                        pstmt.setCharacterStream(6, tr, sMstr.length());
                    } else {
                        String subTmp = new String(moDev.subject.getBytes("ksc5601"), moConfigVar.ksc5601to);

                        String textTmp = new String(sMstr.getBytes("ksc5601"), moConfigVar.ksc5601to);

                        if (StringUtils.getByteLength(textTmp) > 4000) {
                            textTmp = StringUtils.subString(textTmp, 0, 4000);
                        }

                        StringReader sr = new StringReader(subTmp);
                        StringReader tr = new StringReader(textTmp);
                        pstmt.setCharacterStream(2, sr, subTmp.length());
                        pstmt.setCharacterStream(6, tr, textTmp.length());
                    }

                    pstmt.executeUpdate();
                    mLog.put("insert success, gsn[" + moDev.sn + "]");
                    pstmt.close();
                } catch (SQLException sqex) {
                    mLog.put(sql);
                    mLog.put("Err Code -[" + sqex.getErrorCode() + "]");
                    mLog.put(sqex.getMessage());
                    return -1;
                } catch (NullPointerException npex) {
                    mLog.put(npex);
                    return -1;
                } catch (Exception ex2) {
                    mLog.put(ex2);
                    return -1;
                }
            } else {
                // Reached for an unhandled error code or a dbmsType with no case; nothing is
                // created and -1 is returned.
                mLog.put(sql);
                mLog.put(ex);
                return -1;
            }
        } catch (Exception oex) {
            mLog.put(sql);
            mLog.put(oex);
            return -1;
        } finally {
            if (pstmt != null) try { pstmt.close(); } catch(SQLException e) { mLog.put(e.getMessage()); }
        }
        // 0 means the row was written on the first attempt or on the single retry.
        return 0;
    }
}
