/*
 * Polls a database for ready Kakao messages, checks each row, and submits the valid ones to a
 * gateway socket while limiting how many go out per second. The constructor prepares the file
 * helper and the database helper; sendKakaoMsg then connects the database, binds the socket and
 * loops forever, fetching rows and checking them. A row that fails a check is moved to the log
 * table with a numeric result code and skipped. Rows with send_type "2" are sent in batches from a
 * phone list; other rows are sent one at a time, and ackProcess maps each non-100 ack to either a
 * log move or a send-state reset. sendKakaoMsg returns -1 on database or socket failure and -2
 * when a single submit hits a network error, so a caller must call it again to reconnect.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.KakaoTableCheck;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.dbms.CommonDbms;
import com.client.messaging.lib.dbms.KakaoDbms;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.CommonSocket;
import com.client.messaging.lib.net.KakaoSocket;
import com.client.messaging.lib.net.KakaoSocketLegacy;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Holds one database helper, one file helper and one gateway socket; sendkakao stays null until
 * sendKakaoMsg creates it, so the private helpers are only meaningful after that call has begun.
 */
class KakaoSender {

	/**
	 * Reused for every row: setFileInfo fills per-row state that confirmFileExt, confirmFileSize,
	 * checkFileCnt and updateKakaoImgFileInfo read afterwards, so those calls must follow
	 * setFileInfo for the same row.
	 */
	private KakaoFileUtil kakaofu	= null;
	private ReadConfig configVar	= null;
	private gLogger mLog			= null;	
	private KakaoDbms sdbms			= null;
	/**
	 * Assigned in sendKakaoMsg as either the legacy or the current socket, depending on the
	 * version-compatibility setting.
	 */
	private CommonSocket sendkakao	= null;
	private String prjHome			= null;
	private int nLogger;
	
	/**
	 * constructor
	 * @param String prjHome
	 * @param int nLogger
	 */
	KakaoSender(String prjHome, int nLogger) {
		
		configVar = ReadConfig.getInstance();
		mLog = GetLogger.get(nLogger);

		// The product is passed to KakaoFileUtil as its maximum image size.
		int maxImgFileSize = MSGLCODE.MAX_KAKAO_IMG_SIZE * MSGLCODE.Kbyte;		// 500 * 1000   500KB
		kakaofu = new KakaoFileUtil(
				configVar.getHomeDir(),
				maxImgFileSize,
				nLogger);
		
		// Created here but not connected; sendKakaoMsg opens the connection before any query runs.
		sdbms = new KakaoDbms(prjHome, nLogger);
		
		this.prjHome = prjHome;
		this.nLogger = nLogger;
	}
	
	/**
	 * ack result handling -> move Log Table or reset send state
	 * @param String mKey
	 * @param int ackRslt
	 * @return
	 */
	private int ackProcess(String mKey, int ackRslt) {
		
		int ret;

		// Only 400 and 502 keep the row in the message table, by setting its send state back to 0
		// so a later fetch can pick it up again; 200, 201, 501, 503 to 507 and every unlisted code
		// move the row to the log table with the ack as its result. For example, ack 502 calls
		// updateSend(mKey, 0), and ack 999 goes through the default move. The caller ignores the
		// returned value.
		switch (ackRslt) {
			// success
			case 200 :
			// Falls through on purpose, so success codes share the same log move as the listed
			// failure codes.
			case 201 :
			
			// fail and log save
			case 501 :
			case 503 :
			case 504 :
			case 505 :
			case 506 :
			case 507 :
				ret = sdbms.moveLogTable(mKey, ackRslt);		// MOVE from MSG TO LOG
				break;
				
			// temporal fail, send_state retry = 0
			case 400 :
			case 502 :
				ret = sdbms.updateSend(mKey, 0);
				break;
				
			default : 		
				ret = sdbms.moveLogTable(mKey, ackRslt);		// MOVE from MSG TO LOG
				break;
		}
		
		return ret;
	}
	
