package com.valrovan.sdk.exception;

/**
 * An error of the fusion SDK: the code and message the game is given, and a detail for the log.
 */
public class ValroVanFusionException extends Exception {

	private final int errorCode;
	private final String detail;

	public ValroVanFusionException(int errorCode, String message, String detail, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.detail = detail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}
}
