/*
 * Gives a pricing callback handler defaults that send order, execution, quote-flow, replay and
 * application-report messages to handleUnexpectedMessage from CallbackHandler, passing the header
 * and the decoder through unchanged. Security status, market data incremental refresh, market data
 * request reject and end marker get no default here, although OrdersCallbackHandler routes them as
 * unexpected. A pricing implementation therefore receives those four through CallbackHandler's own
 * declarations or its own overrides.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;

public interface PricingCallbackHandler extends CallbackHandler
{
	/**
	 * Order cancel rejects and execution reports are the two callbacks that OrdersCallbackHandler
	 * leaves open; here both count as unexpected.
	 */
	@Override
	default void onOrderCancelReject(final MessageHeaderDecoder messageHeader, final OrderCancelRejectDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onExecutionReport(final MessageHeaderDecoder messageHeader, final ExecutionReportDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	/**
	 * Incoming mass quotes, quotes and quote responses go to the unexpected path, and so do quote
	 * requests and quote cancels further down.
	 */
	@Override
	default void onMassQuote(final MessageHeaderDecoder messageHeader, final MassQuoteDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onQuote(final MessageHeaderDecoder messageHeader, final QuoteDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onQuoteResponse(final MessageHeaderDecoder messageHeader, final QuoteResponseDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onOrderTimeout(final MessageHeaderDecoder messageHeader, final OrderTimeoutDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onExecutionAck(final MessageHeaderDecoder messageHeader, final ExecutionAckDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onQuoteRequest(final MessageHeaderDecoder messageHeader, final QuoteRequestDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onNewOrderMultileg(final MessageHeaderDecoder messageHeader, final NewOrderMultilegDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onQuoteCancel(final MessageHeaderDecoder messageHeader, final QuoteCancelDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	/**
	 * Replayed messages and application message reports are treated as unexpected by both this
	 * handler and OrdersCallbackHandler.
	 */
	@Override
	default void onReplayedMessage(final MessageHeaderDecoder messageHeader, final ReplayedMessageDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onApplicationMessageReport(final MessageHeaderDecoder messageHeader,
											final ApplicationMessageReportDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}
}
