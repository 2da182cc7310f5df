/*
 * Receives delivery reports from a gateway socket and records them in a database, sometimes
 * queuing a follow-up SMS or MMS. recvMSGReport first retries the database connection and the
 * socket bind until both succeed, then loops on recvReport: a null report triggers idle-time work,
 * a report of type MSGPACKID.SKAKAOREPORT_ACK goes through fallback routing that reads the stored
 * row and may insert new rows, and any other report is moved and acknowledged. The RepDbms and
 * ReportSocket fields are shared by every step, and most failures close both before returning -1
 * or -2.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.KakaoTableCheck;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.dbms.RepDbms;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.ReportSocket;
import com.client.messaging.lib.net.SocketNullDataException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * If status is REPORT , receive MSG Report
 */

class RepReceiver
{
    /**
     * Shared configuration taken from ReadConfig.getInstance() in the constructor; read for the
     * isLogCheck flag and the isSupportV16 switch.
     */
    private ReadConfig configVar    =   null;
    /**
     * Database helper for every read and write in the loop; connected at the start of
     * recvMSGReport and closed on most error exits.
     */
    private RepDbms rdbms   =   null;
    /**
     * Gateway socket: bound in recvMSGReport, then used to receive reports, send acknowledgements
     * and make the sendLinker call on idle passes.
     */
    private ReportSocket recvsms  =   null;
    private gLogger mLog    =   null;
    /**
     * Logger index given by the caller; it also decides the idle-time DB work, because only the
     * value 1 runs moveEndData and moveTimeoutData.
     */
    private int nLogger ;
    
    /**
     * Only builds the helpers with the same project home and logger index; nothing connects or
     * binds here, so recvMSGReport must be called to start work.
     */
    public RepReceiver(String prjHome, int nLogger)
    {
        configVar   =   ReadConfig.getInstance();
        recvsms     =   new ReportSocket (prjHome, nLogger);
        rdbms       =   new RepDbms (prjHome, nLogger);
        mLog        =   GetLogger.get(nLogger);
        this.nLogger = nLogger;
    }

