/*
 * Provides one shared logger that writes timestamped lines, through FWriter, to a file whose name
 * ends with the current day. init, effective only on its first call, and reSet store the
 * directory, prefix and line tag. Both rename the undated file logHome/prefix to carry its
 * last-modified date when today differs from the day stored by the previous init or reSet. Each
 * put rebuilds the dated file name and the line, then writes to that file, to standard output
 * before init, or, after setDirection("1"), prints just the message. debug passes calls on only
 * while the debug level is nonzero, and exceptions are logged as stack-trace text.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sLogger5 implements gLogger {
	private String logHome = null;
	private String logPrefix = null;
	private String linePostfix = null;

	private String writeLogName = null;

	private String printTerm = null;
	/**
	 * Time of the last init or reSet in milliseconds; its day decides whether checkupLog renames.
	 */
	private long finalWriteTime = 0;
	private int debugLevel = 0;
	/**
	 * Turns 1 on the first init; afterwards init returns at once, while reSet ignores the flag.
	 */
	private int initFlag = 0;
	private FWriter fWriter = null;
	private FileWriter logFile = null;
	private String linePrefix = null;

	/**
	 * Eagerly created. The private constructor makes getInstance the single access point, so all
	 * users share this state.
	 */
	private static sLogger5 instance = new sLogger5();
	private sLogger5(){}

	public static sLogger5 getInstance(){ return instance; }
	public void setDebugLevel(int debugLevel) { this.debugLevel = debugLevel; }

	// while start system
	public void init(String logHome, String logPrefix, String linePostfix) {
		// Only the first init takes effect; reconfigure with reSet.
		if (initFlag == 1)
			return;

		this.logHome = logHome;
		this.logPrefix = logPrefix;
		this.linePrefix = logPrefix;

		// init keeps the tag exactly as given, with no brackets and no trim, unlike reSet below.
		this.linePostfix = linePostfix;

		logFile = null;
		printTerm = "file";
		// Undated path checked by checkupLog; the next put swaps in the dated path from
		// setLogName.
		writeLogName = logHome + "/" + logPrefix;

		fWriter = FWriter.getInstance();
		// checkupLog has to read the old stored time before setFinal replaces it, or the day would
		// never differ.
		checkupLog();
		setFinal();

		initFlag = 1;
	}
	
	/**
	 * Sets fWriter as init does. Rename only if the day changed since the last init or reSet.
	 */
	public void reSet(String logHome, String logPrefix, String linePostfix) {
		this.logHome = logHome;
		this.logPrefix = logPrefix;
		this.linePrefix = logPrefix;

		// Here the tag is bracketed only when its trimmed length is over one, so "GW" becomes
		// "[GW]" and "A" becomes "". A null tag throws on trim.
		if (linePostfix.trim().length() > 1)
			this.linePostfix = "[" + linePostfix + "]";
		else
			this.linePostfix = "";

		logFile = null;
		printTerm = "file";
		writeLogName = logHome + "/" + logPrefix;
		fWriter = FWriter.getInstance();
		
		checkupLog();
		setFinal();
	}
	
	private void setFinal() {
		finalWriteTime = System.currentTimeMillis();
	}

	public void setLinePostfix(String linePostfix) {
		this.linePostfix = linePostfix;
	}

	public void setDirection(String direction) {
		// Only "1" selects console output; every other value leaves the mode unchanged until reSet
		// sets "file".
		if (direction.equalsIgnoreCase("1")) {
			printTerm = "terminal";
		}
	}

	public void setLogName() {
		// Without a prefix, that is before init or reSet, the name stays as it is.
		if (logPrefix == null)
			return;

		SimpleDateFormat df = new SimpleDateFormat(".yyyyMMdd");

		// logHome "home" with prefix "app" yields "home/app." plus today's yyyyMMdd, one file per
		// day.
		writeLogName = logHome + "/" + logPrefix + df.format(new Date());
	}

	private void checkupLog() {
		try {
			Date cDate = new Date(System.currentTimeMillis()); // current time
			Date fDate = new Date(finalWriteTime); // final write time

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			if (df.format(cDate).equalsIgnoreCase(df.format(fDate))) {
				return;
			} else { // day change
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
				// The suffix is the yyyy-MM-dd of the file's last-modified time. Since
				// finalWriteTime starts at zero, the first init reaches this branch on any date
				// after the epoch day.
				String backupFileName = writeLogName + "." + df2.format(new Date(new File(writeLogName).lastModified()));

				File checkLogFile = new File(writeLogName);
				if (checkLogFile.exists() == false) {
					return;
				}

				File backupFile = new File(backupFileName);
				checkLogFile.renameTo(backupFile); // File Name change
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the given postfix unbracketed; like put(String) it prints to the console before init.
	 */
	public synchronized void put(String logStr, String linePostfix) {
		// Called every time so a line written after midnight goes to the next day's file.
		setLogName();

		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = timeFormat.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		// Gives "<yyyy-MM-dd HH:mm:ss.SSS> <tag>:<message>" followed by CR LF.
		logMsg.append(lTime + " " + linePostfix + ":");
		logMsg.append(logStr);
		logMsg.append("\r\n");

		// With no logHome, as before init, the full line goes to standard output.
		if (logHome == null) {
			System.out.print(logMsg);
			return;
		}

		try {
			if (printTerm.equalsIgnoreCase("terminal")) {
				// Console mode prints the raw message alone: no timestamp, tag or line break.
				System.out.print(logStr);
			} else {
				fWriter.write(writeLogName, logMsg.toString());
			}
		} catch (IOException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same path as the two-argument put, but it takes the tag from the field.
	 */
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
				fWriter.write(writeLogName, logMsg.toString());
			}
		} catch (IOException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	public synchronized void debug(String logStr) {
		// Zero turns debug output off and any other value turns it on. The inner put re-enters the
		// lock this thread already holds.
		if (debugLevel == 0) {
			return;
		}

		put(logStr);
	}

	public synchronized void debug(Exception e) {
		if (debugLevel == 0) {
			return;
		}

		put(e);
	}

	public synchronized void put(Exception e) {
		// The trace is printed into a memory buffer, decoded with the platform default charset,
		// and logged as one multi-line entry.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out);

		e.printStackTrace(printStream);
		String errString = out.toString();

		put( "Exception : "+errString);
	}

};
