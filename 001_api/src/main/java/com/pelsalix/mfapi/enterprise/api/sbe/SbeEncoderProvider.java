/*
 * Prepares outgoing SBE messages in a send ByteBuffer and fills in their session header. Each get
 * method wraps its reused encoder at the ByteBuffer's current position and writes the schema part
 * of the header through the shared header encoder. The caller then sets the body fields.
 * populateCurrentMessageHeader comes last: it writes the start tag, total length, sequence number
 * and sending time at the same position, because the length is only known once the body is
 * written. Nothing here moves the ByteBuffer position, so the next message lands at the same place
 * until the position is advanced.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.LogoutEncoder;
import com.pelsalix.protocol.sbe4.LogoutResponseEncoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestEncoder;
import com.pelsalix.protocol.sbe4.MassQuoteEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;
import com.pelsalix.protocol.sbe4.MultilegOrderCancelReplaceRequestEncoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRequestEncoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutEncoder;
import com.pelsalix.protocol.sbe4.QuoteCancelEncoder;
import com.pelsalix.protocol.sbe4.QuoteEncoder;
import com.pelsalix.protocol.sbe4.QuoteRequestEncoder;
import com.pelsalix.protocol.sbe4.QuoteResponseEncoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillEncoder;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;
import com.pelsalix.protocol.sbe4.UserRequestEncoder;

import java.nio.ByteBuffer;
import java.time.Clock;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageEncoderFlyweight;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides encoding capabilities for SBE messages.
 * <p>
 * An internal flyweight pattern is used. Each encoder is wrapped at the current position of the passed ByteBuffer, so
 * the ByteBuffer position determines where the next message is written. This means it is important that before each
 * encoder is requested, the ByteBuffer has been previously read out.
 */
