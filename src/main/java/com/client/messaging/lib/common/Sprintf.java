package com.client.messaging.lib.common;

/**
 * C 스타일 문자열 포맷. %s, %d 만 지원하며 인자는 String.valueOf 로 출력한다 (null 은 "null").
 */
public class Sprintf {

	public static String printf(String format, Object... args) {
		StringBuilder sb = new StringBuilder();
		int argIdx = 0;

		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%' && i + 1 < format.length() && (format.charAt(i + 1) == 's' || format.charAt(i + 1) == 'd')) {
				sb.append(argIdx < args.length ? String.valueOf(args[argIdx++]) : "");
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
