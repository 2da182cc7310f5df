/*
 * Signals that a peer sent empty required fields, with an optional message.
 */
package com.client.messaging.lib.net;

public class SocketNullDataException extends Exception {
	
	private String errMessage = null;
	
	public SocketNullDataException() {
		
	}

	public SocketNullDataException(String message) {
		errMessage = message;
	}
		
	/**
	 * With no message it returns fixed text; otherwise "(Socket broken)" is prefixed.
	 */
	public String getMessage() {		
		if (errMessage == null) {
			return "Null data received from peer!";
		}
		else {
			return new StringBuilder("(Socket broken)").append(errMessage).toString();
		}
	}

}