    /**
     * Loops for as long as things succeed and returns only on failure: -1 after a socket error, a
     * failed table check or an unexpected exception, and -2 when a DB write returns a negative
     * code or a split or dongbo check fails.
     */
    public int recvMSGReport()
    {
        int ret ;
        mLog.put("\n**** AGENT Version: v1.7.0.0 re****\n");
        
        // Retries the DB connection every 3 seconds until connect() returns a non-negative code;
        // there is no retry limit, so this blocks while the DB is down.
        while (true)
        {
            ret = rdbms.connect();
            if(ret >= 0) break;
            else
            {
                System.out.println("recvMSGReport failed to connect dbms..");
                mLog.put("recvMSGReport failed to connect dbms..");
                MsgUtil.sleep(3);
            }
        }
        
        System.out.println("recvMSGReport() connnect dbms success..");
        mLog.put("recvMSGReport() connnect dbms success..");
        
        // Traces charset handling of a fixed Hangul sample only when log checking is enabled.
        if (configVar.isLogCheck)
        {
        	StringUtils.traceCharSet("가나다");
        }

        // create TABLE for Kakao option
        /**
         *  메신저 미지원 시 테이블 체크 skip.
         */
        if (configVar.isSupportV16())
        {
            // The table check runs only when isSupportV16 is set; a -1 from KakaoTableCheck.check
            // ends the method before the socket is bound.
            System.out.println("dbg:: *** RepReceiver tableCheck ***");
        	ret  = KakaoTableCheck.check(rdbms, mLog, configVar);
	        if (ret == -1) return -1;
        }
        
        // Only a bind return code of 100 counts as success; any other code closes the socket and
        // retries after 5 seconds, with no limit.
        while (true)
        {
            ret = recvsms.bind();
            
            if (ret == 100) break;
            
            System.out.println ("recvSMGReport() Bind failed to MSG G/W, errcode["+ret+"]");
            mLog.put("recvSMGReport() Bind failed to MSG G/W, errcode["+ret+"]");
            recvsms.sClose();
            MsgUtil.sleep(5);
        }	
        
        System.out.println("recvMSGReport() Bind success...");
        mLog.put("recvMSGReport() Bind success...");
        
        // Declared outside the loop and reassigned by recvReport on every pass.
        MsgReport msgResult = null;
        while (true)
        {
            try
            {
                // A null result is handled below as an idle pass. SocketNullDataException,
                // IOException and any other exception each log the message, close both
                // connections, sleep 3 seconds and return -1.
                msgResult = recvsms.recvReport ();
            } 
            catch (SocketNullDataException e) 
            {
                mLog.put("receive report null data Error!"); mLog.put(e.getMessage());
                rdbms.close();  recvsms.sClose();
                
                MsgUtil.sleep (3);
                return -1;
            } 
            catch (IOException e) 
            {
                mLog.put("receive report Error!");	mLog.put(e.getMessage());
                rdbms.close();  recvsms.sClose();
                
                MsgUtil.sleep (3);
                return -1;
            } catch (Exception e) {
                mLog.put("receive report Error!");  mLog.put(e.getMessage());
                rdbms.close();  recvsms.sClose();
                
                MsgUtil.sleep (3);
                return -1;
            }

            // Idle pass: send a link message on the socket, then do DB housekeeping. The instance
            // with nLogger 1 calls moveEndData, then moveTimeoutData with 1, 2 and 3 in that
            // order, pausing 1 second after the first; any negative code returns -1. Other
            // instances call rdbms.sendLinker instead.
            if (msgResult == null)
            {
                try 
                {
                    recvsms.sendLinker("rep");  
                    if(nLogger == 1)
                    {
	                    ret = rdbms.moveEndData();
	                    
	                    if(ret < 0) {  rdbms.close(); recvsms.sClose(); return -1; }
	                    
	                    ret = rdbms.moveTimeoutData(1);
	                    
	                    if( ret < 0 )	{ rdbms.close(); recvsms.sClose(); return -1; }
	                    MsgUtil.sleep(1);
	                    
	                    ret = rdbms.moveTimeoutData(2);
	                    if( ret < 0 )	{ rdbms.close(); recvsms.sClose(); return -1; }
	                    
	                    ret = rdbms.moveTimeoutData(3);
	                    if( ret < 0 )	{ rdbms.close(); recvsms.sClose(); return -1; }
                    }
                    else
                    {
                        rdbms.sendLinker();
                    }
                    // One-second pause before the next receive so idle passes don't spin.
                    MsgUtil.sleep (1);
                } 
                catch (Exception e) 
                {
                    mLog.put("receive report DB Error! (at timeout)");
                    mLog.put(e.getMessage());
                    rdbms.close();  recvsms.sClose();
                    
                    MsgUtil.sleep (3);
                    return -1;
                }
            } // end of timeout handler
            else
            {	/* check kakaoOk */
            	// Fallback routing applies only to SKAKAOREPORT_ACK headers whose result is longer
            	// than 3 characters; a 3-character result, for example, takes the plain
            	// move-and-ack routine below.
            	if (MSGPACKID.SKAKAOREPORT_ACK.equals(msgResult.headerMsgType) && !isEmpty(msgResult.result) && (msgResult.result).length() > 3  )
            	{
            		/* kakao routing 처리 */
            		
            		String numSN;
            		
            		try
            		{
                        // sn 의 첫 글자 'D'(동보) / 'S'(원본) 를 떼어내 숫자 시퀀스만 남긴다.
                        final String head = msgResult.sn.substring(0, 1);
                        String temp;
                        // An sn starting with D or S loses its first character. Any other sn is
                        // kept whole when Integer.parseInt accepts it and otherwise also loses its
                        // first character: "12345" stays "12345", "X12345" becomes "12345". An
                        // empty sn throws in substring above and reaches the generic handler,
                        // which returns -1.
                        if (head.charAt(0) != 'D' && head.charAt(0) != 'S')
                        {
                            temp = msgResult.sn;
                            boolean success = false;
                            try
                            {
                                Integer.parseInt(temp);
                                success = true;
                            } 
                            catch (NumberFormatException e)
                            {
                                // The stack trace is printed, but the failure only leads to the
                                // strip below.
                                e.printStackTrace();
                            }
                            if (!success)
                            {
                                temp = msgResult.sn.substring(1,
                                        msgResult.sn.length());
                            }
                        } 
                        else
                        {
                            temp = msgResult.sn.substring(1,
                                    msgResult.sn.length());
                        }                        
                        
                        numSN = temp;
            			
                        // ackShot records whether the D path already sent the acknowledgement, so
                        // the finally block does not send a second one. Because it is a finally
                        // block, it also runs on each continue inside this try.
                        boolean ackShot = false;
                        FetchKData kdata = null;
                        int kakaoNextType  =   0;
                        try
                        {
                            // initQuery must run before fetchKakaoData, which reads the stored row
                            // for numSN. A null row leaves nothing to update, so the loop moves on
                            // and the finally block still acknowledges the report.
                            rdbms.initQuery(numSN);
                            
                            kdata = rdbms.fetchKakaoData();
                            
                            if (kdata == null)
                            {
                                System.out.println ("# WARN: Can't acquire kakao original row!");
                                mLog.put("# WARN: Can't acquire kakao original row!");
                                continue;       // 원본 record가 없다면 DB 처리 할 게 없으므로 넘어간다.
                            }
                            
                            // The local parseInt turns an unparsable k_next_type into 0. Values 4
                            // to 9 go on to the resend logic; 0 and every other value are moved
                            // like a plain report with moveREPResult, and an error is logged for
                            // non-zero values. Example: "3" logs an error and is moved, while
                            // "abc" becomes 0 and is moved silently.
                            kakaoNextType  =   parseInt(kdata.k_next_type);
                            if( (kakaoNextType != 4) && (kakaoNextType != 5)
                                    && (kakaoNextType != 6)
                                    && (kakaoNextType != 7)
                                    && (kakaoNextType != 8)
                                    && (kakaoNextType != 9)
                                    )       // Not SMS or MMS (other)
                            {
                                if(kakaoNextType != 0)
                                {
                                    System.out.println ("# ERROR: unexpected k_next_type!!! "+kdata.k_next_type);
                                    mLog.put("# ERROR: unexpected k_next_type!!! "+kdata.k_next_type);
                                }

                                /***** move report *****/
                                ret = rdbms.moveREPResult (msgResult);

                                // A negative move code ends the method with -2; otherwise continue
                                // skips any resend and the finally block sends the ack.
                                if( ret < 0 )
                                {   
                                    rdbms.close(); recvsms.sClose();
                                    MsgUtil.sleep (3);
                                    return -2;
                                }
                                continue;
                            }
                            
                            // Duplicate check before writing. An S report checks the original row
                            // by numSN alone, and a positive count means it was already updated,
                            // so only the ack from finally is sent. An sn with neither prefix
                            // skips both checks and goes straight to the resend.
                            if (head.charAt(0) == 'S')
                            {
                                if (rdbms.isAlreadyResultCodeUpdated(numSN, null, false) > 0)
                                {
                                    mLog.put("Report Receiver - report is duplicated. send ack only!");
                                    continue;
                                }
                                rdbms.updateResultCodeAt_OriginalRow(numSN, msgResult);
                            }
                            else if (head.charAt(0) == 'D')
                            {
                                // For a D report the duplicate check is keyed by numSN plus the
                                // report's dstaddr.
                                if (rdbms.isAlreadyResultCodeUpdated(numSN, msgResult.dstaddr, true) > 0)
                                {
                                    mLog.put("Report Receiver - report is duplicated. send ack only!");
                                    continue;
                                }
                                // On this path the ack goes out before moveREPResult, and ackShot
                                // stops the finally block from sending it again. The S path never
                                // calls moveREPResult; it only updates the original row.
                                recvsms.sendReportAck(msgResult.sn, msgResult.msgid, msgResult.headerMsgType);
                                ackShot = true;
                                
                                ret = rdbms.moveREPResult (msgResult);
                                if( ret < 0 )
                                {   
                                    rdbms.close(); recvsms.sClose();
                                    MsgUtil.sleep (3);
                                    return -2;
                                }
                            }
                        }
                        finally
                        {   // ack 는 재전송 처리 전에 한 번만 보낸다.
                            if (!ackShot)
                            {
                                recvsms.sendReportAck(msgResult.sn,
                                        msgResult.msgid,
                                        msgResult.headerMsgType);
                            }
                        }
                        
                        // The resend phase is reached only for k_next_type 4 to 9, after the ack
                        // has been sent. Each branch builds a new SMS row (msg_type "1") or MMS
                        // row (msg_type "3") from the stored row. D reports pass kdata.dkey and
                        // use the report's dstaddr; other reports pass null and use the stored
                        // dstaddr.
                        String dstaddr_;
                        
                        if (kakaoNextType == 4)            // SMS 분할 재전송
                        {
                            // Type 4 splits the stored text into MS949 chunks of at most 90 bytes
                            // and inserts one SMS row per chunk. A null list ends the method with
                            // -2 and no 3-second sleep. splitMSG_EUCKR returns null for null or
                            // empty text, and also when encoding fails before a list exists.
                            ArrayList<String> splitList = splitMSG_EUCKR(kdata.text);
                            
                            if(splitList == null)
                            {
                                System.out.println("# ERROR: splitList is NULL!");
                                mLog.put("# ERROR: RepReceiver - splitList is NULL!");
                                rdbms.close(); recvsms.sClose();
                                return -2;
                            }
                            
                            if(head.charAt(0) == 'D')
                            {
                                // scnt is the chunk count written to the dongbo row before
                                // inserting; 150 bytes of text gives 2 chunks, so scnt is 2.
                                int scnt = splitList.size();
                                // The dongbo count read from the DB must equal the stored dcnt
                                // before anything is written; on a mismatch the method returns -2
                                // with nothing updated.
                                int dongboCount = rdbms.getDongboCount(kdata.dkey);
                                
                                if(dongboCount != kdata.dcnt)
                                {
                                    System.out.println("# ERROR: dongboCount miss match!");
                                    mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
                                    rdbms.close(); recvsms.sClose();
                                    return -2;
                                }
                                
                                // 동보건은 msgResult 의 dstaddr 로 업데이트한다.
                                dstaddr_ = msgResult.dstaddr;
                                
                                // This update's return code is overwritten by the inserts below;
                                // only the last insert result reaches the check after the
                                // branches.
                                ret = rdbms.updateSplitCountAt_DongboRow (kdata.dkey, dstaddr_, scnt);
                                
                                for (String msg :  splitList)
                                {
                                    FetchSData sdata = new FetchSData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   dstaddr_;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    sdata.text      =   replaceSingleQuote(msg);
                                    sdata.msg_type  =   "1";
                                    
                                    ret = rdbms.insertSMS (sdata, kdata.dkey);
                                    // Stops at the first failed insert; the negative ret then
                                    // makes the method return -2, and chunks inserted earlier
                                    // remain.
                                    if (ret < 0) break;
                                }
                            }
                            else
                            {
                                // Non-D path: the split count goes on the original row found by
                                // mseq, and each chunk is inserted without a dongbo key.
                                int dcnt = splitList.size();
                                
                                // update split count
                                ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
                                
                                for (String msg :  splitList)
                                {
                                    FetchSData sdata = new FetchSData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   kdata.dstaddr;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    sdata.text      =   replaceSingleQuote(msg);
                                    sdata.msg_type  =   "1";
                                    
                                    ret = rdbms.insertSMS (sdata, null);
                                    if (ret < 0) break;
                                }
                            }
                        }
                        else if (kakaoNextType != 5 && kakaoNextType != 6)
                        {
                            // Type 7 sends a single SMS, so the split count is fixed at 1; text2
                            // is used when non-empty, otherwise text.
                            if (kakaoNextType == 7)            // SMS 재전송 (text2 우선)
                            {
                                if(head.charAt(0) == 'D')
                                {
                                    int dongboCount = rdbms.getDongboCount(kdata.dkey);
                                    
                                    if(dongboCount != kdata.dcnt)
                                    {
                                        System.out.println("# ERROR: dongboCount miss match!");
                                        mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
                                        rdbms.close(); recvsms.sClose();
                                        return -2;
                                    }
                                    
                                    int scnt = 1;
                                    dstaddr_ = msgResult.dstaddr;
                                    ret = rdbms.updateSplitCountAt_DongboRow (kdata.dkey, dstaddr_, scnt);
                                    
                                    FetchSData sdata = new FetchSData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   dstaddr_;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    if (kdata.text2 != null && kdata.text2.length() > 0)
                                        sdata.text  =   replaceSingleQuote(kdata.text2);
                                    else
                                        sdata.text  =   replaceSingleQuote(kdata.text);
                                    sdata.msg_type  =   "1";
                                    
                                    ret = rdbms.insertSMS (sdata, kdata.dkey);
                                }
                                else
                                {
                                    int dcnt = 1;
                                    ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
                                    
                                    FetchSData sdata = new FetchSData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   kdata.dstaddr;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    if (kdata.text2 != null && kdata.text2.length() > 0)
                                        sdata.text  =   replaceSingleQuote(kdata.text2);
                                    else
                                        sdata.text  =   replaceSingleQuote(kdata.text);
                                    sdata.msg_type  =   "1";
                                    
                                    ret = rdbms.insertSMS (sdata, null);
                                }
                            }
                            else if (kakaoNextType == 8 || kakaoNextType == 9)      // MMS 재전송 (text2 우선)
                            {
                                // Types 8 and 9 send one MMS and prefer text2 like type 7. filecnt
                                // is forced to 0 for type 8 and copied for type 9; fileloc1 and
                                // filesize1 are copied in both cases.
                                if(head.charAt(0) == 'D')
                                {
                                    int dongboCount = rdbms.getDongboCount(kdata.dkey);
                                    
                                    if(dongboCount != kdata.dcnt)
                                    {
                                        System.out.println("# ERROR: dongboCount miss match!");
                                        mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
                                        rdbms.close(); recvsms.sClose();
                                        return -2;
                                    }
                                    
                                    int scnt = 1;
                                    dstaddr_ = msgResult.dstaddr;
                                    ret = rdbms.updateSplitCountAt_DongboRow (kdata.dkey, dstaddr_, scnt);
                                    
                                    FetchMData sdata = new FetchMData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   dstaddr_;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    sdata.subject  =   kdata.subject;
                                    sdata.filecnt   =   (kakaoNextType == 8) ? 0 : kdata.filecnt;
                                    sdata.fileloc1  = kdata.fileloc1;
                                    sdata.filesize1 = kdata.filesize1;
                                    if (kdata.text2 != null && kdata.text2.length() > 0)
                                        sdata.text  =   replaceSingleQuote(kdata.text2);
                                    else
                                        sdata.text  =   replaceSingleQuote(kdata.text);
                                    sdata.msg_type  =   "3";
                                    
                                    ret = rdbms.insertMMS (sdata, kdata.dkey);
                                }
                                else
                                {
                                    int dcnt = 1;
                                    ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
                                    
                                    FetchMData sdata = new FetchMData ();
                                    
                                    sdata.pseq      =   kdata.mseq;
                                    sdata.subid     =   kdata.subid;
                                    sdata.cidnum    =   kdata.cidnum;
                                    sdata.dstaddr   =   kdata.dstaddr;
                                    sdata.callback  =   kdata.callback;
                                    sdata.request_time=   kdata.request_time;
                                    sdata.expiretime=   kdata.expiretime;
                                    sdata.subject  =   kdata.subject;
                                    sdata.filecnt   =   (kakaoNextType == 8) ? 0 : kdata.filecnt;
                                    sdata.fileloc1  = kdata.fileloc1;
                                    sdata.filesize1 = kdata.filesize1;
                                    if (kdata.text2 != null && kdata.text2.length() > 0)
                                        sdata.text  =   replaceSingleQuote(kdata.text2);
                                    else
                                        sdata.text  =   replaceSingleQuote(kdata.text);
                                    sdata.msg_type  =   "3";
                                    
                                    ret = rdbms.insertMMS (sdata, null);
                                }
                            }
                        }
                        else if(head.charAt(0) == 'D')       // 5, 6: MMS 재전송
                        {
                            // Types 5 and 6 for a D report: one MMS using text only, with no text2
                            // fallback. filecnt is 0 for type 5 and the stored count for type 6.
                            int dongboCount = rdbms.getDongboCount(kdata.dkey);
                            
                            if(dongboCount != kdata.dcnt)
                            {
                                System.out.println("# ERROR: dongboCount miss match!");
                                mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
                                rdbms.close(); recvsms.sClose();
                                return -2;
                            }
                            
                            dstaddr_ = msgResult.dstaddr;
                            int scnt = 1;
                            ret = rdbms.updateSplitCountAt_DongboRow (kdata.dkey, dstaddr_, scnt);
                            
                            FetchMData sdata = new FetchMData ();
                            
                            sdata.pseq      =   kdata.mseq;
                            sdata.subid     =   kdata.subid;
                            sdata.cidnum    =   kdata.cidnum;
                            sdata.dstaddr   =   dstaddr_;
                            sdata.callback  =   kdata.callback;
                            sdata.request_time=   kdata.request_time;
                            sdata.expiretime=   kdata.expiretime;
                            sdata.subject  =   kdata.subject;
                            sdata.filecnt   =   (kakaoNextType == 5) ? 0 : kdata.filecnt;
                            sdata.fileloc1  = kdata.fileloc1;
                            sdata.filesize1 = kdata.filesize1;
                            sdata.text      =   replaceSingleQuote(kdata.text);
                            sdata.msg_type  =   "3";
                            
                            ret = rdbms.insertMMS (sdata, kdata.dkey);
                        }
                        else
                        {
                            // What remains is type 5 or 6 for a non-D report: split count 1 on the
                            // original row and one MMS without a dongbo key.
                            int dcnt = 1;
                            
                            // update split count
                            ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
                            
                            FetchMData sdata = new FetchMData ();
                              
                            sdata.pseq      =   kdata.mseq;
                            sdata.subid     =   kdata.subid;
                            sdata.cidnum    =   kdata.cidnum;
                            sdata.dstaddr   =   kdata.dstaddr;
                            sdata.callback  =   kdata.callback;
                            sdata.request_time=   kdata.request_time;
                            sdata.expiretime=   kdata.expiretime;
                            sdata.subject  =   kdata.subject;
                            sdata.filecnt   =   (kakaoNextType == 5) ? 0 : kdata.filecnt;
                            sdata.fileloc1  = kdata.fileloc1;
                            sdata.filesize1 = kdata.filesize1;
                            sdata.text      =   replaceSingleQuote(kdata.text);
                            sdata.msg_type  =   "3";
                            
                            ret = rdbms.insertMMS (sdata, null);
                        }
                        
                        // One check covers every resend branch. It returns -2 on a negative code
                        // from the last insert, or from the split-count update when the type-4
                        // list is empty. Otherwise it goes on to the next report.
                        if(ret < 0)
                        {   
                            rdbms.close(); recvsms.sClose();
                            MsgUtil.sleep (3);
                            return -2;
                        }
                        continue;
            		}catch (NullPointerException e)
            		{
						// Each catch logs, closes both connections, sleeps 3 seconds and returns
						// -1; they differ only in what they log, and the SQLException handler also
						// logs the vendor error code.
						System.out.println("receive report DB Error! (kakao 2nd routing)");
						mLog.put("receive report DB Error! (kakao 2nd routing)");
						e.printStackTrace();
						rdbms.close();
						recvsms.sClose();
						MsgUtil.sleep (3);
						return -1;
					}catch (UnsupportedEncodingException e) {
                        System.out.println("receive report DB Error! (kakao 2nd routing)");
                        mLog.put("receive report DB Error! (kakao 2nd routing)");
                        System.out.println("Hangul code convert error UTF8 to EUCKR");
                        mLog.put("Hangul code convert error UTF8 to EUCKR");
 						e.printStackTrace();
 						rdbms.close();
 						recvsms.sClose();
 						MsgUtil.sleep (3);
 						return -1;
					}catch (SQLException e) {
						System.out.println("receive report DB Error! (kakao 2nd routing)");
						mLog.put("receive report DB Error! (kakao 2nd routing)");
						System.out.println(e.getErrorCode());
						System.err.println(e);
						
						mLog.put("Err Code -["+ e.getErrorCode() +"]");
						mLog.put(e);
						rdbms.close();  recvsms.sClose();
						MsgUtil.sleep (3);
						return -1;
					}catch (Exception e) {
						System.out.println("receive report DB Error! (kakao 2nd routing)");
						mLog.put("receive report DB Error! (kakao 2nd routing)");
						mLog.put(e);
						rdbms.close();  recvsms.sClose();
						MsgUtil.sleep (3);
						return -1;
					}
            	}
            	/* end check kakaoOk */
            	else
            	{	// original routine
	                // Plain routine: the report is moved first and acknowledged only after a
	                // non-negative move, so a failed move returns -2 without an ack; an exception
	                // from either call returns -1.
	                try
	                {
	                    // move report
	                    ret = rdbms.moveREPResult (msgResult);
	    
	                    if( ret < 0 )
	                    {   rdbms.close(); recvsms.sClose();
	                        MsgUtil.sleep (3);
	                        return -2;
	                    }
	    
	                    recvsms.sendReportAck(msgResult.sn, msgResult.msgid, msgResult.headerMsgType);
	                }
	                catch (Exception e) {
	                    mLog.put("receive report DB Error!");
	                    mLog.put(e.getMessage());
	                    rdbms.close();  recvsms.sClose();
	                    MsgUtil.sleep (3);
	                    return -1;
	                }
            	}
            }
        }
    }
    
