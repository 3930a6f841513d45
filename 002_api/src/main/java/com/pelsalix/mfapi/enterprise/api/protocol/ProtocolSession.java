/*
 * Routes every Session and InternalSession call to one of three collaborators and keeps no state
 * of its own beyond those references. Logon, logout, disconnect and the periodic work go to the
 * state context. Framing, socket writes, timestamps and the id go to the core session. Message
 * encoders and the fixed session-level messages come from the encoder provider.
 * ProtocolSessionFactory passes the same direct send buffer to the encoder provider and the core
 * session. Because of that, an encoder filled through a getter here is sent by calling send, which
 * writes the header in front of the body and then has the core session write the whole frame.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.states.StateContext;
import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestEncoder;
import com.pelsalix.protocol.sbe4.MassQuoteEncoder;
import com.pelsalix.protocol.sbe4.MultilegOrderCancelReplaceRequestEncoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRequestEncoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutEncoder;
import com.pelsalix.protocol.sbe4.QuoteCancelEncoder;
import com.pelsalix.protocol.sbe4.QuoteEncoder;
import com.pelsalix.protocol.sbe4.QuoteRequestEncoder;
import com.pelsalix.protocol.sbe4.QuoteResponseEncoder;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;

import org.agrona.sbe.MessageEncoderFlyweight;

/**
 * The implementation of a {@link Session} that operates using the MF SBE protocol and integrates with MF enterprise
 * platforms.
 */
class ProtocolSession implements Session, InternalSession {

    /**
     * Owns the session's protocol state; every lifecycle request and each performActions pass is
     * handed to it.
     */
    private final StateContext stateContext;
    /**
     * Hands out the reusable encoders and builds frame headers; the encoders are not copies, so a
     * caller must finish sending one message before filling the same encoder again.
     */
    private final EncoderProvider encoderProvider;
    /**
     * Owns the socket and the buffered bytes; the getters for timestamps, id and pending writes
     * read straight from it.
     */
    private final CoreSession coreSession;

    /**
     * The factory is the only caller shown, and it passes a state context whose init is called
     * with this session afterwards.
     */
    ProtocolSession(StateContext stateContext, EncoderProvider encoderProvider, CoreSession coreSession) {

        this.stateContext = stateContext;
        this.encoderProvider = encoderProvider;
        this.coreSession = coreSession;
    }

    @Override
    public void initiateLogon() throws MFRuntimeException {

        stateContext.initiateLogon();
    }

    @Override
    public void initiateLogout(String reason) {

        stateContext.initiateLogout(reason);
    }

    @Override
    public void disconnect() {

        stateContext.disconnect();
    }

    /**
     * Meant to be called repeatedly by the application's loop. Each pass flushes output first and
     * then lets the state machine read and act.
     */
    @Override
    public void performActions() throws MFRuntimeException {

        // Leftover bytes are flushed before new work is done, so output queued on an earlier pass
        // leaves ahead of anything the state actions send on this pass.
        try {
            //first try to write any leftover bytes.
            coreSession.writePendingBytes();

            //perform other actions independent of write availability (e.g. retrieve messages, perform state action)
            stateContext.performActions();
        } catch (Exception exc) {

            // Any failure, including a runtime exception raised by a callback inside state
            // processing, closes the connection before the wrapped exception reaches the caller.
            // As a result, a caller that catches MFRuntimeException finds the session already
            // disconnected.
            disconnect();
            throw new MFRuntimeException("Exception occurred. Disconnecting.", exc);
        }
    }

    /**
     * Expects the body to be already encoded into the encoder provider's buffer. The sequence
     * number and the body length go into the header, and the provider returns the full frame
     * length that the core session then writes.
     */
    @Override
    public int send(long messageSeqNum, MessageEncoderFlyweight message) throws MFRuntimeException {

        // Example: a body reporting encodedLength 40 gives totalBytes equal to 40 plus whatever
        // header bytes the provider adds, and that total is what goes on the wire.
        int totalBytes = encoderProvider.populateCurrentMessageHeader(messageSeqNum, message.encodedLength());
        return coreSession.send(totalBytes);
    }

    @Override
    public long getLastReceivedMessageTimestampMs() {

        return coreSession.getLastReceivedMessageTimestampMs();
    }

    @Override
    public long getLastSentMessageTimestampMs() {

        return coreSession.getLastSentMessageTimestampMs();
    }

