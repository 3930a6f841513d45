/*
 * Reads SBE messages one after another from the receive ByteBuffer, starting at its position, and
 * passes each decoded message to a MessageHandler callback. For each message, hasCompleteMessage
 * wraps the shared header decoder at the current position and checks whether the whole message has
 * arrived. doDispatch then picks the body decoder from that header's template id, wraps it just
 * after the header, logs it and calls the matching handler method. dispatch advances the
 * ByteBuffer position by the header's message length and stops at the first incomplete message,
 * which stays at the position. Every decoder is a reused flyweight over the buffer, so decoded
 * values are only valid during the callback.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.RejectDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageDecoderFlyweight;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides decoding and handling capabilities for SBE messages.
 * <p>
 * It is assumed the initial position of the provided receive byte buffer points to the beginning of a SBE message. An
 * internal flyweight pattern is used. For each decoded message, a call to the MessageHandler is made with the decoded
 * message passed as an argument.
 * <p>
 * Once the entire receiveByteBuffer is read out, its position remains at the end of read data. This means all read
 * data at each dispatch call is lost on the next call.
 */
public class SbeDecoderProvider implements DecoderProvider {

    private static final Logger LOG = LoggerFactory.getLogger(SbeDecoderProvider.class);

    /**
     * Header flyweight shared by all steps. hasCompleteMessage wraps it at the current message,
     * and doDispatch, wrap and both log methods then read it without wrapping it again.
     */
    private final MessageHeaderDecoder messageHeaderDecoder = new MessageHeaderDecoder();

    /**
     * One body decoder per template, created once and wrapped again for every message of that
     * template. A handler that keeps a decoder after its callback sees it rewrapped by the next
     * message of the same type.
     */
    private final ExecutionReportDecoder executionReportDecoder = new ExecutionReportDecoder();
    private final ExecutionAckDecoder executionAckDecoder = new ExecutionAckDecoder();
    private final LogonResponseDecoder logonResponseDecoder = new LogonResponseDecoder();
    private final LogoutDecoder logoutDecoder = new LogoutDecoder();
    private final LogoutResponseDecoder logoutResponseDecoder = new LogoutResponseDecoder();
    private final SequenceResetGapFillDecoder sequenceResetGapFillDecoder = new SequenceResetGapFillDecoder();
    private final HeartbeatDecoder heartbeatDecoder = new HeartbeatDecoder();
    private final TestRequestDecoder testRequestDecoder = new TestRequestDecoder();
    private final UserNotificationDecoder userNotificationDecoder = new UserNotificationDecoder();
    private final ErrorReportDecoder errorReportDecoder = new ErrorReportDecoder();
    private final RejectDecoder rejectDecoder = new RejectDecoder();
    private final BusinessMessageRejectDecoder businessMessageRejectDecoder = new BusinessMessageRejectDecoder();
    private final MassQuoteDecoder massQuoteDecoder = new MassQuoteDecoder();
    private final MarketDataIncrementalRefreshDecoder marketDataIncrementalRefreshDecoder = new MarketDataIncrementalRefreshDecoder();

    private final MarketDataRequestRejectDecoder marketDataRequestRejectDecoder = new MarketDataRequestRejectDecoder();
    private final NewOrderMultilegDecoder newOrderMultilegDecoder = new NewOrderMultilegDecoder();
    private final QuoteRequestDecoder quoteRequestDecoder = new QuoteRequestDecoder();
    private final QuoteResponseDecoder quoteResponseDecoder = new QuoteResponseDecoder();
    private final QuoteDecoder quoteDecoder = new QuoteDecoder();
    private final QuoteCancelDecoder quoteCancelDecoder = new QuoteCancelDecoder();
    private final OrderCancelRejectDecoder orderCancelRejectDecoder = new OrderCancelRejectDecoder();
    private final OrderTimeoutDecoder orderTimeoutDecoder = new OrderTimeoutDecoder();
    private final SecurityStatusDecoder securityStatusDecoder = new SecurityStatusDecoder();
    private final EndMarkerDecoder endMarkerDecoder = new EndMarkerDecoder();
    private final ApplicationMessageReportDecoder applicationMessageReportDecoder = new ApplicationMessageReportDecoder();
    private final ReplayedMessageDecoder replayedMessageDecoder = new ReplayedMessageDecoder();

