/*
 * Declares a time-driven action and a send keyed by test-request id.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

public interface HeartbeatGenerator {
    void performAction(long now);

    void sendHeartbeatTestRequestResponseMessage(String heartbeatTestReqId);

}
