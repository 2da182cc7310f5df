package com.client.messaging.lib.common;

import java.nio.charset.Charset;

/**
 * 문자열 유틸리티. 바이트 길이와 자르기는 MS949 기준이다.
 */
public class StringUtils {

	private static final Charset MS949 = Charset.forName("MS949");

	/**
	 * 문자열 오른쪽을 padChar 로 size 까지 채운다. 길면 자르지 않고, null 은 "" 로 본다.
	 */
	public static String rightPad(String str, int size, char padChar) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < size) {
			sb.append(padChar);
		}
		return sb.toString();
	}

	public static boolean isOnlyDigitsText(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isOnlyDigitsTextForBindId(String str) {
		return isOnlyDigitsText(str);
	}

	public static int getByteLength(String str) {
		if (str == null) return 0;
		return str.getBytes(MS949).length;
	}

	/**
	 * MS949 바이트 위치 start 부터 end 전까지 자른다. 한 문자를 나누지 않는다.
	 */
	public static String subString(String str, int start, int end) {
		if (str == null) return null;
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			int len = ch.getBytes(MS949).length;
			if (pos + len > end) break;
			if (pos >= start) sb.append(ch);
			pos += len;
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * 문자열의 바이트를 여러 charset 으로 출력한다 (charset 확인용).
	 */
	public static void traceCharSet(String str) {
		String[] charSets = {"UTF-8", "MS949", "EUC-KR", "ISO-8859-1", Charset.defaultCharset().name()};
		for (String cs : charSets) {
			StringBuilder sb = new StringBuilder();
			for (byte b : str.getBytes(Charset.forName(cs))) {
				sb.append(String.format("%02X ", b));
			}
			System.out.println("[" + cs + "] " + str + " => " + sb.toString().trim());
		}
	}
}
