/*
 * Adds session lifecycle hooks to MessageHandler: log-on, log-off and replay-request callbacks
 * must be implemented, and venue logon and logoff are optional. Four session-level messages are
 * ignored by default, and handleUnexpectedMessage is the shared failure path the maker
 * subinterfaces route unwanted message types into.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.agrona.sbe.MessageDecoderFlyweight;

public interface CallbackHandler extends MessageHandler {
    void onPelsaLixLogOn();

    void onPelsaLixLogOff();

    default void onVenueLogon() {
    }

    default void onVenueLogoff() {
    }

    long onReplayRequest(long startSequenceNumber, long endSequenceNumber);

    @Override
    default void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder logonResponse) {
    }

    @Override
    default void onSequenceGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder sequenceResetGapFill) {
    }

    @Override
    default void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder testRequest) {
    }

    @Override
    default void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder heartbeat) {
    }

    /**
     * Throws IllegalStateException naming the header and message, so an unwanted message
     * propagates to whoever invoked the callback. Overriding this one method changes the outcome
     * for every routed type at once.
     */
    default void handleUnexpectedMessage(MessageHeaderDecoder messageHeader, MessageDecoderFlyweight message) {
        throw new IllegalStateException(String.format("Unexpected message received. [header=%s, message=%s]", messageHeader, message));
    }

}
