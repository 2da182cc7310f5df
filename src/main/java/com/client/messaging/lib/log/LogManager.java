/*
 * Removes old log files from one directory. Callers register file-name prefixes first. deleteLog
 * then lists the directory and keeps only names that pass the log-file pattern and match a
 * registered prefix. It deletes those last modified before the cutoff day and reports each result
 * to the sys logger.
 */
package com.client.messaging.lib.log;

import com.client.messaging.lib.regex.CPattern;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * package com.client.messaging.lib.log;
 *
 *  - log file name 패턴체크.
 *  - pivot값과 불필요로그 삭제.
 */
public class LogManager {
	private String logHome    = null;
	private int keepDay       = 60;
	private Vector<String> prefixSet = null;
	private gLogger mLog = null;

	/**
	 * @param logHome - 로그홈
	 * @param keepDay - 보관일
	 */
	public LogManager(String logHome, int keepDay) {
		this.logHome = logHome;
		this.keepDay = keepDay;

		prefixSet = new Vector<String>(10,1);

		mLog = GetLogger.get(0);
	}

	/**
	 * prefixSet에 로그 파일 prefix 설정
	 * @param logPrefix
	 */
	public void putLogPrefix(String logPrefix) {
		prefixSet.addElement(logPrefix);
	}

	/**
	 * 해당 로그설정 일치여부 체크.
	 * @param lPrefix - 로그 파일 prefix
	 * @return - true, false
	 */
	public boolean isLogPrefix(String lPrefix) {

		// An empty set matches nothing, so deleteLog removes no files until a prefix has been
		// registered.
		if (prefixSet.size()==0) {
			return false;
		}

		int vSize = prefixSet.size();
		int lPrefixLength = lPrefix.length();

		for (int i=0; i<vSize; i++) {
			// skip entries shorter than the prefix
			if (prefixSet.get(i).length()<lPrefixLength) {
				continue;
			}

			// True when some registered entry begins with lPrefix, ignoring case, so a registered
			// "msgA" accepts the file prefix "msg".
			if (prefixSet.get(i).substring(0, lPrefixLength).equalsIgnoreCase(lPrefix)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * file최종수정일이 보관기간보다 지났으면 삭제
	 */
	public void deleteLog() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar pivotCal = Calendar.getInstance();
		// The cutoff is today minus keepDay days. With keepDay 0 the cutoff is today, so only
		// files last modified before today qualify.
		pivotCal.add(Calendar.DATE, this.keepDay * -1);
		String pivotDate = df.format(pivotCal.getTime());
		Integer pivotDateInt = new Integer(pivotDate);

		if (logHome.length()<1) {
			return;
		}

		File dir = new File(logHome);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i=0; i<files.length; i++) {
			File file = files[i];
			String fname = file.getName();

			if (!CPattern.isLogFilePattern(fname)) {
				System.out.println("["+fname+"] is not logfile pattern..");
				continue;
			}

			// logfile pattern..
			String fPrefix = fname.substring(0, fname.indexOf("."));
			if (!isLogPrefix(fPrefix)) {
				continue;
			}

			System.out.println(logHome+System.getProperty("file.separator")+fname);

			Integer fileDateInt =
				new Integer(DateFormatUtils.format(file.lastModified(), "yyyyMMdd"));

			System.out.println("pivot : "+ pivotDateInt.intValue() );
			System.out.println("file  : "+ fileDateInt.intValue() );

			// Both dates are fixed-width yyyyMMdd numbers, so integer order is day order. A file
			// modified on the cutoff day itself is kept.
			if ( pivotDateInt.intValue() > fileDateInt.intValue() ) {
				if (file.delete()) {
					mLog.put("["+fname+"] => delete success..");
				} else {
					mLog.put("["+fname+"] => delete failed!");
				}
			} // modified time
		} // for 
	}
}
