/*
 * Callbacks that ChannelWorker, TimerWorker and UserCommandWorker invoke from inside their doWork
 * calls.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

public interface EventHandler {
	void onConnection();
	void onDisconnection();

	void onTimer(long now);
	void onReadable();
	void onWritable();

	void onClientRequestedLogon();
	void onClientRequestedLogout();
	void onClientRequestedDisconnection();
}
