/*
 * A checked exception with an optional message and no other state.
 */
package com.ralnevan.mobagexpromotion.exception;

public class MXPInitFailedException extends Exception {

	public MXPInitFailedException() {
		super();
	}

	public MXPInitFailedException(String message) {
		super(message);
	}
}
