package com.calnolix.oopass.core;

/**
 * Failure of an OoPass web-service call. The error code is the HTTP status for an HTTP error,
 * 300 for an answer that could not be read, and -1 when the server could not be reached.
 */
public class OoPassException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public OoPassException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "OoPassException(" + errorCode + "): " + getMessage();
	}
}
