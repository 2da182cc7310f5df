package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.KakaoTableCheck;
import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.dbms.CommonDbms;
import com.client.messaging.lib.dbms.MMSDbms;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.MMSSocket;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * MMS Sender 모듈
 */
class MMSSender {

	private MMSFileUtil mmfu		= null;
	private ReadConfig configVar	= null;
	private gLogger mLog			= null;
	private MMSDbms sdbms			= null;
	private MMSSocket sendmms		= null;
	
	/**
	 * 1K = 1000 bytes.
	 */
	private final static int Kbyte	= 1000;

	/**
	 * MMSSender()
	 * @param prjHome  홈 디렉터리
	 * @param nLogger  로거 번호
	 */
	MMSSender(String prjHome, int nLogger) {
		
		configVar = ReadConfig.getInstance();	
		mLog	  = GetLogger.get(nLogger);

		int mmsFileSize = 2000000;
		try {
			mmsFileSize = Integer.parseInt(configVar.maxFileSize) * Kbyte;
		} catch (NumberFormatException e) { 
			// 2200000
			mmsFileSize = ((2  * Kbyte) * Kbyte) + (Kbyte * 200); 
		}
		mmfu = new MMSFileUtil(configVar.getHomeDir(), mmsFileSize, nLogger);
		sdbms = new MMSDbms(prjHome, nLogger);
		sendmms = new MMSSocket(prjHome, nLogger);
	}
	
	/**
	 * Ack Server의 Ack를 처리한다
	 * @param mKey
	 * @param ackRslt 
	 * @return dbms 처리 결과
	 */
	public int ackProcess(String mKey, int ackRslt) {
		int ret = 0;
		
		switch(ackRslt) {
		case 200 :
		case 201 :
		case 501 :
		case 503 :
		case 504 :
		case 505 :
		case 506 :
			ret = sdbms.moveLogTable(mKey, ackRslt);
			break;
		case 400 :
		case 502 :
			// send_type=0으로 되돌린다.
			ret = sdbms.updateSend(mKey, 0);
			break;
		case 507 : // 카카오 2차 라우팅 SMS 여부 확인
			if( sdbms.isKakao2ndRoutingSMS( mKey ) ) {
				ret = sdbms.moveDuplicatedSMSResult( mKey, ackRslt );
			}
			else {
				ret = sdbms.moveLogTable(mKey, ackRslt);
			}
			break;
		default:
			ret = sdbms.moveLogTable(mKey, ackRslt);
		}
		
		return ret;
	}
	
	/**
	 * 만료시간(request_time + fetchMsgValid)이 될 때까지만 전송처리하도록 체크
	 * @param strReqTime  request_time 필드값 (발신요청시간)
	 * @return 음수:만료시간 경과, 설정값 오류시 0
	 */
	public int confirmReqTime(String strReqTime) {
		int fetchMsgValid 	= 0;
		String strLimitTime	= null; 
		
		try {
			//만료시간을 구함
			fetchMsgValid = Integer.parseInt(configVar.sendValid.trim());
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);					
			
		} catch (NumberFormatException e) {	
			e.printStackTrace();
			mLog.put("Invalied fetch-msg-valid : " + configVar.sendValid);
			System.out.println("Invalied fetch-msg-valid : " + configVar.sendValid);
			return 0;
		}
		
