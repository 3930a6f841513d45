package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.HeartbeatDecoder;

/**
 * Interface for implementations that monitor whether the connection to the remote party is "alive", and do something when the
 * connection is considered dead.
 */
public interface DeadConnectionDetector {

    /**
     * Checks whether this connection is still "alive", and if it isn't, does something.
     *
     * @param now the current time
     */
    void performAction(long now) throws RuntimeException;

    /**
     * Receives incoming heartbeats; performAction decides from its own state whether the
     * connection counts as dead.
     */
    void handleHeartbeat(HeartbeatDecoder heartbeat);
}