public class SbeEncoderProvider implements EncoderProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SbeEncoderProvider.class);

    /** Start of message tag. */
    static final int MESSAGE_START_TAG = 1179469389;

    /**
     * Only source of the header sending time, read once per populateCurrentMessageHeader call.
     */
    private final Clock clock;

    /**
     * Agrona view over sendByteBuffer. Encoders write at absolute offsets, taken from the
     * ByteBuffer's current position.
     */
    private final UnsafeBuffer sendBuffer;
    /**
     * Its position marks where the current message begins, both for the get methods and for
     * populateCurrentMessageHeader.
     */
    private final ByteBuffer sendByteBuffer;

    /**
     * Encoder flyweights, one per outgoing template, each reused for every message of its type. A
     * second request for the same type wraps it again and drops the previous state.
     */
    private final ExecutionAckEncoder executionAckEncoder = new ExecutionAckEncoder();
    private final ExecutionReportEncoder executionReportEncoder = new ExecutionReportEncoder();
    private final HeartbeatEncoder heartbeatEncoder = new HeartbeatEncoder();
    private final LogonEncoder logonEncoder = new LogonEncoder();
    private final LogoutEncoder logoutEncoder = new LogoutEncoder();
    private final LogoutResponseEncoder logoutResponseEncoder = new LogoutResponseEncoder();
    private final MarketDataRequestEncoder marketDataRequestEncoder = new MarketDataRequestEncoder();
    private final MassQuoteEncoder massQuoteEncoder = new MassQuoteEncoder();
    /**
     * Shared by every get method and by populateCurrentMessageHeader. It must be wrapped at the
     * same position for both, so the two halves of the header belong to one message.
     */
    private final MessageHeaderEncoder messageHeaderEncoder = new MessageHeaderEncoder();
    private final NewOrderMultilegEncoder newOrderMultilegEncoder = new NewOrderMultilegEncoder();
    private final MultilegOrderCancelReplaceRequestEncoder multilegOrderCancelReplaceRequestEncoder = new MultilegOrderCancelReplaceRequestEncoder();
    private final OrderCancelRequestEncoder orderCancelRequestEncoder = new OrderCancelRequestEncoder();
    private final OrderCancelRejectEncoder orderCancelRejectEncoder = new OrderCancelRejectEncoder();
    private final OrderTimeoutEncoder orderTimeoutEncoder = new OrderTimeoutEncoder();
    private final SequenceResetGapFillEncoder sequenceResetGapFillEncoder = new SequenceResetGapFillEncoder();
    private final TestRequestEncoder testRequestEncoder = new TestRequestEncoder();
    private final QuoteCancelEncoder quoteCancelEncoder = new QuoteCancelEncoder();
    private final QuoteEncoder quoteEncoder = new QuoteEncoder();
    private final QuoteRequestEncoder quoteRequestEncoder = new QuoteRequestEncoder();
    private final QuoteResponseEncoder quoteResponseEncoder = new QuoteResponseEncoder();
    private final UserRequestEncoder userRequestEncoder = new UserRequestEncoder();
    private final ApplicationMessageRequestEncoder applicationMessageRequestEncoder = new ApplicationMessageRequestEncoder();

    /**
     * Constructor.
     * 
     * Note: the sendByteBuffer must not be shared with another MessageEncoder.
     * 
     * @param sendByteBuffer
     *            to wrap for performing writes.
     * @param clock
     *            to use for message timing information
     */
    public SbeEncoderProvider(final ByteBuffer sendByteBuffer, final Clock clock) {
        this.sendByteBuffer = sendByteBuffer;
        this.sendBuffer = new UnsafeBuffer(sendByteBuffer);
        this.clock = clock;
    }

    /**
     * Must be called after the body is fully written, since encodedLength covers everything
     * written from the body start, including variable-length parts. The result is the total
     * message size counted from the current position.
     */
    @Override
    public int populateCurrentMessageHeader(final long messageSeqNum, final MessageEncoderFlyweight encoder) {
        // body length plus the 28-byte message header
        final int messageLength = encoder.encodedLength() + MessageHeaderEncoder.ENCODED_LENGTH;

        // Wraps again at the position used by the get method, so these fields complete the header
        // already started there rather than a new one.
        messageHeaderEncoder.wrap(sendBuffer, sendByteBuffer.position());
        messageHeaderEncoder.messageStart(MESSAGE_START_TAG);
        // Example: a body whose encodedLength is 40 gets a header length of 40 plus the header's
        // encoded length.
        messageHeaderEncoder.messageLength(messageLength);
        messageHeaderEncoder.msgSeqNum(messageSeqNum);
        // Clock milliseconds scaled to nanoseconds, so precision stays at one millisecond.
        // Example: 1500 ms is written as 1_500_000_000.
        messageHeaderEncoder.sendingTime(clock.millis() * 1_000_000);

        // Logging runs after the header is complete, so the logged header shows the final length,
        // sequence number and time.
        log(encoder);

        // Returned instead of moving the ByteBuffer position, which is left unchanged.
        return messageLength;
    }

    //
    // EncoderProvider Methods
    //

    @Override
    public LogonEncoder getLogonEncoder() {
        // Each get method follows this pattern: wrap at the current position, write the header's
        // template fields, and return the encoder positioned at the body. Two encoders requested
        // before the position moves would overwrite each other.
        return logonEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public LogoutEncoder getLogoutEncoder() {
        return logoutEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public HeartbeatEncoder getHeartbeatEncoder() {
        return heartbeatEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public SequenceResetGapFillEncoder getSequenceResetGapFillEncoder() {
        return sequenceResetGapFillEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(),
                messageHeaderEncoder);
    }

    @Override
    public LogoutResponseEncoder getLogoutResponseEncoder() {
        return logoutResponseEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public TestRequestEncoder getTestRequestEncoder() {
        return testRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public UserRequestEncoder getUserRequestEncoder() {
        return userRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public QuoteRequestEncoder getQuoteRequestEncoder() {
        return quoteRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public NewOrderMultilegEncoder getNewOrderMultilegEncoder() {
        return newOrderMultilegEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public MultilegOrderCancelReplaceRequestEncoder getMultilegOrderCancelReplaceRequestEncoder() {
        return multilegOrderCancelReplaceRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(),
                messageHeaderEncoder);
    }

    @Override
    public QuoteResponseEncoder getQuoteResponseEncoder() {
        return quoteResponseEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public OrderTimeoutEncoder getOrderTimeoutEncoder() {
        return orderTimeoutEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public MarketDataRequestEncoder getMarketDataRequestEncoder() {
        return marketDataRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public QuoteEncoder getQuoteEncoder() {
        return quoteEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public MassQuoteEncoder getMassQuoteEncoder() {
        return massQuoteEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public QuoteCancelEncoder getQuoteCancelEncoder() {
        return quoteCancelEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public OrderCancelRequestEncoder getOrderCancelRequestEncoder() {
        return orderCancelRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(),
                messageHeaderEncoder);
    }

    @Override
    public ExecutionAckEncoder getExecutionAckEncoder() {
        return executionAckEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public ExecutionReportEncoder getExecutionReportEncoder() {
        return executionReportEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public OrderCancelRejectEncoder getOrderCancelRejectEncoder() {
        return orderCancelRejectEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
    }

    @Override
    public ApplicationMessageRequestEncoder getApplicationMessageRequestEncoder() {
        return applicationMessageRequestEncoder.wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(),
                messageHeaderEncoder);
    }

    /**
     * Runs only when info is enabled.
     */
    private void log(final MessageEncoderFlyweight message) {
        if (LOG.isInfoEnabled()) {
            // Parameterized logging defers the toString calls until the message is actually
            // formatted. A logon's fields hold the credentials, so only its name is logged.
            LOG.info(">>> {} {}", messageHeaderEncoder, message instanceof LogonEncoder ? "[Logon]" : message);
        }
    }
}