    /**
     * Agrona view over the same memory as receiveByteBuffer. Its offsets are absolute indexes, not
     * relative to the ByteBuffer position, which is why the current position is passed in
     * explicitly as the offset.
     */
    private final UnsafeBuffer receiveBuffer;
    /**
     * Its position is the read cursor. Only dispatch moves it, and only past messages that were
     * fully received and dispatched.
     */
    private final ByteBuffer receiveByteBuffer;
    
    /**
     * Constructor.
     * 
     * Note: the receiveByteBuffer must not be shared with other objects or threads.
     * 
     * @param receiveByteBuffer
     *            to wrap for performing reads.
     */
    public SbeDecoderProvider(final ByteBuffer receiveByteBuffer) {
        this.receiveByteBuffer = receiveByteBuffer;
        this.receiveBuffer = new UnsafeBuffer(this.receiveByteBuffer);
    }

    @Override
    public void dispatch(final MessageHandler messageHandler) {
        // Each pass needs at least one complete message at the position. The first partial
        // message, or a tail shorter than a header, ends the loop and stays in place.
        while (hasCompleteMessage(receiveByteBuffer.position(), receiveByteBuffer.remaining())) {
            final int processedBytes = doDispatch(receiveByteBuffer.position(), messageHandler);
            // Advancing by the header's total length puts the position on the next message's
            // header. Example: position 0, remaining 150, two messages of 60 bytes. The loop
            // dispatches at 0 and 60, then stops at 120 with 30 bytes left.
            receiveByteBuffer.position(receiveByteBuffer.position() + processedBytes);
        }
    }

    //
    // Message Dispatch Logic
    //

    private boolean hasCompleteMessage(final int offset, final int byteCount) {
        // Fewer bytes than a header means the length field cannot be read yet, so the message is
        // reported as incomplete without touching the buffer.
        if (byteCount < MessageHeaderDecoder.ENCODED_LENGTH) {
            // at least 28 bytes for the SBE message header
            return false;
        }
        
        // Side effect that doDispatch relies on: the header decoder stays wrapped at this offset
        // after a true result.
        messageHeaderDecoder.wrap(receiveBuffer, offset);

        // Total length of the message including its header, since it is checked against the header
        // length below and used as the step to the next message.
        final long expectedMessageBytes = messageHeaderDecoder.messageLength();

        // A length shorter than the header would move the position by less than one header, and a
        // zero length would make dispatch loop forever. A length above capacity could never be
        // fully buffered. Both cases throw instead of skipping.
        if (expectedMessageBytes < MessageHeaderDecoder.ENCODED_LENGTH || expectedMessageBytes > receiveByteBuffer.capacity()) {
            // a message must hold its own header and fit into the receive buffer
            throw new IllegalStateException(
                    String.format("Invalid message length %d. [%s]", expectedMessageBytes, messageHeaderDecoder));
        }

        // Example: 100 bytes remaining and a header length of 80 returns true. A header length of
        // 120 returns false, and dispatch waits for more data.
        return byteCount >= expectedMessageBytes;
    }

