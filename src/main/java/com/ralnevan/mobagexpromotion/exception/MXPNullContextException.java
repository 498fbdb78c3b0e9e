/*
 * A checked exception with no message, cause or extra state.
 */
package com.ralnevan.mobagexpromotion.exception;

public class MXPNullContextException extends Exception {

	public MXPNullContextException() {
		super();
	}
}
