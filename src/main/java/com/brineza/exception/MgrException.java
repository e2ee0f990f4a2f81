/*
 * Checked exception whose constructors pass any message and cause straight to Exception, so
 * callers must catch or declare it.
 */
package com.brineza.exception;

public class MgrException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public MgrException() {
	}

	public MgrException(String message, Throwable cause) {
		super(message, cause);
	}

	public MgrException(String message) {
		super(message);
	}

	public MgrException(Throwable cause) {
		super(cause);
	}



}