    /**
     * SMS 원본 텍스트에서 분할 : EUC-KR CHAR -> BYTE
     * 2 BYTE 문자 처리(가중치 처리)
    */
    private ArrayList<String> splitMSG_EUCKR (String original) 
    {
    	// Returns null for null or empty input, a one-element list holding the original when it
    	// fits in 90 MS949 bytes, and otherwise the chunks in order, each decoded back from MS949
    	// bytes into a String.
    	ArrayList<String> splitResult = null;
    	// cutLen starts at the full 90 and shrinks only for the last, shorter window.
    	int MAX_BYTE_SIZE = 90;
    	int cutLen = MAX_BYTE_SIZE;
    	int startPos = 0, byteLen = 0;
    	byte[] strByte = null;
    	
        if( original 	== null	||
            original.length() == 0	)       return null;
    	try
    	{
    		strByte = original.getBytes("ms949");
    		byteLen = strByte.length;

    		// Example: 45 Hangul characters encode to 90 bytes and come back as a single element
    		// without splitting.
    		if (byteLen <= cutLen)
    		{
    			splitResult = new ArrayList<String>();
    			splitResult.add(original);
    			
    			return splitResult;
    		}
    		
        	while(true)
        	{
        		String strTmp = null;
        		int cnt = 0;

        		// The last window covers only the bytes left: with 100 bytes and startPos 90,
        		// cutLen becomes 10.
        		if (startPos + cutLen > byteLen)
        		{
        			cutLen = byteLen - startPos;
        		}
        		else
        		{
        			cutLen = MAX_BYTE_SIZE;
        		}	

        		// 2 BYTE 문자의 바이트 개수가 홀수면 2 BYTE 문자가 잘린 것이므로 한 바이트 덜 자른다.
        		// 음수 바이트는 2 BYTE 문자의 첫 바이트이고, 둘째 바이트는 ASCII 범위일 수도 있으므로 함께 센다.
        		for (int i = startPos ; i < startPos + cutLen; i++)
        		{
        			// A negative byte is a lead byte: it and the following byte inside the window
        			// each add 1, and i skips past the trail byte. An odd cnt means the window
        			// ends on a lone lead byte. Example: 'a' plus 50 Hangul is 101 bytes; bytes 0
        			// to 89 hold 'a', 44 full pairs and one lead byte, so cnt is 89.
        			if (strByte[i] < 0) { cnt++; if (++i < startPos + cutLen) cnt++; }
        		}
        		
        		try
        		{
	        		// An even count decodes the whole window; an odd count decodes one byte less,
	        		// so the cut character starts the next chunk. In the 101-byte example the
	        		// first chunk is 89 bytes, and the second window holds the last 12 bytes as 6
	        		// characters with cnt 12.
	        		if ((cnt % 2) == 0)
	        		{
	    				strTmp = new String(strByte, startPos, cutLen, "ms949");
		        		startPos = startPos + cutLen;
	            	}
	        		else
	        		{
	        			// A 1-byte window that is a lead byte cannot be shortened, so the chunks
	        			// built so far are returned as they are.
	        			if ((cutLen) <= 1)
		        		{
		        			System.out.println("ERROR in splitMSG_EUCKR !!!");
		        			return splitResult;
		        		}
	        			
	        			strTmp = new String(strByte, startPos, (cutLen - 1), "ms949");
	        			startPos = startPos + cutLen -1;
	        		}        			
	        	}
	        	catch(Exception ie)
	        	{
	        		// A decode failure leaves strTmp null, which ends the loop below with the
	        		// chunks gathered so far.
	        		ie.printStackTrace();
	        	}

        		// The list is created on the first pass, so a blank first chunk gives an empty
        		// list rather than null; any chunk that trims to empty stops the split.
        		if (splitResult == null) splitResult = new ArrayList<String>();
        		if (strTmp == null || strTmp.trim().length() <= 0) break;
        		
        		splitResult.add(strTmp);//result add to list

        		// Ends once startPos passes the last byte index; with 100 bytes, startPos reaches
        		// 100 > 99 after the second chunk.
        		if (startPos > byteLen-1) break;
        	}
    	}
    	catch(Exception e)
    	{
    		// If encoding fails before any chunk is built, splitResult is still null, and the
    		// caller treats that as an error.
    		e.printStackTrace();
    	}

		return splitResult;
    }
    