	/**
	 * SEND_VALID is in minute unit
	 * @param String strReqTime
	 * @return int
	 */
	private int confirmReqTime(String strReqTime) {
		
		int fetchMsgValid;
		String strLimitTime = null;	

		// Builds a limit time that is sendValid minutes relative to now and compares the request
		// time with it; the caller treats a negative result as expired. A non-numeric sendValid
		// returns 0, so the caller's check does not fire and the row is not expired for that
		// reason.
		try {
			fetchMsgValid = Integer.parseInt(configVar.sendValid.trim());
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);		// SEND_VALID is in minute unit
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mLog.put("Invalied fetch-msg-valid : " + configVar.sendValid);
			System.out.println("Invalied fetch-msg-valid : " + configVar.sendValid);
			return 0;				
		}
		
		return MsgUtil.compareDateTime(strReqTime, strLimitTime);
	}

	/**
	 * Create msg table and queue tables(msg_queue_block, msg_dstaddr_list)
	 * @return int
	 */
	private int createQueueTable() {
		
		// Returns 0 whenever the helper exists, because the results of the three create calls are
		// not checked.
		if (sdbms == null)
			return -1;
		
		sdbms.createTable("msg");
		
		sdbms.createTableExt("msg_queue_block");
		sdbms.createTableExt("msg_dstaddr_list");
		
		return 0;
	}	
	
	/**
	 * Fetch ready message, interact with Server, Create Query and Execute
	 * @param int mod
	 * @param int modarg
	 * @return
	 */
	public int sendKakaoMsg(int mod, int modarg) {

		int ret;
		int sendCount = 0;

		// lastAction and sendCount form a one-second window for the throughput limit in the inner
		// loop further down.
		long lastAction = System.currentTimeMillis();
		int adListDCnt = 0;

		// config print
		configVar.showConfigInfo();
	
		// dbms logging..
		if(sdbms.getLogKind() == 0) // 0x0001-->stdout logging..
		{
			// A log kind of 0 is switched to 1 before connecting, so database logging is on during
			// this run.
			sdbms.setLogKind(1);
		}
		
		// Retries the connection every 5 seconds with no limit; only a non-negative result leaves
		// the loop.
		for (;;) {
			ret = sdbms.connect();
			if (ret >= 0)
				break;
			
			System.out.println("sendKakaoMsg() Failed to connect dbms...");
			mLog.put("sendKakaoMsg() Failed to connect dbms...");
			MsgUtil.sleep(5);
		}
		
		System.out.println("sendKakaoMsg() Connect dbms success..");
		mLog.put("sendKakaoMsg() Connect dbms success..");

		if(configVar.isSupportV16()) {
			System.out.println("dbg:: *** KakaoSender tableCheck ***");	
			ret = KakaoTableCheck.check(sdbms, mLog, configVar);
			if(ret == -1) return -1;
		}
		
		sdbms.initQuery();
		
		// bind to Kakao server
		if (configVar.hasVersionCompatibility()) {
			sendkakao = new KakaoSocketLegacy(prjHome, nLogger);
		} else {
			sendkakao = new KakaoSocket(prjHome, nLogger);
		}
		
		// Only 100 counts as a successful bind; the socket is closed before each retry so the next
		// bind starts on a fresh connection.
		for (;;) {
			ret = sendkakao.bind();
			
			if (ret == 100)
				break;

			// retry bind
			System.out.println("sendKakaoMsg() Bind failed to Kakao G/W, errcode[" + ret + "]");
			mLog.put("sendKakaoMsg() Bind failed to Kakao G/W, errcode["+ret+"]");
			sendkakao.sClose();
			MsgUtil.sleep(5);
		}

		System.out.println("sendKakaoMsg() Bind success...");
		mLog.put("sendKakaoMsg() Bind success...");

		// set fetch sleep interval
		int fsleep = Integer.parseInt(configVar.selInterval);
		// A selInterval of 0 or above 10 becomes 1 second, so 15 gives 1 and 3 stays 3. This
		// interval is the pause taken after an empty fetch.
		if ((fsleep == 0) || (fsleep > 10)) {
			fsleep = 1;
		}
		
		Vector fetchRows = null;
		Vector phoneList = null;
		int adListDCntTotal = 0;

		// This loop has no normal exit; the method leaves it only by returning -1 or -2.
		for (;;) {
			
			// BLOCK_TIME
			if (configVar.isBlockTime()) {
				// During block time no rows are fetched; each 2-second pass calls the database and
				// socket linker calls instead, and a negative socket result closes both
				// connections and returns -1.
				MsgUtil.sleep(2);
				sdbms.sendLinker();
				ret = sendkakao.sendLinkerR("knd");
				
				if (ret < 0) {
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				continue;
			}
			
			// fetch ready message from database
			try {
				fetchRows = sdbms.fetchKakaoData(mod, modarg);
				
				// An empty fetch waits fsleep seconds and calls the socket linker before fetching
				// again.
				if (fetchRows.isEmpty()) {
					MsgUtil.sleep(fsleep);
					ret = sendkakao.sendLinkerR("knd");
					
					if (ret < 0) {
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}					
			} catch (NullPointerException e) {
				e.printStackTrace();
				sdbms.close();
				sendkakao.sClose();
				MsgUtil.sleep(3);
				return -1;
			} catch (UnsupportedEncodingException e) {
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendkakao.sClose();
				MsgUtil.sleep(3);
				return -1;
			} catch (SQLException e) {
				System.out.println(e.getErrorCode());
				System.err.println(e);
				mLog.put("Err Code -[" + e.getErrorCode() + "]");
				mLog.put(e);
				
				// A positive result from tableCreationForDBError refetches without closing
				// anything; any other result closes both connections and returns -1.
				ret = CommonDbms.tableCreationForDBError(sdbms, e);
				
				if (ret > 0)
					continue;

				sdbms.close();
				sendkakao.sClose();
				MsgUtil.sleep(3);
				return -1;
			}catch (Exception ee) {
				mLog.put(ee);
				sdbms.close();
				sendkakao.sClose();
				MsgUtil.sleep(3);
				return -1;
			}				

			// FetchKData instance
			FetchKData currentRow = null;
			int fetchCount = fetchRows.size();
			boolean imgLinkExist = false;
			
			for (int listIdx = 0; listIdx < fetchCount; listIdx++) {
				try {
					currentRow = (FetchKData)fetchRows.get(listIdx);
				} catch (IndexOutOfBoundsException e) {
					// fetch and send index
					System.out.println("fetch and send msg count : " + listIdx);
					
					break;
					
				} catch (NullPointerException e) {
					mLog.put(e);
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				}catch(Exception ee){
					mLog.put(ee);
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;				
				}

				if (currentRow == null) {
					System.out.println("currentRow is null, listIdx:" + listIdx);
					break;
				}

				// check the request time is in valid period 
				if (confirmReqTime(currentRow.request_time) < 0) {
					
					// Rows older than the valid window are logged with "900"; moveLogTable is
					// called with both string and int codes in this method.
					ret = sdbms.moveLogTable(currentRow.mseq, "900");
					if (ret < 0) {
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}
				
				// next type 7, 8, 9 인데 text2가 없으면 fail
				if ("7".equals(currentRow.k_next_type) || "8".equals(currentRow.k_next_type) || "9".equals(currentRow.k_next_type)) {
					if (currentRow.text2 == null || currentRow.text2.length() == 0) {
						ret = sdbms.moveLogTable(currentRow.mseq, 924);
						if (ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						continue;
					}
				}
				
				// ft - 템플릿 코드가 없는데 알림톡인경우
				if (currentRow.msg_type.equals("6") && (currentRow.k_template_code == null || currentRow.k_template_code.length() == 0)) {
					ret = sdbms.moveLogTable(currentRow.mseq, 920);
					if (ret < 0) {
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}
				
				// 본문길이 1000자 초과인 경우
				if (currentRow.text != null && currentRow.text.length() > MSGLCODE.MAX_KAKAO_TEXT_SIZE) {
					ret = sdbms.moveLogTable(currentRow.mseq, 921);
					if (ret < 0) {
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					continue;
				}

				// Both values are reset for each row, so an image flag or a negative result from
				// the previous row cannot affect this one or trigger the finally block.
				imgLinkExist = false;
				ret = 0;

				// k_button 항목점검 - 2.0
				try {

					// 호환 모드이면서 k_attach가 없으면 개별 button 컬럼을 점검한다
					if (configVar.hasVersionCompatibility()&&(currentRow.k_attach == null || currentRow.k_attach.length() == 0)) {
						
						// Each of the five button slots is checked only when its name is set, and
						// a digit type is padded by _addZero, e.g. "1" becomes "01". Button 1
						// differs from the others: a non-null non-digit type gives 926, while a
						// missing type gives 925 only when the URL is also empty. For buttons 2 to
						// 5, a missing type gives 925 and any other non-digit type gives 926.
						if (currentRow.k_button_name != null) {
							
							if (StringUtils.isOnlyDigitsText(currentRow.k_button_type)) {
								// 숫자 button type은 두 자리로 맞춘다
								currentRow.k_button_type = _addZero(currentRow.k_button_type);
							} else {
								
								if (currentRow.k_button_type != null) {
									// button type이 숫자가 아니면 fail
									ret = sdbms.moveLogTable(currentRow.mseq, 926);
									continue;
								}

								// button type이 없을 때 button url이 없으면 fail
								if (currentRow.k_button_url == null || currentRow.k_button_url.length() == 0) {
									ret = sdbms.moveLogTable(currentRow.mseq, 925);
									continue;
								}
							}
						}
						
						if (currentRow.k_button2_name != null) {
							if (StringUtils.isOnlyDigitsText(currentRow.k_button2_type)) {
								currentRow.k_button2_type = _addZero(currentRow.k_button2_type);
							} else {
								if (currentRow.k_button2_type == null) {
									// button type이 없으면 fail
									ret = sdbms.moveLogTable(currentRow.mseq, 925);
									continue;
								}
								
								ret = sdbms.moveLogTable(currentRow.mseq, 926);
								continue;
							}
						}
						
						if (currentRow.k_button3_name != null) {
							if (StringUtils.isOnlyDigitsText(currentRow.k_button3_type)) {
								currentRow.k_button3_type = _addZero(currentRow.k_button3_type);
							} else {
								if (currentRow.k_button3_type == null) {
									// button type이 없으면 fail
									ret = sdbms.moveLogTable(currentRow.mseq, 925);
									continue;
								}
								
								ret = sdbms.moveLogTable(currentRow.mseq, 926);
								continue;
							}
						}
						
						if (currentRow.k_button4_name != null) {
							if (StringUtils.isOnlyDigitsText(currentRow.k_button4_type)) {
								currentRow.k_button4_type = _addZero(currentRow.k_button4_type);
							} else {
								if (currentRow.k_button4_type == null) {
									// button type이 없으면 fail
									ret = sdbms.moveLogTable(currentRow.mseq, 925);
									continue;
								}
								
								ret = sdbms.moveLogTable(currentRow.mseq, 926);
								continue;
							}
						}
						
						if (currentRow.k_button5_name != null) {
							if (StringUtils.isOnlyDigitsText(currentRow.k_button5_type)) {
								currentRow.k_button5_type = _addZero(currentRow.k_button5_type);
							} else {
								if (currentRow.k_button5_type == null) {
									// button type이 없으면 fail
									ret = sdbms.moveLogTable(currentRow.mseq, 925);
									continue;
								}
								
								ret = sdbms.moveLogTable(currentRow.mseq, 926);
								continue;
							}
						}
						
					} else if (currentRow.k_attach != null && currentRow.k_attach.length() > 0) {

						// The attachment JSON may be split over k_attach and k_attach2, so both
						// are joined before parsing. json-simple returns null for text it cannot
						// parse, which logs the row with 931.
						String attachJSON = (currentRow.k_attach==null?"":currentRow.k_attach)
											+(currentRow.k_attach2==null?"":currentRow.k_attach2);

						JSONObject jobj = (JSONObject)JSONValue.parse(attachJSON);
						if (jobj == null) {
							ret = sdbms.moveLogTable(currentRow.mseq, 931);
							continue;
						}
						
						JSONObject attachment = (JSONObject)jobj.get("attachment");
						if (attachment == null) {
							ret = sdbms.moveLogTable(currentRow.mseq, 932);
							continue;
						}

						JSONArray buttons = (JSONArray)attachment.get("button");
						if (buttons == null) {
							ret = sdbms.moveLogTable(currentRow.mseq, 933);
							continue;
						}

						//(2.0) 잘못된 button은 fail처리
						boolean needCont = false;
						// The first button without a name gives 934 and the first without a type
						// gives 935; break only leaves this button loop, so needCont carries the
						// skip out to the row loop.
						for (Object o: buttons ) {
							JSONObject jo = (JSONObject)o;
							String name = (String)jo.get("name");
							String type = (String)jo.get("type");
							
							// button name 이 없을 때 fail
							if (name == null) {
								needCont = true;
								ret = sdbms.moveLogTable(currentRow.mseq, 934);
								break;
							}
							
							// button type 이 없을 때 fail
							if (type == null) {
								needCont = true;
								ret = sdbms.moveLogTable(currentRow.mseq,935);
								break;
							}
						}
						
						if(needCont) {
							continue;
						}
						
						// An image entry only sets the flag; it is compared later with the number
						// of files actually found, and a mismatch gives 936.
						JSONObject image = (JSONObject)attachment.get("image");
						if (image != null) {
							imgLinkExist = true;
						}
					}
					
				} finally {
				
					// error handling
					if (ret < 0) {
						// Runs on every continue inside the try as well, so a failed log move in
						// any button or attachment branch still closes both connections and
						// returns -1.
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					
				}
				// (2.0) k_attach extract & k_button 항목점검 end

				// check file information
				kakaofu.checkRemoteHttp(currentRow);
				kakaofu.checkRemoteFtp(currentRow);
				
				//  (2.0) 이미지 사이즈 및 url 형식 confirm 처리
				if ((ret = kakaofu.setFileInfo(currentRow)) < 0) {
					// A negative result carries a file index: ret -2 logs "2th" and asks
					// getFileName(2) for the name. The move result for "806" is not checked.
					mLog.put((ret * -1) + "th file vaild error!, [" + kakaofu.getFileName(ret * -1) + "]");
					System.out.println((ret*-1) + "th file vaild error!, [" + kakaofu.getFileName(ret * -1) + "]");
					
					sdbms.moveLogTable(currentRow.mseq, "806");		// 이미지 로컬path 유효성 체크
					continue;
				}
					
				// check file extention
				if ((ret = kakaofu.confirmFileExt()) < 0) {
					
					mLog.put((ret * -1) + "th file extention error!, [" + kakaofu.getFileName(ret * -1) + "]");
					System.out.println((ret * -1) + "th file extention error!, [" + kakaofu.getFileName(ret * -1) + "]");
					
					sdbms.moveLogTable(currentRow.mseq, "800"); 	// LOG table에 들어가면서 해당 에러가 발생했다는걸 기입해주어야 한다.
					continue;
					
				}
					
				// check file size
				if ((ret = kakaofu.confirmFileSize()) < 0) {
					
					mLog.put((ret * -1) + "th file size exceed limit!,[" + kakaofu.getFileName(ret * -1) + "]");
					System.out.println((ret * -1) + "th file size exceed limit!,[" + kakaofu.getFileName(ret * -1) + "]");
						
					sdbms.moveLogTable(currentRow.mseq, "801");
					continue;
					
				}

				// When files exist, an alimtalk row (msg_type "6") is rejected with 922, and other
				// rows whose text exceeds the smaller file-message limit get 921.
				if (kakaofu.checkFileCnt > 0) {
					
					// K message
					if (currentRow.msg_type.equals("6")) {
						mLog.put((ret * -1) + "th Do Not Need a File in arlim talk,[" + kakaofu.getFileName(ret * -1) + "]");
						System.out.println((ret * -1) + "th Do Not Need a File in arlim talk,[" + kakaofu.getFileName(ret * -1) + "]");
						
						ret = sdbms.moveLogTable(currentRow.mseq, "922");
						
						if (ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						continue;
						
					} else if (currentRow.text != null && currentRow.text.length() > MSGLCODE.MAX_KAKAO_FT_TEXT_IMG) {
						// 파일 + 친구톡 400자 이내 지원!!
						ret = sdbms.moveLogTable(currentRow.mseq, 921);
						
						if (ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						continue;
					}
				} else {
					
					// The attachment declared an image but no file was found for it, so the row is
					// logged with 936.
					if(imgLinkExist) {
						// 이미지 경로만 정의되어있고, 실제 있는 파일이 없는 경우
						ret = sdbms.moveLogTable(currentRow.mseq, 936);
						
						if (ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						continue;
					}
				}
				// 이미지 처리 끝

				// copy file information in current fetch data to temp db
				sdbms.updateKakaoImgFileInfo(currentRow.mseq, kakaofu);
				
				// Loops until this row is handled inside a window that has quota left. For
				// example, with intSendPerSec at 50, a 51st row in the same second polls every 10
				// ms until one second has passed; the counters then reset and the row goes out as
				// the first of the new window. A dongbo row uses one unit of quota no matter how
				// many numbers it holds.
				for (;;) {
					// TPS controller
					// when exceed limit, sleep to match tps
					long lTime = Math.abs(System.currentTimeMillis() - lastAction);
					
					if (lTime < 1000) { 	// 1 second
						
						if (sendCount < configVar.intSendPerSec) {
						
							sendCount++;
							
							if (currentRow.send_type.equals("2")) {
								
								// Dongbo rows are marked with state "1", while single rows use "2"
								// further down.
								ret = sdbms.updateSend(currentRow.mseq, "1");
								if (ret < 0) {
									sdbms.close();
									sendkakao.sClose();
									MsgUtil.sleep(3);
									return -1;
								}
								
								adListDCntTotal = sdbms.getDongboCount(currentRow.dkey);
								
								// The number of phone rows stored for the dkey must equal the
								// row's dcnt; a mismatch logs 802, waits 1 second and breaks out
								// of the throughput loop to go to the next row.
								if (adListDCntTotal != currentRow.dcnt) {
									mLog.put("mseq:[" + currentRow.mseq + "] dcnt failed! checkup donbo table!");
									sdbms.moveLogTable(currentRow.mseq, "802");
									
									MsgUtil.sleep(1);
									break;
								}
								
								/* dongbo count - END
								 * 
								 * dongbo table select and send messages loop
								 */
								
								int curDSndCnt = 0;
								String buf = "";
								// Each pass fetches a batch of numbers, marks it in the dongbo
								// table, then submits it; the loop ends only when getPhoneList
								// returns an empty list.
								while (true) {
									try {
										phoneList = sdbms.getPhoneList(currentRow.dkey);
										adListDCnt = phoneList.size();
									} catch (SQLException e) {
										e.printStackTrace();
										System.out.println("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
										mLog.put("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
										sdbms.close();
										sendkakao.sClose();
										return -1;
									} catch (Exception ee) {
										ee.printStackTrace();
										mLog.put(ee);
										sdbms.close();
										sendkakao.sClose();
										MsgUtil.msleep(10000);
										return -1;
									}

									if (adListDCnt == 0) {
										break;
									}

									// db dongbo table update
									ret = sdbms.updateSendDongbo(currentRow.dkey, phoneList);			
									if (ret < 0) {
										sdbms.close();
										sendkakao.sClose();
										MsgUtil.sleep(3);
										return -1;
									}

									// send message to KGW
									ret = sendkakao.submit(kakaofu, currentRow, phoneList);
									
									// Ack 400 is retried once after 1 second, and 502 up to five
									// more times at 500 ms each, stopping at the first other ack;
									// e.g. 502, 502, 200 stops after the second retry. Only a
									// negative result aborts, and batch acks are not passed to
									// ackProcess.
									if (ret == 400) {
										mLog.put("Server system error!! submit ack[" + ret + "]");
										mLog.put("Retry dongbo submit..");
										
										System.out.println("Server system error!! submit ack[" + ret + "]");
										System.out.println("Retry dongbo submit..");
										
										// retry process
										MsgUtil.sleep(1);	//  1 sec
										ret = sendkakao.submit(kakaofu, currentRow, phoneList);
										
									} else if (ret == 502) {
										
										for (int k = 0; k < 5; k++) {
											mLog.put("Submit per sec error!, submit ack[" + ret + "]");
											mLog.put("Retry dongbo submit..");
											
											System.out.println("Server system error!! submit ack[" + ret + "]");
											System.out.println("Retry dongbo submit..");
												
											MsgUtil.msleep(500);	//  1/2 sec
											ret = sendkakao.submit(kakaofu, currentRow, phoneList);
											
											if (ret != 502) {
												break;
											}
											
										} // re-try end
									}
																			
									if (ret < 0) {
										sdbms.close();
										sendkakao.sClose();
										MsgUtil.sleep(3);
										return -1;
									}
									
									// Counts numbers submitted so far: batches of 100 and 40 with
									// a total of 140 print 100/140 and then 140/140.
									curDSndCnt += adListDCnt;
									buf = Sprintf.printf("[Dongbo] send count(current/total): [%d/%d]", new Integer(curDSndCnt), new Integer(adListDCntTotal));
									System.out.println(buf);
									mLog.put(buf);
								} // 동보 발송 loop
								
								// Called once after the phone list is used up; break then leaves
								// the throughput loop for the next fetched row.
								sdbms.updateSendDongboEnd(currentRow.mseq, currentRow.dkey);
								System.out.println("End of Dongbo rows, mseq[" + currentRow.mseq + "]");
								break;
							}

							// HERE: normal message
							
							// 수신번호 스팸 필터링
							if (configVar.isSpamCheck) {
								// With spam checking on, a blocked receiver logs the row with 803
								// and skips the send.
								if (sdbms.isKakaoSpamNumber(currentRow.subid, currentRow.dstaddr) == true) {
									ret = sdbms.moveLogTable(currentRow.mseq, 803);
									
									if (ret < 0) {
										sdbms.close();
										sendkakao.sClose();
										MsgUtil.sleep(3);
										return -1;
									}
									break;
								}
							}
							
							// 전화번호 형식이 아니면 fail
							if (!CPattern.isPhoneNumber(currentRow.dstaddr)) {
								// A receiver that does not match the phone-number pattern is
								// logged with 805.
								ret = sdbms.moveLogTable(currentRow.mseq, 805);
								
								if (ret < 0) {
									sdbms.close();
									sendkakao.sClose();
									MsgUtil.sleep(3);
									return -1;
								}
								break;
							}
							
							// The row is marked with state "2" before submitting; if the submit
							// fails, it is put back to "0" so a later fetch resends it.
							ret = sdbms.updateSend(currentRow.mseq, "2");
							if (ret < 0) {
								sdbms.close();
								sendkakao.sClose();
								MsgUtil.sleep(3);
								return -1;
							}
							
							// send message to KGW
							ret = sendkakao.submit(kakaofu, currentRow);
							// Only the socket is closed here, and -2 tells the caller that the
							// database connection is still open.
							if (ret < 0) {	// There are network error, reprocess
								sdbms.updateSend(currentRow.mseq, "0");		// 접속 문제로 전송되지 않은 데이터는 send_state 원복
								sendkakao.sClose();
								
								MsgUtil.sleep(3);
								return -2;
							}
							
							// ack other than 100 is handled by result code
							if (ret != 100) {
								// Ack 100 leaves the row as it is; any other ack goes through
								// ackProcess, which either moves the row to the log table or
								// resets it for a retry.
								ackProcess(currentRow.mseq, ret);
							}
							
							break;
						} else {
							// Quota for this window is used up, so the loop polls every 10 ms
							// until the window ends.
							MsgUtil.msleep(10);
						}
						
					} else {	// 1 second passed, reset counters
						
						// TPS controller(control send_per_sec, time passed)
						sendCount = 0;
						lastAction = System.currentTimeMillis();
						
					}
				} // TPS controller
			}
			
			// A short 5 ms pause follows each processed batch before the next fetch.
			MsgUtil.msleep(5);
		}
	}// main excute logic
	
	/**
	 * padding char
	 * @param num
	 * @return
	 */
	private String _addZero(String num) {
		// Pads a single character to two, so "3" becomes "03"; null, empty and longer values are
		// returned unchanged.
		if (num != null && num.length() == 1) {
			return "0" + num;
		}
		return num;
	}
	
}
