/*
 * Unchecked exception used for failed connect, read, send, write and disconnect operations; each
 * constructor passes straight through to the matching RuntimeException constructor.
 */
package com.pelsalix.mfapi.enterprise.api;

public class MFRuntimeException extends RuntimeException {
	public MFRuntimeException(final String message) {
		super(message);
	}

	public MFRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public MFRuntimeException(final Throwable cause) {
		super(cause);
	}

	public MFRuntimeException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MFRuntimeException() {
	}
}
