/*
 * Drives non-blocking socket IO on one selector: register attaches an EventHandler and asks for
 * connect and read readiness, notifyPendingWrite adds write interest, and each doWork waits
 * briefly for ready keys and hands them to the attached handler. Checked IO errors from opening
 * the selector or selecting are rethrown as MFRuntimeException.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

/**
 * All IO (read, write, connect, disconnect) is handled by this worker.
 * A failed connection attempt is reported to the handler as a disconnection.
 */

public class ChannelWorker implements Worker {
	/**
	 * Caps each select at 10 ms so that doWork returns even when nothing is ready, which lets
	 * Engine's loop go on to its other workers.
	 */
	private static final long TIMEOUT_MS = 10L;
	private final Selector selector;


	public ChannelWorker() {
		try {
			this.selector = Selector.open();
		} catch (IOException e) {
			throw new MFRuntimeException(e);
		}

	}

	public void register(SocketChannel channel, EventHandler eventHandler) {
		try {
			channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ, eventHandler);
		} catch (ClosedChannelException e) {
			throw new MFRuntimeException(e);
		}
	}

	public void notifyPendingWrite(SocketChannel channel){
		SelectionKey selectionKey = channel.keyFor(selector);
		// The channel must already be registered with this selector, because keyFor returns null
		// otherwise; OR-ing the flags keeps the connect and read interest already set.
		selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
	}

	@Override
	public void doWork() {
		try {
			select();
		} catch (IOException e) {
			throw new MFRuntimeException(e);
		}

	}

	private void select() throws IOException {
		int readyCount = selector.select(TIMEOUT_MS);
		if (readyCount <= 0) {
			return;
		}
		Set<SelectionKey> keys = selector.selectedKeys();
		// Each step checks isValid again because an earlier callback for the same key may have
		// closed the channel; connect is handled before write, and write before read.
		for (SelectionKey key : keys) {
			if (!key.isValid()) {
				key.cancel();
			}
			if(key.isValid() && key.isConnectable()) {
				handleConnectable(key);
			}
			if(key.isValid() && key.isWritable()) {
				handleWritable(key);
			}
			if(key.isValid() && key.isReadable()) {
				handleReadable(key);
			}
		}
		// The selector never removes keys from this set itself, so without the clear the next
		// select would dispatch the same readiness again.
		keys.clear();

	}

	private void handleReadable(SelectionKey key) {
		EventHandler sessionHandler = (EventHandler) key.attachment();
		sessionHandler.onReadable();
	}

	private void handleWritable(SelectionKey key) {
		EventHandler sessionHandler = (EventHandler) key.attachment();
		// Clears write interest before the onWritable call, so that a partial write within it can
		// ask for another through notifyPendingWrite.
		key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
		sessionHandler.onWritable();
	}

	private void handleConnectable(SelectionKey key) {
		SocketChannel channel = (SocketChannel) key.channel();

		boolean connected;
		try {
			connected = channel.finishConnect();
		} catch (IOException ex) {
			connected = false;
		}

		EventHandler sessionHandler = (EventHandler) key.attachment();
		if(connected) {
			sessionHandler.onConnection();
		} else {
			sessionHandler.onDisconnection();
		}
	}
}
