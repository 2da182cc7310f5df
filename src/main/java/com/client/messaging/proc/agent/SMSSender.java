/*
 * Pulls queued SMS rows from the database, submits them to a gateway socket, and then settles each
 * row from the gateway's submit ack. sendSMSMsg and sendSMSMsgSync use the same setup order:
 * connect the database, run the table check when isSupportV16 is set, bind the socket, then loop
 * over fetched rows. The asynchronous path hands ack reading to a SemAckReceiver thread that
 * shares the same socket and database object. The sync path reads each ack right after its submit.
 * Both paths and the ack thread pass every ack code other than 100 to ackProcess.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.KakaoTableCheck;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.dbms.CommonDbms;
import com.client.messaging.lib.dbms.SMSDbms;
import com.client.messaging.lib.info.AckResult;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.SMSSocket;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * SemSMSSender builds one per send slot and calls sendSMSMsg directly. The send methods return
 * only on failure: -1 for setup, database, fetch or linker failures, and -2 when a submit or, in
 * sync mode, an ack step fails.
 */
public class SMSSender extends Thread
{
	private ReadConfig configVar = null;

	/**
	 * The send loop writes submits on this socket. In asynchronous mode SemAckReceiver also uses
	 * it, reading acks and answering empty reads with a linker.
	 */
	private SMSSocket sendsms = null;
	/**
	 * SemAckReceiver shares this object, so a failing ack also closes the connection the send loop
	 * uses.
	 */
	private SMSDbms sdbms = null;
	private gLogger mLog = null;

	/**
	 * Every recvSubmitAck call refills this object. In asynchronous mode only the ack thread
	 * touches it; in sync mode only the send loop does.
	 */
	private AckResult ackResult = null;

	/**
	 * Reads submit acks on the socket the send loop writes to.
	 */
	class SemAckReceiver implements Runnable
	{
		private String msgKey = null;
		private int ret;
		private int ackRslt;

