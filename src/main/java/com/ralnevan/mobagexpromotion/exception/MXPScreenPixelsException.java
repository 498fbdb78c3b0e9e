/*
 * A checked exception built without a message; it holds no state.
 */
package com.ralnevan.mobagexpromotion.exception;

public class MXPScreenPixelsException extends Exception {

	public MXPScreenPixelsException() {
		super();
	}
}
