/*
 * Logs any exception that escapes a thread using this handler, then ends the whole JVM with exit
 * status 1.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemExitOnUnexpectedErrorHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger LOG = LoggerFactory.getLogger(SystemExitOnUnexpectedErrorHandler.class);

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		LOG.error("Worker exception. Client is no longer operating.", e);
		System.exit(1);
	}
}
