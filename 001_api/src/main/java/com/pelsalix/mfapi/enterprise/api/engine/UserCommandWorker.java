/*
 * Other threads queue commands through start, stop and disconnectNow, and doWork on the loop
 * thread takes at most one per call and fires the matching handler callback.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Processes requests to start/stop API like login or logout request
 */
public class UserCommandWorker implements Worker {

	private enum CommandType {
		START, STOP, DISCONNECT
	}

	private final Queue<CommandType> commands  = new ConcurrentLinkedQueue<>();
	private final EventHandler handler;

	public UserCommandWorker(EventHandler handler) {
		this.handler = handler;
	}

	public void start() {
		commands.add(CommandType.START);
	}

	public void stop() {
		commands.add(CommandType.STOP);
	}

	public void disconnectNow() {
		commands.add(CommandType.DISCONNECT);
	}

	@Override
	public void doWork() {
		// On an empty queue poll returns null, which matches no branch, so the call does nothing.
		CommandType nextCommand = commands.poll();
		if(nextCommand == CommandType.START) {
			handler.onClientRequestedLogon();
		} else if (nextCommand == CommandType.STOP) {
			handler.onClientRequestedLogout();
		} else if (nextCommand == CommandType.DISCONNECT) {
			handler.onClientRequestedDisconnection();
		}
	}
}
