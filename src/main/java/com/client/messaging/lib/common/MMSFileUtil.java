/*
 * Checks up to five local files listed in a FetchMData before they are sent, after first turning
 * remote FTP or HTTP slots into downloaded local copies. checkRemoteFtp and checkRemoteHttp
 * rewrite the fileloc slots in place, using paths under the configured home directory's mmsfile
 * folder. setFileInfo copies the count and paths into filePath and runs checkupFileInfo, which
 * records sizes and checkFileCnt. The confirm and show methods read that shared state, so they
 * give meaningful results only after setFileInfo or checkupFileInfo has run. Failures report the
 * first failing slot as a negative 1-based number, so -2 means the second file.
 */
package com.client.messaging.lib.common;

import com.client.messaging.lib.inet.FtpGet;
import com.client.messaging.lib.inet.Wget;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.regex.CPattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MMSFileUtil {
	/**
	 * Byte limit applied by confirmFileSize; a file of exactly this size passes.
	 */
	private int maxFileSize;
	/**
	 * Number of slots the caller declared, set by setFileInfo; checkupFileInfo walks this many
	 * entries of filePath.
	 */
	public int fileCnt;
	/**
	 * Byte length per slot, zeroed at the start of every checkupFileInfo run.
	 */
	public int[] fileSize;
	/**
	 * Slots that passed checkupFileInfo; the confirm and show loops are bounded by this, not by
	 * fileCnt.
	 */
	public int checkFileCnt;
	public String[] filePath;
	/**
	 * Codes from getFileType, written slot by slot by the two extension checks.
	 */
	public int[] fileType;
  /**
   * Accepted extensions, all stored in lower case, so callers lowercase before calling contains.
   */
  Vector <String> fileExtSet = null;
  private ReadConfig  configVar=null;
  /**
   * Download directory for remote slots and prefix of every rewritten local path.
   */
  private String mmsFilePath = null;
  private gLogger mLog = null;

	/**
	 * The arrays are fixed at five entries, matching fileloc1 to fileloc5. mmsFilePath comes from
	 * ReadConfig's home directory, so a home of /app gives /app/mmsfile. The logger is picked by
	 * qIndex.
	 */
	public MMSFileUtil(String prjHome, int maxFileSize, int qIndex) {
		this.maxFileSize = maxFileSize;
		fileCnt = 0;
		checkFileCnt = 0;
		filePath = new String[5];
		fileSize = new int[5];
		fileType = new int[5];
		setMMSFileExt();
		configVar = ReadConfig.getInstance();
		mmsFilePath  = configVar.getHomeDir() + "/mmsfile";
		mLog = GetLogger.get(qIndex); 
	}

	/**
	 * Each of the five slots is handled alike and only up to filecnt. A slot holding an FTP URL is
	 * downloaded into mmsFilePath and rewritten to the local path; on failure it is set to an
	 * empty string. Slots that do not match the pattern are left as they are. Always returns 0.
	 */
	public int checkRemoteFtp(FetchMData fData) {
		String saveFilePath = null;
		
		if(fData.filecnt >= 1) {
			// A null slot becomes a single space so the pattern check always gets a string; that
			// space stays in the slot when it does not match.
			if(fData.fileloc1 == null) fData.fileloc1 = new String(" ");
			if(CPattern.isFTPURLPattern(fData.fileloc1)) {
				try {
					mLog.put("remote ["  + fData.fileloc1 + "]");
					// The local path appends MsgUtil.getFileName of the URL to mmsFilePath.
					// retriveFile is given only the directory, so the slot is rewritten to this
					// computed name rather than to any name reported by the download.
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);

					// mkdir creates only the last directory level, so the home directory must
					// already exist. The existence check repeats for every slot, and a directory
					// created for slot 1 is simply found by later slots.
					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc1 = new String("");
						} else {
							FtpGet ftpClient = new FtpGet();
							
							// A negative rc counts as failure; zero or any positive value counts
							// as success.
							int rc = ftpClient.retriveFile(fData.fileloc1, mmsFilePath);
							if(rc < 0) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc1 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc1 = saveFilePath;
							}
						}
					} else {
						FtpGet ftpClient = new FtpGet();
						
						int rc = ftpClient.retriveFile(fData.fileloc1, mmsFilePath);
						if(rc < 0) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc1 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc1 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc1 = new String("");
				}
			}
		}

		if(fData.filecnt >= 2) {
			if(fData.fileloc2 == null) fData.fileloc2 = new String(" ");
			if(CPattern.isFTPURLPattern(fData.fileloc2)) {
				try {
					mLog.put("remote ["  + fData.fileloc2 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc2);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc2 = new String("");
						} else {
							FtpGet ftpClient = new FtpGet();
							
							int rc = ftpClient.retriveFile(fData.fileloc2, mmsFilePath);
							if(rc < 0) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc2 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc2 = saveFilePath;
							}
						}
					} else {
						FtpGet ftpClient = new FtpGet();
						
						int rc = ftpClient.retriveFile(fData.fileloc2, mmsFilePath);
						if(rc < 0) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc2 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc2 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc2 = new String("");
				}
			}
		}

		if(fData.filecnt >= 3) {
			if(fData.fileloc3 == null) fData.fileloc3 = new String(" ");
			if(CPattern.isFTPURLPattern(fData.fileloc3)) {
				try {
					mLog.put("remote ["  + fData.fileloc3 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc3);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc3 = new String("");
						} else {
							FtpGet ftpClient = new FtpGet();

							int rc = ftpClient.retriveFile(fData.fileloc3, mmsFilePath);
							if(rc < 0) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc3 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc3 = saveFilePath;
							}
						}
					} else {
						FtpGet ftpClient = new FtpGet();

						int rc = ftpClient.retriveFile(fData.fileloc3, mmsFilePath);
						if(rc < 0) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc3 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc3 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc3 = new String("");
				}
			}
		}

		if(fData.filecnt >= 4) {
			if(fData.fileloc4 == null) fData.fileloc4 = new String(" ");
			if(CPattern.isFTPURLPattern(fData.fileloc4)) {
				try {
					mLog.put("remote ["  + fData.fileloc4 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc4);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc4 = new String("");
						} else {
							FtpGet ftpClient = new FtpGet();

							int rc = ftpClient.retriveFile(fData.fileloc4, mmsFilePath);
							if(rc < 0) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc4 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc4 = saveFilePath;
							}
						}
					} else {
						FtpGet ftpClient = new FtpGet();

						int rc = ftpClient.retriveFile(fData.fileloc4, mmsFilePath);
						if(rc < 0) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc4 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc4 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc4 = new String("");
				}
			}
		}

		if(fData.filecnt >= 5) {
			if(fData.fileloc5 == null) fData.fileloc5 = new String(" ");
			if(CPattern.isFTPURLPattern(fData.fileloc5)) {
				try {
					mLog.put("remote ["  + fData.fileloc5 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc5);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc5 = new String("");
						} else {
							FtpGet ftpClient = new FtpGet();

							int rc = ftpClient.retriveFile(fData.fileloc5, mmsFilePath);
							if(rc < 0) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc5 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc5 = saveFilePath;
							}
						}
					} else {
						FtpGet ftpClient = new FtpGet();

						int rc = ftpClient.retriveFile(fData.fileloc5, mmsFilePath);
						if(rc < 0) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc5 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc5 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc5 = new String("");
				}
			}
		}

		return 0;
	}
	
	/**
	 * Works the same way as checkRemoteFtp, but matches HTTP URLs and fetches them with Wget.
	 */
	public int checkRemoteHttp(FetchMData fData) {
		String saveFilePath = null;
		
		if(fData.filecnt >= 1) {
			if(fData.fileloc1 == null) fData.fileloc1 = new String(" ");
			// Same flow as the FTP branch; a null slot is first replaced by a single space.
			if(CPattern.isHTTPURLPattern(fData.fileloc1)) {
				try {
					mLog.put("remote ["  + fData.fileloc1 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc1 = new String("");
						} else {
							// Wget.wget reports success as a boolean; false clears the slot to an
							// empty string.
							boolean rc = Wget.wget(mmsFilePath, fData.fileloc1,false,false);
							if(!rc) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc1 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc1 = saveFilePath;
							}
						}
					} else {
						// Only slot 1 logs the bare URL a second time before fetching.
						mLog.put(fData.fileloc1);
						boolean rc = Wget.wget(mmsFilePath, fData.fileloc1,false,false);
						if(!rc) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc1 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc1 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc1 = new String("");
				}
			}
		}

		if(fData.filecnt >= 2) {
			if(fData.fileloc2 == null) fData.fileloc2 = new String(" ");
			if(CPattern.isHTTPURLPattern(fData.fileloc2)) {
				try {
					mLog.put("remote ["  + fData.fileloc2 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc2);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc2 = new String("");
						} else {
							boolean rc = Wget.wget(mmsFilePath, fData.fileloc2,false,false);
							if(!rc) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc2 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc2 = saveFilePath;
							}
						}
					} else {
						boolean rc = Wget.wget(mmsFilePath, fData.fileloc2,false,false);
						if(!rc) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc2 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc2 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc2 = new String("");
				}
			}
		}

		if(fData.filecnt >= 3) {
			if(fData.fileloc3 == null) fData.fileloc3 = new String(" ");
			if(CPattern.isHTTPURLPattern(fData.fileloc3)) {
				try {
					mLog.put("remote ["  + fData.fileloc3 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc3);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc3 = new String("");
						} else {
							boolean rc = Wget.wget(mmsFilePath, fData.fileloc3,false,false);
							if(!rc) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc3 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc3 = saveFilePath;
							}
						}
					} else {
						boolean rc = Wget.wget(mmsFilePath, fData.fileloc3,false,false);
						if(!rc) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc3 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc3 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc3 = new String("");
				}
			}
		}

		if(fData.filecnt >= 4) {
			if(fData.fileloc4 == null) fData.fileloc4 = new String(" ");
			if(CPattern.isHTTPURLPattern(fData.fileloc4)) {
				try {
					mLog.put("remote ["  + fData.fileloc4 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc4);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc4 = new String("");
						} else {
							boolean rc = Wget.wget(mmsFilePath, fData.fileloc4,false,false);
							if(!rc) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc4 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc4 = saveFilePath;
							}
						}
					} else {
						boolean rc = Wget.wget(mmsFilePath, fData.fileloc4,false,false);
						if(!rc) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc4 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc4 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc4 = new String("");
				}
			}
		}

		if(fData.filecnt >= 5) {
			if(fData.fileloc5 == null) fData.fileloc5 = new String(" ");
			if(CPattern.isHTTPURLPattern(fData.fileloc5)) {
				try {
					mLog.put("remote ["  + fData.fileloc5 + "]");
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc5);

					File checkDir = new File(mmsFilePath);
					if(!checkDir.exists()) {
						if(!checkDir.mkdir()) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc5 = new String("");
						} else {
							boolean rc = Wget.wget(mmsFilePath, fData.fileloc5,false,false);
							if(!rc) {
								mLog.put("remote get failed! -["  + saveFilePath + "]");
								fData.fileloc5 = new String("");
							} else {
								mLog.put("remote get success -["  + saveFilePath + "]");
								fData.fileloc5 = saveFilePath;
							}
						}
					} else {
						boolean rc = Wget.wget(mmsFilePath, fData.fileloc5,false,false);
						if(!rc) {
							mLog.put("remote get failed! -["  + saveFilePath + "]");
							fData.fileloc5 = new String("");
						} else {
							mLog.put("remote get success -["  + saveFilePath + "]");
							fData.fileloc5 = saveFilePath;
						}
					}
				} catch (Exception e) {
					mLog.put(e);
					fData.fileloc5 = new String("");
				}
			}
		}

		return 0;
	}

	public int setFileInfo(FetchMData fData) {
		// The fields are passed as they are. A slot that a checkRemote method cleared to ""
		// therefore fails checkupFileInfo, because new File("") does not exist, and the call
		// returns that slot's negative number.
		return setFileInfo(fData.filecnt, fData.fileloc1, fData.fileloc2, fData.fileloc3, fData.fileloc4, fData.fileloc5);
	}

	/**
	 * fCnt must be between 0 and 5.
	 */
	public int setFileInfo(int fCnt, String fPath1, String fPath2, String fPath3, String fPath4, String fPath5) {
		this.fileCnt = fCnt;
		this.filePath[0] = fPath1;
		this.filePath[1] = fPath2;
		this.filePath[2] = fPath3;
		this.filePath[3] = fPath4;
		this.filePath[4] = fPath5;
		
		// Returns 1 when every declared file exists and is non-empty, otherwise minus the first
		// bad slot.
		return checkupFileInfo();
	}
	
  private void setMMSFileExt() {
    // The initial capacity of 30 grows by one element at a time; twelve extensions are added.
    fileExtSet = new Vector <String> (30, 1);
    fileExtSet.addElement("txt");
    fileExtSet.addElement("text");
    fileExtSet.addElement("plan");
    
    fileExtSet.addElement("htm");
    fileExtSet.addElement("html");

    fileExtSet.addElement("jpg");
    fileExtSet.addElement("jpeg");
    fileExtSet.addElement("sis");
    fileExtSet.addElement("bmp");
    fileExtSet.addElement("mmf");

    fileExtSet.addElement("k3g");
    fileExtSet.addElement("skvm");
  }
  
  private int getFileType(String fileExtName) {
    // Comparison ignores case. Each of the twelve extensions in fileExtSet maps to a non-zero
    // code, and extensions on the same line of the set share a code, such as txt, text and plan
    // giving 11.
    if      (fileExtName.equalsIgnoreCase("txt"))  return 11;
    else if (fileExtName.equalsIgnoreCase("text")) return 11;
    else if (fileExtName.equalsIgnoreCase("plan")) return 11;
    else if (fileExtName.equalsIgnoreCase("htm"))  return 12;
    else if (fileExtName.equalsIgnoreCase("html")) return 12;
    else if (fileExtName.equalsIgnoreCase("jpg"))  return 21;
    else if (fileExtName.equalsIgnoreCase("jpeg")) return 21;
    else if (fileExtName.equalsIgnoreCase("sis"))  return 22;
    else if (fileExtName.equalsIgnoreCase("bmp"))  return 23;
    else if (fileExtName.equalsIgnoreCase("mmf"))  return 31;
    else if (fileExtName.equalsIgnoreCase("k3g"))  return 41;
    else if (fileExtName.equalsIgnoreCase("skvm")) return 42;
    // Unknown extensions give 0. The confirm methods check fileExtSet first, so they never store
    // this value.
    return 0;
  }

	public void setMaxFileSize(int fSize) {
		this.maxFileSize = fSize;
	}
	
	public int checkupFileInfo() {
		int fCnt = 0;
		File mFile = null;
		
		// Clearing all five sizes keeps slots past fileCnt from showing sizes left over from an
		// earlier call.
		for(int i=0; i<5; i++) fileSize[i] = 0;
		
		for(int i=0; i<fileCnt; i++) {
			try {
				// File's constructor throws NullPointerException for a null path, which is
				// reported as a missing file in that slot.
				mFile = new File(filePath[i]);
			} catch (NullPointerException e) {
				mLog.put("file not found!, filePath[" + i + "] => [" + filePath[i] + "]");
				// For example, a null third path returns -3, and the slots after it are not
				// examined.
				return ((i + 1) * -1);
			} catch (Exception e) {
				e.printStackTrace();
				return ((i + 1) * -1);
			}
			
			if(!mFile.exists()){
				mLog.put("file not exists!, filePath[" + i + "] => [" + filePath[i] + "]");
				return ((i + 1) * -1);
			}
			else {
				fCnt ++;
				// The long length is cast to int before being stored.
				fileSize[i] = (int) mFile.length();
				// An empty file is rejected like a missing one, because it cannot be sent.
				if(fileSize[i] == 0) {
					mLog.put("file size 0. send fail.!, filePath[" + i + "] => [" + filePath[i] + "]");
					return ((i + 1) * -1);
				}
			}
		}
		
		// Reached only when every slot passed, so fCnt equals fileCnt here. Early returns leave
		// checkFileCnt at the value from the previous call.
		this.checkFileCnt = fCnt;
		
		return 1;
	}

	public boolean confirmFileCount() {
		// True after a successful checkupFileInfo. After a failed one it compares against the
		// stale count.
		if(this.fileCnt == this.checkFileCnt) return true;
		else return false;
	}

	public int confirmFileSize() {
    String logStr;
    
    for(int i=0; i<checkFileCnt; i++) {
      // Only a strictly larger size fails. With maxFileSize 1000 and sizes 500 and 1200 the result
      // is -2, while a size of exactly 1000 passes.
      if(maxFileSize < fileSize[i]) {
        logStr = "max file size[" + maxFileSize + " " + i + "th file size[" + fileSize[i] + "]";
        // Printed to standard output, not through the queue logger.
        System.out.println(logStr);
        
        return (i + 1) * (-1);
      }
    }
		
		return 0;
	}
	
	public void showFileInfo() {
		String fileInfo = null;
		
		for(int i=0; i<checkFileCnt; i++) {
			// Slots are numbered from 1 in the output, matching the negative codes returned
			// elsewhere.
			fileInfo = "[" + (i+1)  + "] fileName=[" + filePath[i] + "], fileSize=[" + fileSize[i] + "]";
			System.out.println(fileInfo);
		}
		
	}
	
	public int confirmAttachFileExt() {
    int i;
    String tmpExtName;

		for(i=0; i<checkFileCnt; i++){
			// The extension is trimmed here, unlike in confirmFileExt, so surrounding spaces do
			// not cause a rejection.
			tmpExtName = MsgUtil.getFileExtentionName(filePath[i]).trim();
      // Text and HTML extensions are refused here even though fileExtSet contains them. "plan" is
      // not in this list, so it passes on to the set check.
      if (tmpExtName.toLowerCase().equals("txt")  ||
          tmpExtName.toLowerCase().equals("text") ||
          tmpExtName.toLowerCase().equals("htm")  ||
          tmpExtName.toLowerCase().equals("html")) {
        // For files photo.jpg and note.txt the result is -2, and fileType[0] has already been set
        // to 21.
        return (i + 1) * (-1);
      }

			if(!fileExtSet.contains(tmpExtName.toLowerCase())){
        return ((i + 1) * -1);
      } else {
        // Types stored for earlier slots stay written when a later slot fails.
        fileType[i] = getFileType(tmpExtName.toLowerCase());
      }
		}
		return 0;
	}

	public int confirmFileExt() {
    int i;
    String tmpExtName;

		for(i=0; i<checkFileCnt; i++){
			// No trim here, so an extension with surrounding spaces is not found in the set. All
			// twelve set entries, including text and HTML, are accepted.
			tmpExtName = MsgUtil.getFileExtentionName(filePath[i]);
			if(!fileExtSet.contains(tmpExtName.toLowerCase())){
        return ((i + 1) * -1);
      }
      fileType[i] = getFileType(tmpExtName.toLowerCase());
		}
		return 0;
	}

	/**
	 * idx is 1-based to match the slot numbering of fileloc1 to fileloc5. Values below 1 give "".
	 */
	public String getFileName(int idx) {
		if(idx < 1) return "";
		// An idx from 1 to 5 returns whatever setFileInfo stored, including slots beyond fileCnt.
		return filePath[idx - 1];
	}
	
	public boolean downFromWeb() {
		// Returns true without doing any work.
		return true;
	}
	
  /**
   * Returns the file's text read in the platform default charset, or "" when an IOException
   * occurs.
   */
  public static String readTxtFile(String filePath){

     StringBuffer strBuffer=new StringBuffer();

     BufferedReader br = null;
     try {
        File mfile=new File(filePath);
        // length() returns 0 for a missing file. The FileReader constructor then throws
        // FileNotFoundException, an IOException, so the method returns "".
        char[] c = new char[(int)mfile.length()];
        br = new BufferedReader(new FileReader(mfile));
        // A single read call reads the file; multi-byte characters decode to fewer chars than
        // bytes, so only the chars read are kept.
        int len = br.read(c);
        // read returns -1 at end of stream. Clamping to 0 keeps the length passed to append
        // non-negative, so an empty result is returned instead of an exception.
        strBuffer.append(c, 0, Math.max(len, 0));
        return strBuffer.toString();
     }
     catch (IOException e) {
        e.printStackTrace();
        // The stack trace goes to standard error, and callers get an empty string they cannot tell
        // apart from an empty file.
        return new String("");
     }
     finally {
        try {
           // reader stays null when the file could not be opened
           if (br != null) {
              br.close();
           }
        } catch (IOException e) {
           e.printStackTrace();
        }
     }
  }
  

}
