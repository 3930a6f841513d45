/*
 * Extends Session with session-level sends that take no session argument and return an int, unlike
 * those in EncoderProvider.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

public interface InternalSession extends Session {
    int sendHeartbeatMessage();

    int sendTestRequestMessage(String testRequestID);

    int sendTestRequestResponseMessage(String heartbeatTestReqId);

    int sendLogoutMessage(String reason);

    int sendLogonMessage();
}
