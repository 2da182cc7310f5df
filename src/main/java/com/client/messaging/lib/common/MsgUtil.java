/*
 * Static helpers for thread pauses, timestamps in the 14-digit yyyyMMddHHmmss form, and conversion
 * between that form and a quoted SQL date literal. It also extracts parts of file paths and month
 * fields. The synchronized date methods all lock the class, so they run one at a time, and each
 * builds its own SimpleDateFormat per call.
 */
package com.client.messaging.lib.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgUtil {

	/**
	 * Returns 0 after the pause, or -1 when interrupted, setting the interrupt flag again so
	 * callers can still see it.
	 */
	public final static int sleep(int sec) {

		try {
			Thread.sleep(sec*1000);
		}
		catch (InterruptedException ex00) {
			Thread.currentThread().interrupt();
			ex00.printStackTrace();
			return -1;
		}
		catch (Exception ex01) {
			ex01.printStackTrace();
		}
		return 0;
	}

	/**
	 * Busy-waits for sec seconds; always returns 0.
	 */
	public final static int sleep2(int sec) {

		int msec = 1000 * sec;
		long saveTime = System.currentTimeMillis();
		long currTime = 0;

		while(true)  {

			currTime = System.currentTimeMillis();
			if((currTime - saveTime) < msec)  {
				continue;
			}
			break;
		}

		return 0;
	}

	/**
	 * Returns 0 after msec milliseconds, or -1 if interrupted.
	 */
	public final static int msleep(int msec) {

		try {
			Thread.sleep(msec);
			return 0;
		}
		catch (InterruptedException ex01)  {
			ex01.printStackTrace();
		}

		return -1;
	}

	public final synchronized static String getCurrentDate() {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}

	/**
	 * Epoch milliseconds sec seconds ago; e.g. sec 60 gives now minus 60000.
	 */
	public final synchronized static long getRelativeTimeSec(int sec) {
		long mili_sec = sec * 1000;
		return Math.abs(System.currentTimeMillis() - mili_sec);
	}

	/**
	 * Local time sec seconds ago as 14 digits; sec 0 gives the same as getCurrentDate.
	 */
	public final synchronized static String getRelativeDate(int sec) {
		long mili_sec = sec * 1000;

		long millis = System.currentTimeMillis() - mili_sec;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date(millis));
	}

	/**
	 * Returns date1 minus date2 in seconds. It gives -1 for a year before 2000 or a non-numeric
	 * year, and 0 when either string fails to parse.
	 */
	public final synchronized static int compareDateTime(String strDate1, String strDate2) {

		/* YYYYMMDDhhmmss format date string */
		String strYear = strDate1.substring(0,4);
		try {
			int intYear = Integer.parseInt(strYear);
			if(intYear < 2000)  {
				System.out.println("request_time out of date!! => ["+strYear+"]");
				return -1;
			}
		}
		catch (NumberFormatException e) {
			System.out.println("Bed request time !! => ["+strYear+"]");
			return -1;
		}

		SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat ("yyyyMMddHHmmss");

		int intTime1 = 0;
		int intTime2 = 0;

		try {
			Date tDate1 = sdf1.parse (strDate1);
			Date tDate2 = sdf2.parse (strDate2);

			// Both times become whole epoch seconds, so two strings equal except for seconds 10
			// and 00 give 10.
			intTime1 = (int)(tDate1.getTime()/1000);
			intTime2 = (int)(tDate2.getTime()/1000);
		}
		catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

		return (intTime1 - intTime2);
	}

	/**
	 * Turns a 14-digit YYYYMMDDhhmmss string into the quoted literal 'YYYY-MM-DD hh:mm:ss'; input
	 * shorter than 14 chars throws StringIndexOutOfBoundsException.
	 */
	public final static String convertSQLDate(String strDate)  {

		String sqlDate = null;

		sqlDate  = "\'";
		sqlDate  = sqlDate + strDate.substring(0, 4);
		sqlDate  = sqlDate + "-";
		sqlDate  = sqlDate + strDate.substring(4, 6);
		sqlDate  = sqlDate + "-";
		sqlDate  = sqlDate + strDate.substring(6, 8);
		sqlDate  = sqlDate + " ";
		sqlDate  = sqlDate + strDate.substring(8, 10);
		sqlDate  = sqlDate + ":";
		sqlDate  = sqlDate + strDate.substring(10, 12);
		sqlDate  = sqlDate + ":";
		sqlDate  = sqlDate + strDate.substring(12, 14);
		sqlDate  = sqlDate + "\'";

		return sqlDate;
	}

	/**
	 * The reverse of convertSQLDate: every non-digit is dropped, so 'YYYY-MM-DD hh:mm:ss' becomes
	 * the 14 digits again.
	 */
	public final static String convertStrDate(String sqlDate)  {

		int dlen = 0;
		char tmpChar;

		dlen = sqlDate.length();
		char[] tmpStrArr = new char[dlen+1];

		int j=0;
		for(int i=0; i<dlen; i++)  {
			tmpChar = sqlDate.charAt(i);

			if(!(tmpChar >= '0' && tmpChar <= '9')) continue;
			else                                    tmpStrArr[j++] = tmpChar;
		}
		return new String(tmpStrArr, 0, j);
	}

	public static String getFileName(String fileName) {
		char tmpChar;
		int findSepIdx = 0;

		int strLen = fileName.length();
		// Scans back to the last / or \; index 0 is never checked, so "/a.jpg" comes back whole
		// while "dir/a.jpg" gives "a.jpg".
		for(int i=strLen-1; i>0; i--)	{
			tmpChar = fileName.charAt(i);
			if(tmpChar == '\\' || tmpChar == '/')	{
				findSepIdx = i;
				break;
			}
		}

		if(findSepIdx != 0)
			return fileName.substring((findSepIdx+1), strLen);

		return new String(fileName);
	}

	public static String getFileExtentionName(String fileName) {

		char tmpChar;
		int findExtIdx = 0;

		int strLen = fileName.length();
		// The same backward scan for the last dot: "a.tar.gz" gives "gz", while a name with no
		// dot, or only a leading one, gives an empty string.
		for(int i=strLen-1; i>0; i--)	{
			tmpChar = fileName.charAt(i);
			if(tmpChar == '.')	{
				findExtIdx = i;
				break;
			}
		}

		if(findExtIdx != 0)
			return fileName.substring((findExtIdx+1), strLen);

		return "";
	}

	public static String getMonthFromDateString(String dateFormat) {

		if(dateFormat == null)
			return null;

		// Characters 4 and 5, the month of a yyyyMM... string; shorter input throws.
		return dateFormat.substring(4, 6);
	}

	public static String getNextMonthFromDateString(String dateFormat) {

		String strNextMonth = null;
		int nextMonth = 0;

		if (dateFormat == null)
			return null;

		try {
			nextMonth = Integer.parseInt(dateFormat.substring(4, 6));
			// Wraps to January: "09" gives "10", "12" gives "01", and a month above 12 also gives
			// "01"; a non-numeric month returns null.
			if(nextMonth >= 12) {
				nextMonth = 1;
			}
			else
				nextMonth++;

			if(nextMonth < 10) {
				strNextMonth = "0" + nextMonth;
			}
			else {
				strNextMonth = "" + nextMonth;
			}

			return strNextMonth;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
