/*
 * Static helpers over java.util.Base64: encodeFromFile reads a whole file into memory and encodes
 * it, and decode uses the MIME decoder.
 */
package com.client.messaging.lib.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * MMS 파일 본문의 Base64 인코딩/디코딩 (java.util.Base64 사용).
 */
public class Base64 {

	public static String encodeFromFile(String path) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * The MIME decoder ignores line breaks and other characters outside the alphabet, so wrapped
	 * input decodes.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