		/**
		 * Loops until the socket or database fails. A 0 from recvSubmitAck means no ack yet and is
		 * answered with an "ack" linker. A negative value closes both resources and ends the
		 * thread. Any other value is parsed and settled.
		 */
		public void run()
		{
			while (true)
			{
				ret = sendsms.recvSubmitAck(ackResult);
				if (ret == 0)
				{
					sendsms.sendLinker("ack");
					continue;
				}
				else if (ret < 0)
				{
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					break;
				}

				// A non-numeric result is logged with its key and skipped, leaving that row's
				// status as the send loop left it.
				try
				{
					msgKey = ackResult.sn;
					ackRslt = Integer.parseInt(ackResult.result);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					mLog.put(e);
					mLog.put("ackResult[0] ->(" + ackResult.sn + ") "
							+ "ackResult[2] ->(" + ackResult.result + ")");
					continue;
				}

				// 100 메세지가 들어오면 SMS 처리 않함.
				if (ackRslt != 100)
				{
					// A negative result from the database update stops the ack thread the same way
					// a socket failure does.
					ret = ackProcess(msgKey, ackRslt);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						break;
					}
				}
			}
		}
	};

	SMSSender(String prjHome, int nLogger)
	{
		sdbms = new SMSDbms(prjHome, nLogger);
		sendsms = new SMSSocket(prjHome, nLogger);
		ackResult = new AckResult();
		configVar = ReadConfig.getInstance();
		mLog = GetLogger.get(nLogger);
	}

	/**
	 * Maps a gateway ack code to one database action and returns that action's result; a negative
	 * value tells the caller to shut down. For example, 503 moves row mKey to the log table with
	 * 503, while 400 sets its send status back to the 0 waiting state used for resending.
	 */
	public int ackProcess(String mKey, int ackRslt)
	{
		int ret;

		switch (ackRslt)
		{
		case 200:
		case 201:
		case 501:
		case 503:
		case 504:
		case 505:
		case 506:
			// LOG_TABLE로 이동
			ret = sdbms.moveLogTable(mKey, ackRslt);
			break;

		case 400:
		case 502: // 재전송 대기 상태로 되돌림
			ret = sdbms.updateSend(mKey, 0);
			break;

		case 507: // 카카오 2차 라우팅 SMS 이면 중복 결과로 처리
			if (sdbms.isKakao2ndRoutingSMS(mKey))
			{
				ret = sdbms.moveDuplicatedSMSResult(mKey, ackRslt);
				break;
			}
			ret = sdbms.moveLogTable(mKey, ackRslt);
			break;

		case 500: // Unknow
		// Any code not listed, including 500, is moved to the log table with the code as given, so
		// every code reaching this switch produces a database action.
		default:
			ret = sdbms.moveLogTable(mKey, ackRslt);
		}

		return ret;

	}

	/* 유효성 체크 */
	public int confirmReqTime(String strReqTime)
	{
		// Turns the sendValid setting into a cutoff time with MsgUtil.getRelativeDate and compares
		// strReqTime against it; callers treat a negative result as expired. If sendValid is not a
		// number, or building the cutoff throws, it logs and returns 0, which callers do not treat
		// as expired, so the row is still sent.
		int fetchMsgValid = 0;
		String strLimitTime = null;

		try
		{
			fetchMsgValid = Integer.parseInt(configVar.sendValid.trim());
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);
		}
		catch (NumberFormatException e)
		{
			mLog.put("Invalied request_time  : " + configVar.sendValid);
			mLog.put(e);
			return 0;
		}
		catch (Exception e)
		{
			mLog.put("request time error  : " + configVar.sendValid);
			mLog.put(e);
			return 0;
		}

		/*
		 * strReqTime - request_time
		 * strLimitTime - 유효 기간 한계 시간, 비교해서 보내기 지난 데이터를 판단
		 */
		return (MsgUtil.compareDateTime(strReqTime, strLimitTime));
	}

	private int createQueueTable()
	{
		if (sdbms == null)
			return -1;

		sdbms.createTable("msg");
		sdbms.createTableExt("msg_queue_block");
		sdbms.createTableExt("msg_dstaddr_list");
		return 0;
	}

	public int sendSMSMsg(int imod, int modarg)
	{
		// lastAction and sendCount form the one-second window for the rate limit below, starting
		// at method entry.
		int ret = 0;
		int i = 0;
		int sendCount = 0;
		long lTime = 0;
		long lastAction = System.currentTimeMillis();

		FetchSData data = null;

		Vector vFetchSData = null;

		// Retries the database connection every 5 seconds with no limit; nothing is fetched or
		// bound until it succeeds.
		while (true)
		{
			ret = sdbms.connect();
			if (ret >= 0)
				break;
			else
			{
				System.out
						.println("sendSMSMsg() Failed to connect dbms...");
				mLog.put("sendSMSMsg() Failed to connect dbms...");
				MsgUtil.sleep(5);
			}
		}
		System.out.println("sendSMSMsg() Connect dbms success..");
		mLog.put("sendSMSMsg() Connect dbms success..");

		if( configVar.isSupportV16() ) {
			System.out.println("dbg:: *** SMSSender tableCheck ***");
			// Only a -1 from the table check aborts, and it does so before the gateway bind is
			// attempted.
			ret = KakaoTableCheck.check(sdbms, mLog, configVar);
			if( ret == -1 ) return -1;
		}
		
		while (true)
		{
			// Only 100 counts as a successful bind. Any other code closes the socket and retries
			// after 5 seconds, indefinitely.
			ret = sendsms.bind();
			if (ret == 100)
				break;

			System.out
					.println("sendSMSMsg() Bind failed to SMS G/W, errcode["
							+ ret + "]");
			mLog.put("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret
					+ "]");
			sendsms.sClose();
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Bind success...");
		mLog.put("sendSMSMsg() Bind success...");

		// The ack reader starts only after the bind, since it reads from the bound socket. As a
		// daemon thread it does not keep the JVM alive on its own.
		Thread threadAck = new Thread(new SemAckReceiver());
		threadAck.setDaemon(true);
		threadAck.start();

		int fsleep = Integer.parseInt(configVar.selInterval);
		if (fsleep == 0 || fsleep > 10)
			fsleep = 1;

		while (true)
		{
			// During block time nothing is fetched; the loop only wakes every 2 seconds to send
			// the database linker.
			if ( configVar.isBlockTime() )
			{
				MsgUtil.sleep(2);

				// 블록 시간 동안에도 링커를 계속 호출
				sdbms.sendLinker();
				continue;
			}

			try
			{
				// 모듈에 따라 데이터 추출
				vFetchSData = sdbms.fetchSMSData(imod, modarg);
				// An empty fetch waits 1 second and polls again.
				if( vFetchSData.isEmpty() ){
					MsgUtil.sleep(1);
					continue;
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch(UnsupportedEncodingException e){
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (SQLException e)
			{
				System.out.println(e.getErrorCode());
				System.out.println(e);
				mLog.put("Err Code -[" + e.getErrorCode() +"]");
				mLog.put(e);

				// A positive result from tableCreationForDBError retries the fetch; any other
				// result closes both resources and returns -1.
				ret = CommonDbms.tableCreationForDBError(sdbms, e);
				if (ret > 0)
					continue;

				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (Exception e)
			{
				mLog.put(e);
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}

			int fetchCount = vFetchSData.size();
			mLog.put("fetchCount : " + fetchCount);
			data = null;
			// Each row is screened in order: spam check, request time, then number format. A row
			// failing any screen goes to the log table with that screen's code instead of being
			// sent, and a failed log move aborts with -1.
			for (i = 0; i < fetchCount; i++)
			{
				try
				{
					data = (FetchSData) vFetchSData.get(i);
				}
				catch (IndexOutOfBoundsException e)
				{
					System.out.println("fetch and Send Count : " + (i - 1));
					break;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}

				if (data == null)
				{
					System.out.println("currentRow is null, listIdx:" + i);
					break;
				}

				// pseq 가 있으면 차단 번호 확인을 생략
				boolean skipBlockUserChecking = false;
				// A non-empty pseq skips only the spam check; the time and number checks still
				// apply.
				if( data.pseq != null && data.pseq.length() > 0 ) {
					skipBlockUserChecking = true;
				}
				
				// A spam match is moved to the log table with code 803 and the loop moves on to
				// the next row.
				if( !skipBlockUserChecking && configVar.isSpamCheck && sdbms.isSMSSpamNumber(data.subid, data.dstaddr)) {
					ret = sdbms.moveLogTable(data.mseq, 803);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}
				
				// 요청 시간 유효성 검사
				if (confirmReqTime(data.request_time) < 0)
				{
					// A negative confirmReqTime result marks the row expired, so it is logged with
					// 900 instead of being sent.
					ret = sdbms.moveLogTable(data.mseq, 900);
					if (ret < 0)
					{
						MsgUtil.sleep(3);
						sdbms.close();
						sendsms.sClose();
						return -1;
					}
					continue;
				}

				// 전화번호 형식이 아닌 것은 지운다.
				if (!CPattern.isPhoneNumber(data.dstaddr))
				{
					// Invalid destinations are logged with 805.
					ret = sdbms.moveLogTable(data.mseq, 805);
					if (ret < 0)
					{
						MsgUtil.sleep(3);
						sdbms.close();
						sendsms.sClose();
						return -1;
					}
					continue;
				}

				// 초당 전송 건수 제한
				while (true)
				{
					// Up to intSendPerSec submits are allowed within 1000 ms of lastAction; after
					// that the loop polls every 10 ms until the window ends, then resets the count
					// and starts a new window. With intSendPerSec 3, the fourth row in the same
					// second waits until lTime reaches 1000. Math.abs turns a backward clock step
					// into a positive gap, which also resets the window.
					lTime = Math.abs(System.currentTimeMillis() - lastAction);
					if (lTime < 1000)
					{
						if (sendCount < configVar.intSendPerSec)
						{
							sendCount++;
							// 전송 중 상태로 표시
							ret = sdbms.updateSend(data.mseq, "2");
							// Status 2 is written before the submit so the row shows as in flight;
							// if it cannot be written, nothing is sent.
							if (ret < 0)
							{
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(3);
								return -1;
							}

							ret = sendsms.submit(data);
							if (ret < 0)
							{
								// 전송 실패 시 대기 상태로 되돌림
								ret = sdbms.updateSend(data.mseq, "0");
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(5);
								// The -2 makes SemSMSSender sleep reactTime seconds and build a
								// new sender, which reconnects and rebinds.
								return -2;
							}
							// A successful submit leaves the rate loop and moves to the next row;
							// its ack arrives on SemAckReceiver.
							break;
						}
						else
							MsgUtil.msleep(10);
					}
					else
					{
						sendCount = 0;
						lastAction = System.currentTimeMillis();
					}
				}
			} // fetch data elements iteration

			// A 5 ms pause separates one fetched batch from the next fetch.
			MsgUtil.msleep(5);
		}
	}
	
	/**
	 * Same flow as sendSMSMsg, but with no ack thread: each submit waits for its ack.
	 */
	public int sendSMSMsgSync(int imod, int modarg)
	{
		// lastAction and sendCount drive the same one-second rate limit as sendSMSMsg. msgKey and
		// ackRslt hold each parsed ack here because no ack thread runs.
		int ret = 0;
		int i = 0;
		int sendCount = 0;
		long lTime = 0;
		long lastAction = System.currentTimeMillis();

		String msgKey = null;
		int ackRslt = 0;
		
		FetchSData data = null;

		Vector vFetchSData = null;
		
		while (true)
		{
			ret = sdbms.connect();
			if (ret >= 0)
				break;
			else
			{
				System.out
						.println("sendSMSMsg() Failed to connect dbms...");
				mLog.put("sendSMSMsg() Failed to connect dbms...");
				MsgUtil.sleep(5);
			}
		}
		System.out.println("sendSMSMsg() Connect dbms success..");
		mLog.put("sendSMSMsg() Connect dbms success..");

		if( configVar.isSupportV16() ) {
			System.out.println("dbg:: *** SMSSender(sync) tableCheck ***");
			ret = KakaoTableCheck.check(sdbms, mLog, configVar);
			if( ret == -1 ) return -1;
		}
		
		while (true)
		{
			ret = sendsms.bind();
			if (ret == 100)
				break;

			System.out
					.println("sendSMSMsg() Bind failed to SMS G/W, errcode["
							+ ret + "]");
			mLog.put("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret
					+ "]");
			sendsms.sClose();
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Bind success...");
		mLog.put("sendSMSMsg() Bind success...");

		// selInterval gives the idle sleep in seconds after an empty fetch. 0 or anything above 10
		// falls back to 1, so 15 becomes 1 and 5 stays 5.
		int fsleep = Integer.parseInt(configVar.selInterval);
		if (fsleep == 0 || fsleep > 10)
			fsleep = 1;

		while (true)
		{
			if ( configVar.isBlockTime() )
			{
				MsgUtil.sleep(2);

				// 블록 시간 동안에도 링커를 계속 호출
				ret = sendsms.sendLinkerR("send");
				// Block time here keeps the gateway link alive with a socket linker every 2
				// seconds; a negative linker result closes both resources and returns -1.
				if( ret < 0 ){
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				continue;
			}

			try
			{
				// 모듈에 따라 데이터 추출
				vFetchSData = sdbms.fetchSMSData(imod, modarg);
				if( vFetchSData.isEmpty() ){
					// 처리할 데이터가 없으면 링커를 보내 연결을 확인
					ret = sendsms.sendLinkerR("send");
					// A good linker sleeps fsleep seconds before the next fetch; a failed one ends
					// the method with -1.
					if( ret >= 0 ){
						MsgUtil.sleep(fsleep);
						continue;
					}
					
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch(UnsupportedEncodingException e){
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (SQLException e)
			{
				System.out.println(e.getErrorCode());
				System.err.println(e);
				mLog.put("Err Code -[" + e.getErrorCode() +"]");
				mLog.put(e);

				ret = CommonDbms.tableCreationForDBError(sdbms, e);
				if (ret > 0)
					continue;

				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (Exception e)
			{
				mLog.put(e);
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}

			int fetchCount = vFetchSData.size();
			data = null;
			for (i = 0; i < fetchCount; i++)
			{
				try
				{
					data = (FetchSData) vFetchSData.get(i);
				}
				catch (IndexOutOfBoundsException e)
				{
					System.out.println("fetch and Send Count : " + (i - 1));
					break;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}

				if (data == null)
				{
					System.out.println("currentRow is null, listIdx:" + i);
					break;
				}
				
				// Rows here are screened by the spam check and the request time only; a row
				// failing either is logged with 803 or 900 and skipped.
				if( configVar.isSpamCheck && sdbms.isSMSSpamNumber(data.subid, data.dstaddr)) {
					ret = sdbms.moveLogTable(data.mseq, 803);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}
				
				// 요청 시간 유효성 검사
				if (confirmReqTime(data.request_time) < 0)
				{
					ret = sdbms.moveLogTable(data.mseq, 900);
					if (ret < 0)
					{
						MsgUtil.sleep(3);
						sdbms.close();
						sendsms.sClose();
						return -1;
					}
					continue;
				}

				// 초당 전송 건수 제한
				while (true)
				{
					lTime = Math.abs(System.currentTimeMillis() - lastAction);
					if (lTime < 1000)
					{
						if (sendCount < configVar.intSendPerSec)
						{
							sendCount++;
							// 전송 중 상태로 표시
							ret = sdbms.updateSend(data.mseq, "2");
							if (ret < 0)
							{
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(3);
								return -1;
							}
							
							// Here the submit and its ack form one step. The row is marked 2,
							// submitted, and then the loop blocks until recvSubmitAck returns
							// non-zero before the next row is considered.
							ret = sendsms.submit(data);
							if( ret < 0 ){
								ret = sdbms.updateSend(data.mseq, "0");
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(5);
								return -2;
							}
							//  Ack 수신 처리 (0 은 읽기 시간 초과: 이 메시지의 ack 가 올 때까지 기다린다)
							do {
								ret = sendsms.recvSubmitAck(ackResult);
							} while( ret == 0 );
							// A negative ack read, an unparseable result or a failed ackProcess
							// all close both resources and return -2. This differs from the ack
							// thread, which skips results it cannot parse.
							if( ret < 0 ){
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(3);
								return -2;
							}
	
							try
							{
								msgKey	= ackResult.sn;
								ackRslt	= Integer.parseInt(ackResult.result);
							}
							catch( NumberFormatException e)
							{
								mLog.put(e);
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(3);
								return -2;
							}							
							catch( Exception e)
							{
								mLog.put(e);
								sdbms.close();
								sendsms.sClose();
								MsgUtil.sleep(3);
								return -2;
							}														
	
							// 100 메세지가 들어오면 SMS 처리 않함.
							if (ackRslt != 100)
							{
								ret = ackProcess(msgKey, ackRslt);
								if( ret < 0 ){
									sdbms.close();
									sendsms.sClose();
									MsgUtil.sleep(3);
									return -2;
								}
							}
							break;
						}
						else
							MsgUtil.msleep(10);
					}
					else
					{
						sendCount = 0;
						lastAction = System.currentTimeMillis();
					}
				}
			} // fetch data elements iteration

			// A 5 ms pause separates one fetched batch from the next fetch.
			MsgUtil.msleep(5);
		}
	}
}
