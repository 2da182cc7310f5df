/*
 * Appends text to a named file through one shared instance, opening and closing the file on every
 * call.
 */
package com.client.messaging.lib.log;

import java.io.FileWriter;
import java.io.IOException;

public class FWriter {
	private static FWriter instance = new FWriter();
	
	public static FWriter getInstance(){
		return instance;
	}
	
	/**
	 * 로그파일 쓰기
	 * @param logFileName - 로그파일명
	 * @param logStr - 로그내용
	 * @throws IOException - 파일 쓰기 중 예외처리
	 */
	public synchronized void write(String logFileName, String logStr)
		throws IOException, NullPointerException, Exception {
		
		FileWriter logFile = null;
		
		// Because write is synchronized on the single instance, concurrent callers of it never
		// interleave their appends. Any failure is rethrown unchanged after the finally block has
		// closed the writer.
		try {
			logFile = new FileWriter(logFileName, true); //append
			logFile.write(logStr);
			logFile.close();
		} catch(IOException e) {
			throw e;
		} catch(NullPointerException e) {
			throw e;
		} catch(Exception e) {
			throw e;
		} finally {
			if(logFile != null) {
				try { logFile.close(); } catch(IOException e) { }
			}
		}
	}

}
