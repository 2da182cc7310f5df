/*
 * Prepares and validates the single attachment a message carries. checkRemoteFtp or
 * checkRemoteHttp download a remote fileloc1 into the mmsfile directory and rewrite fileloc1 to
 * the local path, or to an empty string on failure. setFileInfo then copies filecnt and fileloc1
 * into public fields and runs checkupFileInfo, which fills fileSize and checkFileCnt from the file
 * on disk. confirmFileCount, confirmFileExt, confirmFileSize, showFileInfo and getFileName read
 * that shared state, so they must follow setFileInfo.
 */
package com.client.messaging.lib.common;

import com.client.messaging.lib.inet.FtpGet;
import com.client.messaging.lib.inet.Wget;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.regex.CPattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Checks the single attachment of a message, held in fileloc1 only. It fetches remote files into
 * <home>/mmsfile, then checks count, extension and size.
 */
public class KakaoFileUtil  {
	
	private int maxFileSize;
	/**
	 * fileCnt is the count the message claims, checkFileCnt the count found on disk (only ever 0
	 * or 1), and fileSize the checked file's byte length; all are public and rewritten by
	 * setFileInfo.
	 */
	public  int fileCnt, fileSize, checkFileCnt;
	public  String filePath;
	/**
	 * Set by confirmFileExt: 2 for jpg or jpeg, 0 otherwise.
	 */
	public  int fileType;
	Vector<String> fileExtSet = null;
	private ReadConfig configVar = null;
	private String mmsFilePath = null;
	private gLogger mLog = null;	
	
	
	public KakaoFileUtil(String prjHome, int maxFileSize, int qIndex) {		

		this.maxFileSize = maxFileSize;
		fileCnt = 0;
		checkFileCnt = 0;
		filePath = "";
		fileSize = 0;
		fileType = 0;
		
		setKakaoImgFileExt();
		
		// mmsFilePath is fixed here from the home directory ReadConfig holds at construction time.
		configVar = ReadConfig.getInstance();	
		mmsFilePath = configVar.getHomeDir() + "/mmsfile";
				
		mLog = GetLogger.get(qIndex);
		
	}
	
