/*
 * Detects complete messages in the receive buffer and dispatches them to a handler.
 */
package com.pelsalix.mfapi.enterprise.api;

public interface MessageProvider {

    public boolean hasCompleteMessage(int position, int limit);

    public int dispatch(int position, MessageHandler handler);
}