		// A negative result means request_time is past the limit from getRelativeDate.
		return MsgUtil.compareDateTime(strReqTime, strLimitTime);
	}
	
	/**
	 * @return 0:성공, -1:queue table생성 에러
	 */
	private int createQueueTable() {
		if(sdbms == null) return -1;

		sdbms.createTable("msg");
		sdbms.createTableExt("msg_queue_block");
		sdbms.createTableExt("msg_dstaddr_list");
		
		return 0;
	}

	/**
	 * MMS 데이터를 GW에 실제 전송한다
	 * @param mod
	 * @param modarg
	 * @return -1:DB 또는 G/W 오류로 종료, -2:submit 실패
	 */
	public int sendMMSMsg(int mod, int modarg) {
		int ret = 0;
		int fsleep = 1;
		String logStr  			= "";
		int sendCount			= 0;
		long lastAction			= System.currentTimeMillis();
		
		//dongbo select count
		int adListDCntTotal = 0;
		int adListDCnt = 0;
		FetchMData currentRow = null;
		int  i =0;
		
		Vector fetchRows = null;
		Vector phoneList = null;

		configVar.showConfigInfo();
		
		//로그 종류가 지정되지 않았으면 기본값 1로 설정
		if(sdbms.getLogKind() == 0) sdbms.setLogKind(1);

		/********** Connect to dbms *************************/
		while((ret = sdbms.connect()) < 0) {
			System.out.println("sendMMSMsg() Failed to connect dbms...");
			mLog.put("sendMMSMsg() Failed to connect dbms...");
				
			MsgUtil.sleep(5);
		}
		System.out.println("sendMMSMsg() Connect dbms success..");
		mLog.put("sendMMSMsg() Connect dbms success..");
		
		/*************************************************************************************
		 * V1.6, KakaoTalk Table Check and Process 
		 *********************************************************************************** */
		if (configVar.isSupportV16()) {
			System.out.println("dbg:: *** MMSSender tableCheck ***");
			ret = KakaoTableCheck.check(sdbms, mLog, configVar);
			if (ret == -1) 
				return -1;
		}
		/*************************************************************************************/
		
		/*********** Binding to MMS Gateway *******************/	
		while((ret = sendmms.bind()) != 100) {
			System.out.println("sendMMSMsg() Bind failed to MMS G/W, errcode[" + ret + "]");
			mLog.put("sendMMSMsg() Bind failed to MMS G/W, errcode[" + ret + "]");
			
			sendmms.sClose();
			MsgUtil.sleep(5);		
		}
		System.out.println("sendMMSMsg() Bind success...");
		mLog.put("sendMMSMsg() Bind success...");

		//select 후 휴지 interval	
		fsleep = Integer.parseInt(configVar.selInterval);
		if ((fsleep == 0) || (fsleep > 10)) {
			fsleep = 1;
		} 
		
		/*********** Loop Send Start ***************************/	
		while (true) {
			
			/******************* DB 핑거를 전송하며 휴지한다 ***********************/
			if(configVar.isBlockTime()) {
				MsgUtil.sleep(2);
				sdbms.sendLinker();
				
				/*********** MMS G/W핑거를 전송한다 *******************/
				//socket linker를 전송한다.
				ret = sendmms.sendLinkerR("snd");
				if (ret < 0) {
					//G/W와 접속이 끊어짐 (db close)
					sdbms.close();
					sendmms.sClose();
					MsgUtil.sleep(3);
					break;
				}
				
				continue;
			}
			
			/******************** DB 작업 (데이터 셀렉트) ****************************/	
			try {
				/****** DB로부터 메시지를 읽어온다 ************/
				fetchRows = sdbms.fetchMMSData(mod, modarg);
				if (fetchRows.isEmpty()) {
					MsgUtil.sleep(fsleep);
					
					/*********** MMS G/W핑거를 전송한다 *******************/
					//socket linker를 전송한다.
					ret = sendmms.sendLinkerR("snd");
					if (ret < 0) {
						//G/W와 접속이 끊어짐 (db close)
						sdbms.close();
						sendmms.sClose();
						MsgUtil.sleep(3);
						break;
					}
					continue;
				}
	
			}  catch (NullPointerException e) {
				e.printStackTrace();
				sdbms.close();
				sendmms.sClose();
				MsgUtil.sleep(3);
				break;
			} catch(UnsupportedEncodingException e) {
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendmms.sClose();
				MsgUtil.sleep(3);
				break;
			} catch(SQLException e) {
				System.out.println(e.getErrorCode());
				System.err.println(e);

				mLog.put("Err Code -[" + e.getErrorCode()	+ "]");
				mLog.put(e);
				
				// 테이블 관련 오류이면 CommonDbms 테이블처리 모듈로 처리 후 계속한다.
				if(CommonDbms.tableCreationForDBError(sdbms, e) > 0) {
					continue;
				} else {
					sdbms.close();
					sendmms.sClose();
					MsgUtil.sleep(3);
					break;
				}
	
			}  
			
			catch (Exception e) { 
				mLog.put(e);
				sdbms.close();
				sendmms.sClose();
				MsgUtil.sleep(3);
				break;
			}
		
			/********** 현재 읽어온 메시지 수 만큼만 전송 ************/	
			int fetchCount = fetchRows.size();
			for (i = 0; i < fetchCount; i++) {
				try {
					currentRow = (FetchMData)fetchRows.get(i);
				} catch (IndexOutOfBoundsException e) {
					System.out.println("fetch and send msg count : " + i);
					break;
				} catch (NullPointerException e) {
					mLog.put(e);
					sdbms.close();
					sendmms.sClose();
					MsgUtil.sleep(3);
					return -1;
				} catch (Exception e) {
					mLog.put(e);
					sdbms.close();
					sendmms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				
				if (currentRow == null) {
					System.out.println("currentRow is null, listIdx:" + i);
					break;
				}
				
				/******************** 발신시간을 체크 *********************************/
				//만료된 메시지는 MSG_LOG로 이동
				if(confirmReqTime(currentRow.request_time) < 0) { //만료일때
					ret = sdbms.moveLogTable(currentRow.mseq, "900");
					if(ret < 0){
						sdbms.close();
						sendmms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}else{
						//db작업이 정상수행될 경우 다음 레코드를 처리...
						continue; 
					}
				}
				/***********************************************************************/

				//첨부 파일 정보를 설정하고 검증한다.
				mmfu.checkRemoteHttp(currentRow);
				mmfu.checkRemoteFtp(currentRow);
				if((ret = mmfu.setFileInfo(currentRow)) < 0) {
					mLog.put((ret * -1) + "th file vaild error!, [" + mmfu.getFileName(ret*-1) + "]");
					System.out.println((ret * -1) + "th file vaild error!, [" +
							mmfu.getFileName(ret*-1) + "]");
					sdbms.moveLogTable(currentRow.mseq, "806");
					continue;
				}
				else if((ret = mmfu.confirmAttachFileExt()) < 0) {
					mLog.put((ret * -1) + "th file extention error!, [" + mmfu.getFileName(ret*-1) + "]");
					System.out.println((ret * -1) + "th file extention error!, [" +
							mmfu.getFileName(ret*-1) + "]");
					sdbms.moveLogTable(currentRow.mseq, "800");
					continue;
				}
				else if((ret = mmfu.confirmFileSize()) < 0) {
					//801, 파일 크기 초과
					mLog.put((ret * -1) + "th file size exceed limit!," +
							"[" + mmfu.getFileName(ret*-1) + "]");
					System.out.println((ret * -1) + "th file size exceed limit!,[" +
							mmfu.getFileName(ret*-1) + "]");
					sdbms.moveLogTable(currentRow.mseq, "801");
					
					continue;
				} 
				
				/**** select 이후의 파일오픈, min/max, 확장자체크 ok! update to msg table*******/
				sdbms.updateMMSFileInfo(currentRow.mseq, mmfu);
				
				/**************************************************************************/
				/**** 초당 전송 리미트를 체크하는 부분 ***/
				while(true) {
					long lTime = Math.abs(System.currentTimeMillis() - lastAction);	
					//1초 이내이면 전송 수를 확인하고, 1초가 지나면 다시 센다.
					if(lTime < 1000) {
						if(sendCount >= configVar.intSendPerSec) {
							MsgUtil.msleep(10);
						} else {
							break;
						}
					} else {
						sendCount = 0;
						lastAction = System.currentTimeMillis();
					}			
				}
				sendCount++;
				
				/*****************************************************
				 * 동보전송 부분 
				 ****************************************************/
				if(currentRow.send_type.equals("2") ) {
					
					/*********** 동보번호 리스트를 주소록 테이블로부터 읽어온다 ****************/
					//send_type -> 1로 변경
					ret = sdbms.updateSend(currentRow.mseq, "1");
					if(ret < 0) {
						sdbms.close();
						sendmms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}

					// 동보 테이블의 전체 레코드 수와 dcnt가 같은지 비교
					adListDCntTotal = sdbms.getDongboCount(currentRow.dkey);
					if(adListDCntTotal != currentRow.dcnt) {
						mLog.put("mseq:[" + currentRow.mseq + "] dcnt failed! checkup donbo table!");
						sdbms.moveLogTable(currentRow.mseq, "802");
						MsgUtil.sleep(1); 
						continue;
					}

					// 동보리스트를 나누어 읽어와 전송한다.
					int curDSndCnt = 0;
					while(true) {


							try {
								phoneList = sdbms.getPhoneList(currentRow.dkey);
								adListDCnt = phoneList.size();
							} catch (SQLException e) {
								e.printStackTrace();
								System.out.println("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
								mLog.put("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
								sdbms.close();
    							sendmms.sClose();
    							return -1;
							} catch (Exception e) {
								e.printStackTrace();
								mLog.put(e);
								sdbms.close();
								sendmms.sClose();
								MsgUtil.msleep(10000);
								return -1;
							}

							// 동보리스트의 전송을 끝냄.
							if(adListDCnt == 0) {
								
    							sdbms.updateSendDongboEnd(currentRow.mseq, currentRow.dkey);
    							System.out.println("End of Dongbo rows, mseq[" + currentRow.mseq + "]");
    							break;
							}
							
							
							// 읽어온 동보 레코드 상태 갱신
							if(sdbms.updateSendDongbo(currentRow.dkey, phoneList) < 0) {
								sdbms.close();
								sendmms.sClose();
								MsgUtil.sleep(3);
								return -1;
							}

							//주소록을 그대로 보낸다.
							ret = sendmms.submit(mmfu, currentRow, phoneList);

							//서버 에러이면 재전송한다(1번만)
							if(ret == 400) {
								mLog.put("Server system error!! submit ack["
										+ ret + "]");
								mLog.put("Retry dongbo submit..");
								System.out.println("Server system error!! submit ack["
										+ ret + "]");
								System.out.println("Retry dongbo submit..");
								MsgUtil.sleep(1);//1초
								ret = sendmms.submit(mmfu, currentRow, phoneList);
							
								//502이면 0.5초 간격으로 최대 5번 재시도
							} else if(ret == 502) {
								for(int k=0; k<5; k++) {
									mLog.put("Submit per sec error!, submit ack["
											+ ret + "]");
									mLog.put("Retry dongbo submit..");				
									System.out.println("Server system error!! submit ack["
											+ ret + "]");
									System.out.println("Retry dongbo submit..");
									MsgUtil.msleep(500);//0.5초
									ret = sendmms.submit(mmfu, currentRow, phoneList);
									if(ret != 502) {
										break;
									}
								}
							}
							
							if(ret < 0) {
								sdbms.close();
								sendmms.sClose();
								MsgUtil.sleep(3);
								return -1;
							}

							curDSndCnt += adListDCnt;
							logStr = Sprintf.printf("[Dongbo] send count(current/total): [%d/%d]" ,
									new Integer(curDSndCnt), new Integer(adListDCntTotal));
							System.out.println(logStr);	
							mLog.put(logStr);	
					}

					continue;
				}
	
				
				
				/**************** 수신거부고객 체크 S ********************************/
				// p_seq가 있을 경우 SPAM Check를 skip한다.
				boolean skipBlockUserChecking = false;
				if(currentRow.pseq != null && currentRow.pseq.length() > 0) {
					skipBlockUserChecking = true;
				}
				
				if(!skipBlockUserChecking 
						&& configVar.isSpamCheck
						&& sdbms.isMMSSpamNumber(currentRow.subid,
															currentRow.dstaddr)) {
					// Numbers flagged as spam are logged with 803 and not submitted.
					ret = sdbms.moveLogTable(currentRow.mseq, 803);
					if(ret < 0){
						sdbms.close();
						sendmms.sClose();
						MsgUtil.sleep(3);
						return -1;
					} else{
						continue; 
					}
				}
				/**************** 수신거부고객 체크 E ********************************/
				
				/************************************************
				 * 잘못된 번호체크를 시행한다.
				 ************************************************/
				if(!CPattern.isPhoneNumber(currentRow.dstaddr)) {
					//error code, 805, Invalid phone number
					ret = sdbms.moveLogTable(currentRow.mseq, 805);
					if(ret < 0){
						sdbms.close();
						sendmms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}else{
						continue;
					} 
				} 
				
				/**********************************************************************/
				ret = sdbms.updateSend(currentRow.mseq, "2"); // 2: send start 
				if(ret < 0) {
					sdbms.close();
					sendmms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				/**********************************************************************/

				
				/*************************************************
				 * Submit를 시행한다. 
				 *************************************************/
				ret = sendmms.submit(mmfu, currentRow);			
				if(ret < 0){
					//send_type -> 0 으로 변경
					sdbms.updateSend(currentRow.mseq, "0");
					
					//소켓을 닫는다.
					sendmms.sClose();
					MsgUtil.sleep(3);
					return -2;
				} else if(ret != 100){ //100이 아니면 ack 결과를 처리한다.
					ackProcess(currentRow.mseq, ret);
				}
			} //for loop of fetched rows
	
			// Waits 5 ms between fetch passes that returned rows.
			MsgUtil.msleep(5);	
		} //while loop of send thread
		
		return -1;
	} //End of sendMMSMsg
}