	/************************************************************************************
	 * 외부 FTP에 위치한 FILE을 home디렉토리/mmsfile 로 받아오고,
	 * fileloc1을 받은 파일 경로로 바꿈. 실패 시 fileloc1은 빈 문자열.
	 ************************************************************************************/
	public int checkRemoteFtp(FetchKData fData) {
		
		String saveFilePath = null;
		
		/***************************************************
		 * ftp remote로 file을 받아오는 case
		 * fData.filecnt >= 1 이고, fileloc1이 FTP URL 형식이면,
		 ***************************************************/
		if(fData.filecnt >= 1)	{
			
			// A null location becomes one space so the URL pattern check gets a string instead of
			// null.
			if(fData.fileloc1 == null) {
				fData.fileloc1 = new String(" ");
			}
			
			if(CPattern.isFTPURLPattern(fData.fileloc1) == true) {
				
				try {
					mLog.put("remote [" + fData.fileloc1 + "]");
					
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);
					
					File checkDir = new File(mmsFilePath);
					if(checkDir.exists() == false) {
						
						// mkdir creates only the last directory level, so the home directory
						// itself must already exist.
						if(checkDir.mkdir() == false) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc1 = new String("");	
						}
						else {
							FtpGet ftpClient = new FtpGet();
							// On success fileloc1 is set to the path built from the URL name,
							// which assumes FtpGet saves the file under that same name.
							if(ftpClient.retriveFile(fData.fileloc1, mmsFilePath) < 0) {
								mLog.put("remote get failed! -[" + saveFilePath + "]");
								fData.fileloc1 = new String("");
							}
							else {
								mLog.put("remote get success -[" + saveFilePath + "]");
								fData.fileloc1 = saveFilePath;
							}
						}
					}
					else {
						FtpGet ftpClient = new FtpGet();
						if(ftpClient.retriveFile(fData.fileloc1, mmsFilePath) < 0) {
							mLog.put("remote get failed! -[" + saveFilePath + "]");
							fData.fileloc1 = new String("");
						}
						else {
							mLog.put("remote get success -[" + saveFilePath + "]");
							fData.fileloc1 = saveFilePath;
						}
					}
				}
				catch (Exception e) {
					mLog.put(e);
					fData.fileloc1 = new String("");
				}
			}
		}	//_*** end of if ftp
		
		// Always 0; the outcome is carried in fileloc1, which is empty after any failure.
		return 0;
	}
	
	/************************************************************************************
	 * 외부 HTTP에 위치한 FILE을 home디렉토리/mmsfile 로 받아오고,
	 * fileloc1을 받은 파일 경로로 바꿈. 실패 시 fileloc1은 빈 문자열.
	 ************************************************************************************/
	public int checkRemoteHttp(FetchKData fData) {
		
		String saveFilePath = null;
		
		/***************************************************
		 * http remote로 file을 받아오는 case
		 * fData.filecnt >= 1 이고, fileloc1이 HTTP URL 형식이면,
		 ***************************************************/
		if(fData.filecnt >= 1)	{
			
			if(fData.fileloc1 == null) {
				fData.fileloc1 = new String(" ");
			}
			
			if(CPattern.isHTTPURLPattern(fData.fileloc1) == true) {
				
				try {
					mLog.put("remote [" + fData.fileloc1 + "]");
					
					saveFilePath = mmsFilePath + "/" + MsgUtil.getFileName(fData.fileloc1);
					
					File checkDir = new File(mmsFilePath);
					if(checkDir.exists() == false) {
						
						if(checkDir.mkdir() == false) {
							mLog.put("mkdir() failed!, path[" + saveFilePath + "]");
							fData.fileloc1 = new String("");	
						}
						else {
			                // A false return from Wget.wget is the only failure signal checked;
			                // the saved name is again taken to be the URL's last segment.
			                if(Wget.wget(mmsFilePath, fData.fileloc1, false, false) == false) {
								mLog.put("remote get failed! -[" + saveFilePath + "]");
								fData.fileloc1 = new String("");
							}
							else {
								mLog.put("remote get success -[" + saveFilePath + "]");
								fData.fileloc1 = saveFilePath;
							}
						}
					}
					else {
						mLog.put(fData.fileloc1);
	                    if(Wget.wget(mmsFilePath, fData.fileloc1, false, false) == false) {
							mLog.put("remote get failed! -[" + saveFilePath + "]");
							fData.fileloc1 = new String("");
						}
						else {
							mLog.put("remote get success -[" + saveFilePath + "]");
							fData.fileloc1 = saveFilePath;
						}
					}
				}
				catch (Exception e) {
					mLog.put(e);
					fData.fileloc1 = new String("");
				}
			}
		}	//_*** end of if http
		
		return 0;
	}
	
	public int setFileInfo(FetchKData fData) {
		
		this.fileCnt  = fData.filecnt;
		this.filePath = fData.fileloc1;
		
		return checkupFileInfo();
	}
	
	private void setKakaoImgFileExt() {
		
		fileExtSet = new Vector<String>(30, 1);
		fileExtSet.addElement("jpg");
		fileExtSet.addElement("jpeg");
	}
	
	private int getFileType(String fileExtName)	{
		
		if(fileExtName.equalsIgnoreCase("jpg") || fileExtName.equalsIgnoreCase("jpeg"))
			return 2;
		
		return 0;
	}
	
	public void setMaxFileSize(int fSize)	{
		maxFileSize = fSize;
	}
	
	/**
	 * Returns 1 when no file is claimed, or when the file exists and is non-empty; otherwise
	 * returns -1. fileSize is cleared first so a failed check does not keep an earlier size.
	 */
	public int checkupFileInfo() {
		
		int fCnt = 0;
		File mFile = null;
		
		fileSize = 0;
		
		if(fileCnt == 0)	{
			checkFileCnt = 0;
			return 1;
		}
		
		try {
			// A null filePath, as when fileloc1 was never set, makes the File constructor throw
			// NullPointerException, logged as file not found.
			mFile = new File(this.filePath);		
		}
		catch (NullPointerException ex0) {
			mLog.put("file not found!, filePath[0] => [" + this.filePath + "]");
			return -1;
		}
		catch (Exception ex1) {
			ex1.printStackTrace();
			return -1;
		}
	
		if(mFile.exists())		{
			fCnt++;
			fileSize = (int)mFile.length();
			
			if(fileSize == 0) {
				mLog.put("file size 0. send fail.!, filePath[0] => [" + this.filePath + "]");
				return -1;
			}
		}
		else		{
			// A failed download leaves fileloc1 empty, which names no existing file and ends here.
			mLog.put("file not exists!, filePath[0] => [" + this.filePath + "]");
			return -1;
		}
		checkFileCnt = fCnt;
		return 1;
	}
	
	public int confirmFileExt() {
		// checkFileCnt is at most 1, so this checks only the single path: "a.JPG" lowers to "jpg",
		// is accepted and sets fileType 2, while "a.png" returns -1.
		for(int i=0; i<checkFileCnt; i++)	{
			String tmpExtName = MsgUtil.getFileExtentionName(this.filePath);
			if(!fileExtSet.contains(tmpExtName.toLowerCase()))	{
				return (i+1) * (-1);
			}	
			this.fileType = getFileType(tmpExtName.toLowerCase());
		}
		return 0;
	}

	/**
	 * False whenever filecnt is above 1, since checkFileCnt never exceeds 1.
	 */
	public boolean confirmFileCount() {
		if(this.fileCnt == this.checkFileCnt)
				return true;
		
		return false;
	}
	
	public int confirmFileSize() {
		for(int i=0; i<checkFileCnt; i++)	{
			// A size equal to the limit passes; e.g. a limit of 300000 with a 300001-byte file
			// returns -1.
			if(maxFileSize < this.fileSize) {
				String logStr = "max file size[" + maxFileSize + "], " + (i+1) + " file size[" + this.fileSize + "]";
				System.out.println(logStr);

				return (i+1) * (-1);
			}
		}
		return 0;
	}
	
	public void showFileInfo() {
		for(int i=0; i<checkFileCnt; i++)	{
			String fileInfo = "[" + (i+1) + "] fileName=[" + this.filePath + "], fileSize=[" + this.fileSize + "]";
			System.out.println(fileInfo);
		}
	}

	public String getFileName(int idx) {
		// Any index from 1 up returns the same single path, since only one attachment is kept.
		if(idx < 1)
				return "";
		
		return this.filePath;
	}
	
	/**
	 * Reads the whole file with the platform default charset in one read call; a missing or
	 * unreadable file yields an empty string.
	 */
	public static String readTxtFile(String filePath) {	

		StringBuffer strBuffer = new StringBuffer();
		BufferedReader br = null;

		try {
			File mfile = new File(filePath);
			char [] c = new char [(int)mfile.length()];
			br = new BufferedReader(new FileReader(mfile));

			// Multi-byte characters decode to fewer chars than bytes, so only the chars read are
			// kept.
			int len = br.read(c);
			strBuffer.append(c, 0, Math.max(len, 0));		
			
		} catch (IOException e) {
			e.printStackTrace();
			return new String("");
		} finally {
			try {
				if(br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strBuffer.toString();
	}
	
}
