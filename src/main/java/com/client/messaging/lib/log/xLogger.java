/*
 * Writes timestamped log lines through one shared instance, either appending to a file under a
 * configured directory or printing to standard output. init configures directory, prefix and
 * postfix once, while reSet replaces them at any time. Both first rename a file left from an
 * earlier day. Every put recomputes the target name with a .yyyyMMdd suffix, opens the file in
 * append mode, writes one line and closes it, so no handle is held between calls. debug calls pass
 * through only when the debug level is nonzero, and exceptions are logged as their full stack
 * trace text.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class xLogger implements gLogger {

	private String logHome = null;
	private String logPrefix = null;
	private String linePostfix = null;
	private String writeLogName = null;
	private FileWriter logFile = null;
	private String printTerm = null;

	/**
	 * Epoch milliseconds of the last init or reSet, used by checkupLog as the previous day. Its
	 * starting value of 0 makes the first init see a different day.
	 */
	private long finalWriteTime = 0L;
	private int debugLevel = 0;
	/**
	 * Becomes 1 after the first init, which turns later init calls into no-ops; reSet ignores it.
	 */
	private int initFlag = 0;
	private String linePrefix = null;

	private static xLogger instance = new xLogger();

	private xLogger() {
	}

	public static xLogger getInstance() {
		return instance;
	}

	@Override
	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	@Override
	public synchronized void init(String logHome, String logPrefix, String linePostfix) {
		if (initFlag == 1)
			return;

		this.logHome = logHome;
		this.logPrefix = logPrefix;
		this.linePrefix = logPrefix;
		this.linePostfix = linePostfix;
		this.logFile = null;
		printTerm = "file";

		this.writeLogName = this.logHome + "/" + this.logPrefix;
		// checkupLog must run before setFinal, because it compares today with the time that
		// setFinal then overwrites.
		checkupLog();
		setFinal();
		initFlag = 1;
	}

	/**
	 * 로그 설정정보를 reSet한다.
	 * 
	 * @param logHome
	 * @param logPrefix
	 * @param linePostfix
	 */
	public synchronized void reSet(String logHome, String logPrefix, String linePostfix) {
		this.logHome = logHome;
		this.logPrefix = logPrefix;
		this.linePrefix = logPrefix;
		this.linePostfix = linePostfix;
		this.logFile = null;
		printTerm = "file";

		this.writeLogName = this.logHome + "/" + this.logPrefix;
		checkupLog();
		setFinal();
	}

	/**
	 * 마지막 기록 시각을 현재 시각으로 설정한다.
	 */
	private void setFinal() {
		finalWriteTime = System.currentTimeMillis();
	}

	@Override
	public void setLinePostfix(String linePostfix) {
		this.linePostfix = linePostfix;
	}

	@Override
	public void setDirection(String direction) {
		// Any value other than "1" leaves the direction unchanged, and a null direction throws
		// NullPointerException.
		if (direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	}

	@Override
	public void setLogName() {
		if (logPrefix == null)
			return;

		SimpleDateFormat df = new SimpleDateFormat(".yyyyMMdd");
		// For example logHome "logs" and prefix "app" give "logs/app.yyyyMMdd" with today's date,
		// so writes move to a new file when the day changes.
		this.writeLogName = logHome + "/" + logPrefix + df.format(new Date());
	}

	/**
	 * 날짜가 변경될 경우 로그 파일 명을 변경한다.
	 */
	private void checkupLog() {
		try {
			Date cDate = new Date(System.currentTimeMillis());
			Date fDate = new Date(finalWriteTime);
			// 년월일
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			// Still the same calendar day as the last init or reSet, so there is nothing to
			// rotate.
			if (df.format(cDate).equalsIgnoreCase(df.format(fDate)))
				return;

			df = new SimpleDateFormat("yyyy-MM-dd");
			// The backup name is the current path plus ".yyyy-MM-dd" of the file's last write.
			String backupFileName = writeLogName + "." + df.format(new Date(new File(writeLogName).lastModified()));
			File checkLogFile = new File(writeLogName);
			// lastModified is read before this check and is 0 for a missing file, but that name is
			// discarded by returning here.
			if (!checkLogFile.exists())
				return;
			File backupFile = new File(backupFileName);
			// The boolean result of renameTo is ignored, so a failed rename is not reported.
			checkLogFile.renameTo(backupFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void put(String logStr, String linePostfix) {
		setLogName();

		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = timeFormat.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		// The line format is "yyyy-MM-dd HH:mm:ss.SSS <postfix>:<message>" followed by CRLF.
		logMsg.append(lTime + " " + linePostfix + ":");

		logMsg.append(logStr);
		logMsg.append("\r\n");

		// Before init, logHome is null, so the formatted line goes to standard output and
		// printTerm, still null, is never read.
		if (logHome == null) {
			System.out.print(logMsg);
			return;
		}

		try {

			// Terminal mode prints only the raw message, without the timestamp, the postfix or a
			// line ending.
			if (printTerm.equalsIgnoreCase("terminal")) {
				System.out.print(logStr);
			} else {
				logFile = new FileWriter(writeLogName, true);
				logFile.write(logMsg.toString());
				logFile.close();
			}

		} catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		} finally {
			// This second close is always attempted. Its exceptions are discarded, including the
			// NullPointerException thrown when no writer was ever opened.
			try {
				logFile.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public synchronized void put(String logStr) {
		setLogName();

		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = timeFormat.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		logMsg.append(lTime + " " + linePostfix + ":");

		logMsg.append(logStr);
		logMsg.append("\r\n");

		if (logHome == null) {
			System.out.print(logMsg);
			return;
		}

		try {

			if (printTerm.equalsIgnoreCase("terminal")) {
				System.out.print(logStr);
			} else {
				logFile = new FileWriter(writeLogName, true);
				logFile.write(logMsg.toString());
				logFile.close();
			}

		} catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		} finally {
			try {
				logFile.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public synchronized void debug(String logStr) {
		// With a debug level of 0, the default, the message is dropped.
		if (debugLevel == 0)
			return;

		this.put(logStr);
	}

	@Override
	public synchronized void debug(Exception e) {
		if (debugLevel == 0)
			return;

		this.put(e);
	}

	@Override
	public synchronized void put(Exception e) {
		// The stack trace is rendered into memory and passed to a single put call, so its line
		// breaks end up inside one timestamped entry.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out);
		e.printStackTrace(printStream);
		String errString = out.toString();

		this.put("Exception : " + errString);
	}

}
