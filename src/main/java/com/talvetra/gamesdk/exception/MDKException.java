/*
 * Checked exception that carries a numeric code beside the message; MDKHttp.ERROR_NETWORK (-1)
 * marks failures that got no usable reply.
 */
package com.talvetra.gamesdk.exception;

/**
 * An SDK failure with the error code that the callers branch on, such as 30404 (guest access),
 * 40105 (bad client parameter) or 40213 (the client app cannot open a screen).
 */
public class MDKException extends Exception {

	private final int errorCode;

	public MDKException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