    @Override
    public String getId() {

        return coreSession.getId();
    }

    @Override
    public boolean isWritePending() {

        return coreSession.isWritePending();
    }

    @Override
    public int writePendingBytes() throws MFRuntimeException {

        return coreSession.writePendingBytes();
    }

    /**
     * The session-level send methods below build and send a complete message in one call, using
     * the core session that is passed in, so the caller does not use send for these.
     */
    @Override
    public int sendTestRequestResponseMessage(String testReqID) {

        return encoderProvider.sendTestRequestResponseMessage(coreSession, testReqID);
    }

    @Override
    public int sendHeartbeatMessage() {

        return encoderProvider.sendHeartbeatMessage(coreSession);
    }

    @Override
    public int sendTestRequestMessage(String id) {

        return encoderProvider.sendTestRequestMessage(coreSession, id);
    }

    @Override
    public int sendLogoutMessage(String reason) {

        return encoderProvider.sendLogoutMessage(coreSession, reason);
    }

    @Override
    public int sendLogonMessage() {

        return encoderProvider.sendLogonMessage(coreSession);
    }

    @Override
    public int sendUserRequestLogOnToVenueMessage(String text) {

        return encoderProvider.sendUserRequestLogOnMessage(coreSession, text);
    }

    @Override
    public int sendUserRequestLogOffToVenueMessage(String text) {

        return encoderProvider.sendUserRequestLogOffMessage(coreSession, text);
    }

    @Override
    public int sendLogoutResponse() {

        return encoderProvider.sendLogoutResponse(coreSession);
    }

    @Override
    public int sendSequenceResetGapFillEncoder(long msgSeqNum, long newSeqNum) {

        return encoderProvider.sendSequenceResetGapFill(coreSession, msgSeqNum, newSeqNum);
    }

    /**
     * The getters from here on return the provider's shared encoders for application messages. The
     * caller fills one and then passes it to send with the sequence number to use.
     */
    @Override
    public MarketDataRequestEncoder getMarketDataRequestEncoder() {

        return encoderProvider.getMarketDataRequestEncoder();
    }

    @Override
    public QuoteRequestEncoder getQuoteRequestEncoder() {

        return encoderProvider.getQuoteRequestEncoder();
    }

    @Override
    public QuoteResponseEncoder getQuoteResponseEncoder() {

        return encoderProvider.getQuoteResponseEncoder();
    }

    @Override
    public QuoteEncoder getQuoteEncoder() {

        return encoderProvider.getQuoteEncoder();
    }

    @Override
    public MassQuoteEncoder getMassQuoteEncoder() {

        return encoderProvider.getMassQuoteEncoder();
    }

    @Override
    public QuoteCancelEncoder getQuoteCancelEncoder() {

        return encoderProvider.getQuoteCancelEncoder();
    }

    @Override
    public NewOrderMultilegEncoder getNewOrderMultilegEncoder() {

        return encoderProvider.getNewOrderMultilegEncoder();
    }

    @Override
    public MultilegOrderCancelReplaceRequestEncoder getMultilegOrderCancelReplaceRequestEncoder() {

        return encoderProvider.getMultilegOrderCancelReplaceRequestEncoder();
    }

    @Override
    public OrderCancelRequestEncoder getOrderCancelRequest() {

        return encoderProvider.getOrderCancelRequestEncoder();
    }

    @Override
    public OrderCancelRejectEncoder getOrderCancelRejectEncoder() {

        return encoderProvider.getOrderCancelRejectEncoder();
    }

    @Override
    public OrderTimeoutEncoder getOrderTimeoutEncoder() {

        return encoderProvider.getOrderTimeoutEncoder();
    }

    @Override
    public ExecutionReportEncoder getExecutionReportEncoder() {

        return encoderProvider.getExecutionReportEncoder();
    }

    @Override
    public ExecutionAckEncoder getExecutionAckEncoder() {

        return encoderProvider.getExecutionAckEncoder();
    }

    @Override
    public TestRequestEncoder getTestRequestEncoder() {

        return encoderProvider.getTestRequestEncoder();
    }

    @Override
    public HeartbeatEncoder getHeartbeatEncoder() {

        return encoderProvider.getHeartbeatEncoder();
    }

    @Override
    public ApplicationMessageRequestEncoder getApplicationMessageRequestEncoder() {

        return encoderProvider.getApplicationMessageRequestEncoder();
    }
}