    /**
     * UTF-8 바이트 기준으로 문자열 분할
     */
    private ArrayList<String>  splitMSG_UTF8 (String original)
    {
        int MAX_BYTE_SIZE = 90;
    	ArrayList<String> splitResult = null;
    	int startPos = 0, charCount = 0;
    	
        if (original == null || original.length() == 0)    return null;

        try
        {
        	byte[] strByte = original.getBytes("UTF-8");
        	byte[] newStrByte = null;
        	
        	if (strByte.length <= MAX_BYTE_SIZE) // lazy mode
        	{
    			splitResult = new ArrayList<String>();
    			splitResult.add(original);//split process done
    			
    			return splitResult;
    		}
        	      	
        	while(true)
        	{
				String newStr = null;
                int newStrLen = 0, currByte = 0, cnt = 0;
                boolean maxByteExceeded = false;
				
				for (int i = charCount ; i < original.length(); i++)
				{
				    char ch = original.charAt(i);  
				    currByte += availableByteNum(ch);
				    cnt++;

				    if( currByte > MAX_BYTE_SIZE )
				    {
				    	newStrLen = currByte - availableByteNum(ch); 	// 넘친 마지막 문자의 바이트를 빼줌
		    		    charCount = charCount + cnt -1;
		    		    maxByteExceeded = true;
				    	break;
				    }
				}
				
				if(   !maxByteExceeded   ) // 남은 문자 전부
				{
					newStrLen = currByte;
					charCount += cnt;
				}
    			
				if( newStrLen <= 0 ) break;
					
				newStrByte = new byte[newStrLen];
        		System.arraycopy(strByte, startPos, newStrByte, 0, newStrLen);
        		startPos += newStrLen;
		
				newStr = new String(newStrByte, "UTF-8");
				
				if (splitResult == null) splitResult = new ArrayList<String>();
                if (newStr == null || newStr.trim().length() <= 0) break;
    			
                splitResult.add(newStr);
    			
    			if (charCount >= original.length()) break;
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        return splitResult;
    }

    private int availableByteNum (char c)   // UTF-8 인코딩 시 문자의 바이트 수
    {
        int ONE_BYTE_MIN      = 0x00000000;   //  Unicode   Character Set
        int ONE_BYTE_MAX      = 0x0000007F;   //    UTF8     BYTE[1]  
        int TWO_BYTE_MIN      = 0x00000080;   //    0x00000080  -  0x000007FF
        int TWO_BYTE_MAX      = 0x000007FF;   //    110xxxxx 10xxxxxx
        int THREE_BYTE_MIN    = 0x00000800;   //    0x00000800  -  0x0000FFFF
        int THREE_BYTE_MAX    = 0x0000FFFF;   //    1110xxxx 10xxxxxx 10xxxxxx
        int SURROGATE_MIN     = 0x00010000;   //    0x00010000  -  0x0010FFFF
        int SURROGATE_MAX     = 0x0010FFFF;   //    11110xxx 10xxxxxx 10xxxxxx 10xxxxxx

        int digit = c;
        
        if( ( ONE_BYTE_MIN <= digit && digit <= ONE_BYTE_MAX )) 
        {
            return 1;
        }
        else if( ( TWO_BYTE_MIN <= digit && digit <= TWO_BYTE_MAX ) )   
        {
            return 2;
        }
        else if( ( THREE_BYTE_MIN <= digit && digit <= THREE_BYTE_MAX ) )   
        {
            return 3;
        }
        else if( ( SURROGATE_MIN <= digit && digit <= SURROGATE_MAX ) ) 
        {
            return 4;
        }
        
        return -1;
    }
    
    /**
     * single quote (') 는 RepDbms 가 DB insert 시 파라미터로 바인딩하므로 그대로 둔다.
     *
     * return string
     */
    private String replaceSingleQuote(String input)
    {
        return input;
    }
    
    private boolean isEmpty( String str)
    {        
        // Null and the empty string both count as empty; whitespace is not, so " " returns false.
        if(str != null && str.length() > 0 ) return false;
        
        return true;
    }
    
    private int parseInt(String str)
    {
        // Yields 0 after printing the stack trace when the text is null or not an integer; the
        // k_next_type check then takes its 0 path.
        int result = 0;
        
        try
        {
            result = Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
}
