/*
 * Turns bytes in a receive buffer into typed protocol messages. The caller first asks
 * hasCompleteMessage whether a whole message sits at an offset, then calls dispatch at that same
 * offset. dispatch picks the body decoder by the header's template id, wraps it over the same
 * bytes, logs it and invokes the matching MessageHandler callback. Both calls share one header
 * decoder, which hasCompleteMessage positions and dispatch only reads, so they must run in that
 * order for the same offset. Every decoder is a preallocated flyweight reused for each message,
 * and dispatch returns the message length so the caller can advance past it.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.MessageProvider;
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

class ProtocolDecoderProvider implements MessageProvider
{
	private static final Logger LOG = LoggerFactory.getLogger(ProtocolDecoderProvider.class);

	/**
	 * Shared state between hasCompleteMessage and dispatch; it stays positioned at the offset most
	 * recently checked.
	 */
	private final MessageHeaderDecoder messageHeaderDecoder = new MessageHeaderDecoder();

	/**
	 * One reusable flyweight per message type. Each dispatch rewraps it, so a handler that reads a
	 * decoder after its callback returns may see a later message's bytes.
	 */
	private final ExecutionReportDecoder executionReportDecoder = new ExecutionReportDecoder();
	private final ExecutionAckDecoder executionAckDecoder =
			new ExecutionAckDecoder();
	private final LogonResponseDecoder logonResponseDecoder =
			new LogonResponseDecoder();
	private final LogoutDecoder logoutDecoder =
			new LogoutDecoder();
	private final LogoutResponseDecoder logoutResponseDecoder =
			new LogoutResponseDecoder();
	private final SequenceResetGapFillDecoder sequenceResetGapFillDecoder =
			new SequenceResetGapFillDecoder();
	private final HeartbeatDecoder heartbeatDecoder =
			new HeartbeatDecoder();
	private final TestRequestDecoder testRequestDecoder =
			new TestRequestDecoder();
	private final UserNotificationDecoder userNotificationDecoder =
			new UserNotificationDecoder();
	private final ErrorReportDecoder errorReportDecoder =
			new ErrorReportDecoder();
	private final RejectDecoder rejectDecoder =
			new RejectDecoder();
	private final BusinessMessageRejectDecoder businessMessageRejectDecoder =
			new BusinessMessageRejectDecoder();
	private final MassQuoteDecoder massQuoteDecoder = new MassQuoteDecoder();
	private final MarketDataIncrementalRefreshDecoder marketDataIncrementalRefreshDecoder =
			new MarketDataIncrementalRefreshDecoder();
	private final MarketDataRequestRejectDecoder marketDataRequestRejectDecoder =
			new MarketDataRequestRejectDecoder();
	private final NewOrderMultilegDecoder newOrderMultilegDecoder =
			new NewOrderMultilegDecoder();
	private final QuoteRequestDecoder quoteRequestDecoder = new QuoteRequestDecoder();
	private final QuoteResponseDecoder quoteResponseDecoder = new QuoteResponseDecoder();
	private final QuoteDecoder quoteDecoder = new QuoteDecoder();
	private final QuoteCancelDecoder quoteCancelDecoder = new QuoteCancelDecoder();
	private final OrderCancelRejectDecoder orderCancelRejectDecoder =
			new OrderCancelRejectDecoder();
	private final OrderTimeoutDecoder orderTimeoutDecoder =
			new OrderTimeoutDecoder();
	private final SecurityStatusDecoder securityStatusDecoder =
			new SecurityStatusDecoder();
	private final EndMarkerDecoder endMarkerDecoder =
			new EndMarkerDecoder();

	private final ApplicationMessageReportDecoder applicationMessageReportDecoder =
			new ApplicationMessageReportDecoder();
	private final ReplayedMessageDecoder replayedMessageDecoder =
			new ReplayedMessageDecoder();

	private final UnsafeBuffer receiveBuffer;

	ProtocolDecoderProvider(final ByteBuffer receiveByteBuffer)
	{
		// UnsafeBuffer wraps the ByteBuffer's memory instead of copying it, so bytes placed in
		// that ByteBuffer later are read here directly.
		this.receiveBuffer = new UnsafeBuffer(receiveByteBuffer);
	}

	@Override
	public boolean hasCompleteMessage(final int offset, final int byteCount)
	{
		// not even a full message header available yet
		if (byteCount < MessageHeaderDecoder.ENCODED_LENGTH)
		{
			return false;
		}

		// Wrapping here also prepares dispatch, which reads templateId from this same header
		// without wrapping it again.
		messageHeaderDecoder.wrap(receiveBuffer, offset);

		// The length read from the header is compared with all bytes available from offset. For
		// example, with a length of 120 and 80 bytes buffered the result is false, and the caller
		// has to supply more data before dispatching.
		final long expectedMessageBytes = messageHeaderDecoder.messageLength();
		// dispatch returns this length through an int cast, so a larger value is rejected with an
		// exception instead of being waited for.
		if (expectedMessageBytes > Integer.MAX_VALUE)
		{
			throw new MFRuntimeException("Message length exceeds maximum of Integer.MAX_VALUE. Cannot process message. [actual=" +
					expectedMessageBytes + "]");
		}

		return byteCount >= expectedMessageBytes;
	}

	@Override
	public int dispatch(final int offset, final MessageHandler messageHandler) throws MFRuntimeException
	{
		// Relies on the header that the preceding hasCompleteMessage call wrapped at this offset;
		// no length or bounds checks happen here.
		switch (messageHeaderDecoder.templateId())
		{
			// Each case wraps before logging, because both the log line and the callback read
			// fields through the freshly wrapped decoder. Session-level types from logon response
			// through user notification are logged at info.
			case LogonResponseDecoder.TEMPLATE_ID:
			{
				wrap(offset, logonResponseDecoder);
				log(logonResponseDecoder);
				messageHandler.onLogonResponse(messageHeaderDecoder, logonResponseDecoder);
				break;
			}
			case LogoutDecoder.TEMPLATE_ID:
			{
				wrap(offset, logoutDecoder);
				log(logoutDecoder);
				messageHandler.onLogout(messageHeaderDecoder, logoutDecoder);
				break;
			}
			case LogoutResponseDecoder.TEMPLATE_ID:
			{
				wrap(offset, logoutResponseDecoder);
				log(logoutResponseDecoder);
				messageHandler.onLogoutResponse(messageHeaderDecoder, logoutResponseDecoder);
				break;
			}
			case SequenceResetGapFillDecoder.TEMPLATE_ID:
			{
				wrap(offset, sequenceResetGapFillDecoder);
				log(sequenceResetGapFillDecoder);
				messageHandler.onSequenceGapFill(messageHeaderDecoder, sequenceResetGapFillDecoder);
				break;
			}
			case HeartbeatDecoder.TEMPLATE_ID:
			{
				wrap(offset, heartbeatDecoder);
				log(heartbeatDecoder);
				messageHandler.onHeartbeat(messageHeaderDecoder, heartbeatDecoder);
				break;
			}
			case TestRequestDecoder.TEMPLATE_ID:
			{
				wrap(offset, testRequestDecoder);
				log(testRequestDecoder);
				messageHandler.onTestRequest(messageHeaderDecoder, testRequestDecoder);
				break;
			}
			case UserNotificationDecoder.TEMPLATE_ID:
			{
				wrap(offset, userNotificationDecoder);
				log(userNotificationDecoder);
				messageHandler.onUserNotification(messageHeaderDecoder, userNotificationDecoder);
				break;
			}
			// From here on, every type is logged only at debug, except order cancel rejects.
			case ErrorReportDecoder.TEMPLATE_ID:
			{
				wrap(offset, errorReportDecoder);
				logIfDebug(errorReportDecoder);
				messageHandler.onErrorReport(messageHeaderDecoder, errorReportDecoder);
				break;
			}
			case RejectDecoder.TEMPLATE_ID:
			{
				wrap(offset, rejectDecoder);
				logIfDebug(rejectDecoder);
				messageHandler.onReject(messageHeaderDecoder, rejectDecoder);
				break;
			}
			case BusinessMessageRejectDecoder.TEMPLATE_ID:
			{
				wrap(offset, businessMessageRejectDecoder);
				logIfDebug(businessMessageRejectDecoder);
				messageHandler.onBusinessMessageReject(messageHeaderDecoder, businessMessageRejectDecoder);
				break;
			}
			case ExecutionReportDecoder.TEMPLATE_ID:
			{
				wrap(offset, executionReportDecoder);
				logIfDebug(executionReportDecoder);
				messageHandler.onExecutionReport(messageHeaderDecoder, executionReportDecoder);
				break;
			}
			case MarketDataRequestRejectDecoder.TEMPLATE_ID:
			{
				wrap(offset, marketDataRequestRejectDecoder);
				logIfDebug(marketDataRequestRejectDecoder);
				messageHandler.onMarketDataRequestReject(messageHeaderDecoder, marketDataRequestRejectDecoder);
				break;
			}
			case SecurityStatusDecoder.TEMPLATE_ID:
			{
				wrap(offset, securityStatusDecoder);
				logIfDebug(securityStatusDecoder);
				messageHandler.onSecurityStatus(messageHeaderDecoder, securityStatusDecoder);
				break;
			}
			case MarketDataIncrementalRefreshDecoder.TEMPLATE_ID:
			{
				wrap(offset, marketDataIncrementalRefreshDecoder);
				logIfDebug(marketDataIncrementalRefreshDecoder);
				messageHandler.onMarketDataIncrementalRefresh(messageHeaderDecoder, marketDataIncrementalRefreshDecoder);
				break;
			}
			case QuoteRequestDecoder.TEMPLATE_ID:
			{
				wrap(offset, quoteRequestDecoder);
				logIfDebug(quoteRequestDecoder);
				messageHandler.onQuoteRequest(messageHeaderDecoder, quoteRequestDecoder);
				break;
			}
			case QuoteDecoder.TEMPLATE_ID:
			{
				wrap(offset, quoteDecoder);
				logIfDebug(quoteDecoder);
				messageHandler.onQuote(messageHeaderDecoder, quoteDecoder);
				break;
			}
			case MassQuoteDecoder.TEMPLATE_ID:
			{
				wrap(offset, massQuoteDecoder);
				logIfDebug(massQuoteDecoder);
				messageHandler.onMassQuote(messageHeaderDecoder, massQuoteDecoder);
				break;
			}
			case QuoteResponseDecoder.TEMPLATE_ID:
			{
				wrap(offset, quoteResponseDecoder);
				logIfDebug(quoteResponseDecoder);
				messageHandler.onQuoteResponse(messageHeaderDecoder, quoteResponseDecoder);
				break;
			}
			case QuoteCancelDecoder.TEMPLATE_ID:
			{
				wrap(offset, quoteCancelDecoder);
				logIfDebug(quoteCancelDecoder);
				messageHandler.onQuoteCancel(messageHeaderDecoder, quoteCancelDecoder);
				break;
			}
			case EndMarkerDecoder.TEMPLATE_ID:
			{
				wrap(offset, endMarkerDecoder);
				logIfDebug(endMarkerDecoder);
				messageHandler.onEndMarker(messageHeaderDecoder, endMarkerDecoder);
				break;
			}
			case NewOrderMultilegDecoder.TEMPLATE_ID:
			{
				wrap(offset, newOrderMultilegDecoder);
				logIfDebug(newOrderMultilegDecoder);
				messageHandler.onNewOrderMultileg(messageHeaderDecoder, newOrderMultilegDecoder);
				break;
			}
			// Order cancel rejects are the one type outside the session-level group that is logged
			// at info.
			case OrderCancelRejectDecoder.TEMPLATE_ID:
			{
				wrap(offset, orderCancelRejectDecoder);
				log(orderCancelRejectDecoder);
				messageHandler.onOrderCancelReject(messageHeaderDecoder, orderCancelRejectDecoder);
				break;
			}
			case OrderTimeoutDecoder.TEMPLATE_ID:
			{
				wrap(offset, orderTimeoutDecoder);
				logIfDebug(orderTimeoutDecoder);
				messageHandler.onOrderTimeout(messageHeaderDecoder, orderTimeoutDecoder);
				break;
			}
			case ExecutionAckDecoder.TEMPLATE_ID:
			{
				wrap(offset, executionAckDecoder);
				logIfDebug(executionAckDecoder);
				messageHandler.onExecutionAck(messageHeaderDecoder, executionAckDecoder);
				break;
			}
			case ApplicationMessageReportDecoder.TEMPLATE_ID:
			{
				wrap(offset, applicationMessageReportDecoder);
				logIfDebug(applicationMessageReportDecoder);
				messageHandler.onApplicationMessageReport(messageHeaderDecoder, applicationMessageReportDecoder);
				break;
			}
			case ReplayedMessageDecoder.TEMPLATE_ID:
			{
				wrap(offset, replayedMessageDecoder);
				logIfDebug(replayedMessageDecoder);
				messageHandler.onReplayedMessage(messageHeaderDecoder, replayedMessageDecoder);
				break;
			}
			// An unknown template id is only logged; dispatch still returns the header's length,
			// so the caller skips that message instead of stalling on it.
			default:
				LOG.warn("Unknown message read. Skipping. [" + messageHeaderDecoder + "]");
		}

		// The cast cannot overflow, because hasCompleteMessage has already rejected lengths above
		// Integer.MAX_VALUE for this header.
		return (int)messageHeaderDecoder.messageLength();
	}

	/**
	 * The body starts right after the header. blockLength and version come from the header, so
	 * each decoder reads the block layout the sender actually encoded.
	 */
	private void wrap(final int offset, final MessageDecoderFlyweight decoder)
	{
		decoder.wrap(
				receiveBuffer,
				offset + messageHeaderDecoder.encodedLength(),
				messageHeaderDecoder.blockLength(),
				messageHeaderDecoder.version());
	}

	/**
	 * The isInfoEnabled guard skips String.format and both toString calls when info logging is
	 * off. The "<<<" prefix marks an inbound message.
	 */
	private void log(final MessageDecoderFlyweight message)
	{
		if (LOG.isInfoEnabled())
		{
			LOG.info(String.format("<<< %s %s", messageHeaderDecoder, message.toString()));
		}
	}

	/**
	 * Debug-level counterpart of log with the same format, used for most message types in
	 * dispatch.
	 */
	private void logIfDebug(final MessageDecoderFlyweight message)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("<<< %s %s", messageHeaderDecoder.toString(), message.toString()));
		}
	}
}
