package com.pelsalix.mfapi.enterprise.api.engine;

import java.util.concurrent.ThreadFactory;

/**
 * Names the engine thread and gives it the handler for an exception that ends the engine loop.
 */
public class EngineThreadFactory implements ThreadFactory {
	private final String threadName;
	private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	public EngineThreadFactory(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.threadName = threadName;
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, threadName);
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		return thread;
	}
}
