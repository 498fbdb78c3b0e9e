/*
 * The SDK's checked exception, which may be thrown with or without a message.
 */
package com.ralnevan.android.lang;

public class SDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDKException() {
		super();
	}

	public SDKException(String message) {
		super(message);
	}
}
