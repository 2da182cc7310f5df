/*
 * Static checks that trim the input and test it against one fixed regex each. Null gives false.
 */
package com.client.messaging.lib.regex;

import java.util.regex.Pattern;

/**
 * 전화번호, URL, 로그 파일명 패턴 체크.
 */
public class CPattern {

	/**
	 * The number starts with 01, then one of 0, 1, 6, 7, 8 or 9, then 7 or 8 digits; for example,
	 * 01012345678 has 11 digits.
	 */
	private static final Pattern PHONE   = Pattern.compile("^01[016789][0-9]{7,8}$");
	private static final Pattern HTTPURL = Pattern.compile("^https?://.+", Pattern.CASE_INSENSITIVE);
	private static final Pattern FTPURL  = Pattern.compile("^ftp://.+", Pattern.CASE_INSENSITIVE);
	/**
	 * A log name is letters, digits, '_' or '-', then a dot, then at least eight digits, dots or
	 * dashes.
	 */
	private static final Pattern LOGFILE = Pattern.compile("^[A-Za-z0-9_-]+\\.[0-9.-]{8,}$");

	private static boolean matches(Pattern p, String str) {
		// matches() needs the whole trimmed string to fit the pattern, not just a part of it.
		return str != null && p.matcher(str.trim()).matches();
	}

	public static boolean isPhoneNumber(String str) {
		return matches(PHONE, str);
	}

	public static boolean isHTTPURLPattern(String str) {
		return matches(HTTPURL, str);
	}

	public static boolean isFTPURLPattern(String str) {
		return matches(FTPURL, str);
	}

	public static boolean isLogFilePattern(String str) {
		return matches(LOGFILE, str);
	}
}
