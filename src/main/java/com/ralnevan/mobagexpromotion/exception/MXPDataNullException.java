/*
 * A checked exception that only carries the caller's message.
 */
package com.ralnevan.mobagexpromotion.exception;

public class MXPDataNullException extends Exception {

	public MXPDataNullException(String message) {
		super(message);
	}
}