    /**
     * Precondition: hasCompleteMessage has just wrapped messageHeaderDecoder at this same offset
     * and returned true. Nothing is re-wrapped here. The return value is the number of bytes
     * consumed, header included.
     */
    private int doDispatch(final int offset, final MessageHandler messageHandler) throws MFRuntimeException {

        // Every case follows the same order: wrap the body decoder, log it, then call the handler,
        // so the log shows the message before any handler effects.
        switch (messageHeaderDecoder.templateId()) {
            case ExecutionReportDecoder.TEMPLATE_ID:
                wrap(offset, executionReportDecoder);
                logIfDebug(executionReportDecoder);
                messageHandler.onExecutionReport(messageHeaderDecoder, executionReportDecoder);
                break;
            case ExecutionAckDecoder.TEMPLATE_ID:
                wrap(offset, executionAckDecoder);
                logIfDebug(executionAckDecoder);
                messageHandler.onExecutionAck(messageHeaderDecoder, executionAckDecoder);
                break;
            // Logon response, logout, logout response, gap fill, heartbeat, test request, user
            // notification and order cancel reject are logged at info. All other templates are
            // logged only at debug.
            case LogonResponseDecoder.TEMPLATE_ID:
                wrap(offset, logonResponseDecoder);
                log(logonResponseDecoder);
                messageHandler.onLogonResponse(messageHeaderDecoder, logonResponseDecoder);
                break;
            case LogoutDecoder.TEMPLATE_ID:
                wrap(offset, logoutDecoder);
                log(logoutDecoder);
                messageHandler.onLogout(messageHeaderDecoder, logoutDecoder);
                break;
            case LogoutResponseDecoder.TEMPLATE_ID:
                wrap(offset, logoutResponseDecoder);
                log(logoutResponseDecoder);
                messageHandler.onLogoutResponse(messageHeaderDecoder, logoutResponseDecoder);
                break;
            case SequenceResetGapFillDecoder.TEMPLATE_ID:
                wrap(offset, sequenceResetGapFillDecoder);
                log(sequenceResetGapFillDecoder);
                messageHandler.onSequenceResetGapFill(messageHeaderDecoder, sequenceResetGapFillDecoder);
                break;
            case HeartbeatDecoder.TEMPLATE_ID:
                wrap(offset, heartbeatDecoder);
                log(heartbeatDecoder);
                messageHandler.onHeartbeat(messageHeaderDecoder, heartbeatDecoder);
                break;
            case TestRequestDecoder.TEMPLATE_ID:
                wrap(offset, testRequestDecoder);
                log(testRequestDecoder);
                messageHandler.onTestRequest(messageHeaderDecoder, testRequestDecoder);
                break;
            case UserNotificationDecoder.TEMPLATE_ID:
                wrap(offset, userNotificationDecoder);
                log(userNotificationDecoder);
                messageHandler.onUserNotification(messageHeaderDecoder, userNotificationDecoder);
                break;
            case ErrorReportDecoder.TEMPLATE_ID:
                wrap(offset, errorReportDecoder);
                logIfDebug(errorReportDecoder);
                messageHandler.onErrorReport(messageHeaderDecoder, errorReportDecoder);
                break;
            case RejectDecoder.TEMPLATE_ID:
                wrap(offset, rejectDecoder);
                logIfDebug(rejectDecoder);
                messageHandler.onReject(messageHeaderDecoder, rejectDecoder);
                break;
            case BusinessMessageRejectDecoder.TEMPLATE_ID:
                wrap(offset, businessMessageRejectDecoder);
                logIfDebug(businessMessageRejectDecoder);
                messageHandler.onBusinessMessageReject(messageHeaderDecoder, businessMessageRejectDecoder);
                break;
            case MassQuoteDecoder.TEMPLATE_ID:
                wrap(offset, massQuoteDecoder);
                logIfDebug(massQuoteDecoder);
                messageHandler.onMassQuote(messageHeaderDecoder, massQuoteDecoder);
                break;
            case MarketDataIncrementalRefreshDecoder.TEMPLATE_ID:
                wrap(offset, marketDataIncrementalRefreshDecoder);
                logIfDebug(marketDataIncrementalRefreshDecoder);
                messageHandler.onMarketDataIncrementalRefresh(messageHeaderDecoder,
                        marketDataIncrementalRefreshDecoder);
                break;

            case MarketDataRequestRejectDecoder.TEMPLATE_ID:
                wrap(offset, marketDataRequestRejectDecoder);
                logIfDebug(marketDataRequestRejectDecoder);
                messageHandler.onMarketDataRequestReject(messageHeaderDecoder, marketDataRequestRejectDecoder);
                break;
            case QuoteRequestDecoder.TEMPLATE_ID:
                wrap(offset, quoteRequestDecoder);
                logIfDebug(quoteRequestDecoder);
                messageHandler.onQuoteRequest(messageHeaderDecoder, quoteRequestDecoder);
                break;
            case QuoteResponseDecoder.TEMPLATE_ID:
                wrap(offset, quoteResponseDecoder);
                logIfDebug(quoteResponseDecoder);
                messageHandler.onQuoteResponse(messageHeaderDecoder, quoteResponseDecoder);
                break;
            case QuoteDecoder.TEMPLATE_ID:
                wrap(offset, quoteDecoder);
                logIfDebug(quoteDecoder);
                messageHandler.onQuote(messageHeaderDecoder, quoteDecoder);
                break;
            case QuoteCancelDecoder.TEMPLATE_ID:
                wrap(offset, quoteCancelDecoder);
                logIfDebug(quoteCancelDecoder);
                messageHandler.onQuoteCancel(messageHeaderDecoder, quoteCancelDecoder);
                break;
            case NewOrderMultilegDecoder.TEMPLATE_ID:
                wrap(offset, newOrderMultilegDecoder);
                logIfDebug(newOrderMultilegDecoder);
                messageHandler.onNewOrderMultileg(messageHeaderDecoder, newOrderMultilegDecoder);
                break;
            case OrderCancelRejectDecoder.TEMPLATE_ID:
                wrap(offset, orderCancelRejectDecoder);
                log(orderCancelRejectDecoder);
                messageHandler.onOrderCancelReject(messageHeaderDecoder, orderCancelRejectDecoder);
                break;
            case OrderTimeoutDecoder.TEMPLATE_ID:
                wrap(offset, orderTimeoutDecoder);
                logIfDebug(orderTimeoutDecoder);
                messageHandler.onOrderTimeout(messageHeaderDecoder, orderTimeoutDecoder);
                break;
            case SecurityStatusDecoder.TEMPLATE_ID:
                wrap(offset, securityStatusDecoder);
                logIfDebug(securityStatusDecoder);
                messageHandler.onSecurityStatus(messageHeaderDecoder, securityStatusDecoder);
                break;
            case EndMarkerDecoder.TEMPLATE_ID:
                wrap(offset, endMarkerDecoder);
                logIfDebug(endMarkerDecoder);
                messageHandler.onEndMarker(messageHeaderDecoder, endMarkerDecoder);
                break;
            case ApplicationMessageReportDecoder.TEMPLATE_ID:
                wrap(offset, applicationMessageReportDecoder);
                logIfDebug(applicationMessageReportDecoder);
                messageHandler.onApplicationMessageReport(messageHeaderDecoder, applicationMessageReportDecoder);
                break;
            case ReplayedMessageDecoder.TEMPLATE_ID:
                wrap(offset, replayedMessageDecoder);
                logIfDebug(replayedMessageDecoder);
                messageHandler.onReplayedMessage(messageHeaderDecoder, replayedMessageDecoder);
                break;
            // An unknown template still consumes its full length, because the return below uses
            // the header length. The stream therefore stays aligned on the next message.
            default:
                LOG.warn(String.format("Unknown message read. Skipping. [%s]", messageHeaderDecoder));
                break;
        }

        // The value fits in an int because hasCompleteMessage already bounded it by the buffer
        // capacity.
        return (int) messageHeaderDecoder.messageLength();
    }

    /**
     * The body starts right after the header. The header's block length and version are passed as
     * the acting values, so the decoder reads fields and locates repeating groups by the layout
     * the sender used.
     */
    private void wrap(final int offset, final MessageDecoderFlyweight decoder) {
        decoder.wrap(receiveBuffer, offset + messageHeaderDecoder.encodedLength(), messageHeaderDecoder.blockLength(),
                messageHeaderDecoder.version());
    }

    /**
     * The level check skips formatting the header and message strings when info is off.
     */
    private void log(final MessageDecoderFlyweight message) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("<<< %s %s", messageHeaderDecoder, message.toString()));
        }
    }

    /**
     * Same as log but at debug level, for the templates dispatched often.
     */
    private void logIfDebug(final MessageDecoderFlyweight message) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("<<< %s %s", messageHeaderDecoder, message));
        }
    }
}
