/*
 * Makes connection attempts paced by the timer. Each tick calls connect only while a connection is
 * needed and at least 5000 ms have passed since the last attempt. A disconnection, meaning the
 * attempt failed, marks a connection as needed again. A successful connection moves to the
 * logging-on state. A client logout disconnects and moves to offline waiting.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineConnectingState extends AbstractState {

    private static final Logger LOG = LoggerFactory.getLogger(OfflineConnectingState.class);

    /**
     * State Name.
     */
    private static final String NAME = "OfflineConnecting";
    /**
     * Delay in milliseconds we will wait before retrying a connection again.
     */
    protected static final long RECONNECTION_DELAY_MS = 5_000L;
    /**
     * Flag indicating whether a connection is needed.
     */
    private boolean requiresConnection;
    /**
     * Timestamp of when we last attempted a connection.
     */
    private long lastConnectionAttemptTimestamp;

    public OfflineConnectingState(final StateContext context) {
        super(context, NAME);
        // lastConnectionAttemptTimestamp starts at 0, so the first attempt happens on the first
        // tick with a timestamp of at least 5000.
        requiresConnection = true;
    }

    @Override
    public void onConnection() {
        context.moveToLoggingOnState();
    }

    @Override
    public void onDisconnection() {
        LOG.info("Failed to connect. The target system is either not reachable or your connection details are incorrect. Retrying connection.");
        requiresConnection = true;
    }

    @Override
    public void onClientRequestedLogout() {
        context.disconnect();
        context.moveToOfflineWaitingState();
    }

    @Override
    public void onTimer(final long currentTimestampMs) {
        tryToConnect(currentTimestampMs);
    }

    private void tryToConnect(final long currentTimestampMs) {
        if (requiresConnection && timeForReconnectionAttempt(currentTimestampMs)) {
            // The flag is cleared before connecting so that ticks during a pending attempt start
            // no second one; only onDisconnection sets it again.
            requiresConnection = false;

            LOG.info("Attempting Connection to PelsaLix");


            lastConnectionAttemptTimestamp = context.getCurrentTimeMs();
            context.connect();
        }
    }

    private boolean timeForReconnectionAttempt(final long currentTimestampMs) {
        return currentTimestampMs >= (lastConnectionAttemptTimestamp + RECONNECTION_DELAY_MS);
    }

}
