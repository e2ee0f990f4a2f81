/*
 * Checked exception with the same four constructors as MgrException, a separate type so callers
 * can catch each one apart.
 */
package com.brineza.exception;

public class SVSException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public SVSException() {
	}

	public SVSException(String message, Throwable cause) {
		super(message, cause);
	}

	public SVSException(String message) {
		super(message);
	}

	public SVSException(Throwable cause) {
		super(cause);
	}



}
