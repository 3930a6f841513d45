/*
 * Gives an order-handling callback handler default behaviour for message types it does not expect.
 * Each default here passes the header decoder and the body decoder straight to
 * handleUnexpectedMessage, which comes from CallbackHandler. An implementation therefore writes
 * only the callbacks it needs, and every other message the dispatcher delivers ends up in one
 * place. Execution reports and order cancel rejects get no default here, so those callbacks keep
 * whatever CallbackHandler declares for them or what the implementation supplies.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;

public interface OrdersCallbackHandler extends CallbackHandler
{
	/**
	 * PricingCallbackHandler leaves security status and both market data callbacks open, but here
	 * they go down the unexpected route. Override one in an implementation to handle it instead.
	 */
	@Override
	default void onSecurityStatus(final MessageHeaderDecoder messageHeader, final SecurityStatusDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onMarketDataRequestReject(final MessageHeaderDecoder messageHeader,
										   final MarketDataRequestRejectDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	@Override
	default void onMarketDataIncrementalRefresh(final MessageHeaderDecoder messageHeader,
												final MarketDataIncrementalRefreshDecoder decoder)
	{
		handleUnexpectedMessage(messageHeader, decoder);
	}

	/**
	 * Each quote-flow callback from here through onQuote forwards its own concrete decoder
	 * unchanged, so handleUnexpectedMessage still sees the real message type.
	 */
	@Override
	default void onQuoteRequest(final MessageHeaderDecoder messageHeader, final QuoteRequestDecoder quoteRequestDecoder)
	{
		handleUnexpectedMessage(messageHeader, quoteRequestDecoder);
	}

	@Override
	default void onQuoteResponse(final MessageHeaderDecoder messageHeader,
								 final QuoteResponseDecoder quoteResponseDecoder)
	{
		handleUnexpectedMessage(messageHeader, quoteResponseDecoder);
	}

	@Override
	default void onQuoteCancel(final MessageHeaderDecoder messageHeader, final QuoteCancelDecoder quoteCancelDecoder)
	{
		handleUnexpectedMessage(messageHeader, quoteCancelDecoder);
	}

	@Override
	default void onMassQuote(final MessageHeaderDecoder messageHeader, final MassQuoteDecoder massQuoteDecoder)
	{
		handleUnexpectedMessage(messageHeader, massQuoteDecoder);
	}

	@Override
	default void onQuote(final MessageHeaderDecoder messageHeader, final QuoteDecoder quoteDecoder)
	{
		handleUnexpectedMessage(messageHeader, quoteDecoder);
	}

	/**
	 * End markers, order timeouts, multileg orders, execution acks, replayed messages and
	 * application message reports all take the same route. The header travels with the body, so
	 * the receiver can still read fields such as the template id.
	 */
	@Override
	default void onEndMarker(final MessageHeaderDecoder messageHeader, final EndMarkerDecoder endMarkerDecoder)
	{
		handleUnexpectedMessage(messageHeader, endMarkerDecoder);
	}

	@Override
	default void onOrderTimeout(final MessageHeaderDecoder messageHeader, final OrderTimeoutDecoder orderTimeoutDecoder)
	{
		handleUnexpectedMessage(messageHeader, orderTimeoutDecoder);
	}

	@Override
	default void onNewOrderMultileg(final MessageHeaderDecoder messageHeader,
									final NewOrderMultilegDecoder newOrderMultilegDecoder)
	{
		handleUnexpectedMessage(messageHeader, newOrderMultilegDecoder);
	}

	@Override
	default void onExecutionAck(final MessageHeaderDecoder messageHeader, final ExecutionAckDecoder executionAckDecoder)
	{
		handleUnexpectedMessage(messageHeader, executionAckDecoder);
	}

	@Override
	default void onReplayedMessage(final MessageHeaderDecoder messageHeader,
								   final ReplayedMessageDecoder replayedMessageDecoder)
	{
		handleUnexpectedMessage(messageHeader, replayedMessageDecoder);
	}

	@Override
	default void onApplicationMessageReport(final MessageHeaderDecoder messageHeader,
											final ApplicationMessageReportDecoder applicationMessageReportDecoder)
	{
		handleUnexpectedMessage(messageHeader, applicationMessageReportDecoder);
	}
}
