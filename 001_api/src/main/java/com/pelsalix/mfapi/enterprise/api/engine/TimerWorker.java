/*
 * Turns repeated doWork polling into onTimer callbacks spaced by at least DELAY_MS of clock time.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

import java.time.Clock;

/**
 * Calls the handler's timer callback at most once every DELAY_MS milliseconds.
 */
public class TimerWorker implements Worker {
	private static final long DELAY_MS = 10L;
	private final Clock clock;
	private final EventHandler eventHandler;
	/**
	 * Starts at 0, so the first doWork call fires at once.
	 */
	private long nextEventTime;

	public TimerWorker(Clock clock, EventHandler eventHandler) {
		this.clock = clock;
		this.eventHandler = eventHandler;
	}

	@Override
	public void doWork() {
		long now = clock.millis();
		if(now >= nextEventTime) {
			eventHandler.onTimer(now);
			nextEventTime = now + DELAY_MS;
		}
	}
}
