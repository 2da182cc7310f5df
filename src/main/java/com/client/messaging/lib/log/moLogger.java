package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File logger singleton. Writes are synchronized on the one instance, and each put opens, appends
 * to and closes the file.
 */
public class moLogger implements gLogger {

	private String logHome     = null;  // 로그 저장 디렉토리 full path~
	private String logPrefix   = null;  // 로그 파일명 prefix
	private String linePrefix  = null;
	private String linePostfix = null;
	private String writeLogName = null;  // 실제 쓰여질 로그 파일명
	private FileWriter logFile = null;   // 현재 쓸 로그 파일
	private String printTerm   = null;   // 로그 put방향(terminal=("1") or file)
	private long finalWriteTime = 0L;    // 최종 쓰기 시간
	private int debugLevel = 0;          // 디버깅 레벨
	
	private static moLogger instance = new moLogger();

	/**
	 * singleton pattern
	 * @return
	 */
	public static moLogger getInstance() {
		return instance;
	}

	public void setDebugLevel(int level) {
		this.debugLevel = level;
	}

	public synchronized void init(String logHome, String logPrefix, String linePostfix) {
		this.logHome = logHome;
		this.logPrefix = logPrefix+".";
		this.linePrefix = logPrefix;
		this.linePostfix = linePostfix;
		
		logFile = null;
		printTerm = "file";

		writeLogName = this.logHome + "/" + this.logPrefix;

		checkupLog();
		setFinal();
	}

	private void setFinal() {
		finalWriteTime = System.currentTimeMillis();
	}
	/**
	 * @param linePostfix The linePostfix to set.
	 */
	public void setLinePostfix(String linePostfix) {
		this.linePostfix = linePostfix;
	}

	/**
	 * put 방향을 화면출력으로 셋팅함.
	 * @param direction - 1=terminal, 나머지 값은 적용되지 않음.
	 */
	public void setDirection(String direction) {
		if (direction.equalsIgnoreCase("1")) {
			this.printTerm = "terminal";
		}
	}

	public void setLogName() {
		if (this.logPrefix == null || this.logPrefix.length()<1) { return; }

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		this.writeLogName 
			= this.logHome+ "/" + this.logPrefix + dateFormat.format(new Date());

	}
	
	// renames the undated log file to a dated one when the last write was on another day
	private void checkupLog() {
		try {
			Date now = new Date(System.currentTimeMillis());  // now date
			Date lastWrite = new Date(finalWriteTime);  // last write date
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			if (dayFormat.format(now).equalsIgnoreCase(dayFormat.format(lastWrite))) {
				return;
			}
			SimpleDateFormat suffixFormat = new SimpleDateFormat("yyyyMMdd");
			String archiveName = writeLogName+"."+suffixFormat.format(new Date(new File(writeLogName).lastModified()));
			File currentFile = new File(writeLogName);
			if (!currentFile.exists()) {
				return;
			}
			File archiveFile = new File(archiveName);
			currentFile.renameTo(archiveFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * log파일에 log stream을 쓴다.
	 * @param message - 로그메시지
	 */
	public synchronized void put(String message, String tag) {
		setLogName();	
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String timestamp = dateFormat.format(new java.util.Date());
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(linePrefix+":"+timestamp+" "+tag+":");
		logBuffer.append(message);
		// Lines end in CRLF regardless of platform.
		logBuffer.append("\r\n");

		// When logHome is null, the full formatted line goes to standard output instead of a file.
		if (logHome==null) {
			System.out.print(logBuffer);
			return;
		}

		try {
			if (printTerm.equalsIgnoreCase("terminal")) {
				System.out.print(message);
			} else {
				logFile = new FileWriter(writeLogName, true); // append flag true
				logFile.write(logBuffer.toString());
				logFile.close();
			}
		} catch(IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
		    ie.printStackTrace();
		}
		finally {
			try {
				logFile.close();
			} catch(Exception ex) { }
		}
	} // put

	/**
	 * log파일에 log stream을 쓴다.
	 * @param message - 로그메시지
	 */
	public synchronized void put(String message) {
		setLogName();	
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String timestamp = dateFormat.format(new java.util.Date());
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(linePrefix+":"+timestamp+" "+linePostfix+":");
		logBuffer.append(message);
		logBuffer.append("\r\n");

		// When logHome is null, the full formatted line goes to standard output instead of a file.
		if (logHome==null) {
			System.out.print(logBuffer);
			return;
		}

		try {
			if (printTerm.equalsIgnoreCase("terminal")) {
				System.out.print(message);
			} else {
				logFile = new FileWriter(writeLogName, true); // append flag true
				logFile.write(logBuffer.toString());
				logFile.close();
			}
		} catch(IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
		    ie.printStackTrace();
		}
		finally {
			try {
				logFile.close();
			} catch(Exception ex) { }
		}
	} // put
	
	public synchronized void debug(String Message){
		if (debugLevel == 0) return;
		this.put(Message);
	} // debug
	
	
	public synchronized void debug(Exception e){
		if (debugLevel == 0) return;
		this.put(e);
	} // debug Exception e
	
	/** 예외처리.. 
	 * @param e
	 */
	public synchronized void put(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		String trace = baos.toString();
		this.put("Exception : "+trace);
	} // put Exception e
}
