/*
 * Narrows CallbackHandler by sending fourteen message callbacks to handleUnexpectedMessage, which
 * throws unless overridden; they include execution reports, quotes, quote requests and responses,
 * order timeouts and replayed messages. Unlike ESPMakerPricingCallbackHandler it does not override
 * onExecutionAck or onNewOrderMultileg, so those keep whatever MessageHandler declares. An
 * implementer still supplies the abstract log-on, log-off and replay-request methods.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;

/**
 * A class implementing both this and another interface that gives one of these methods a default,
 * such as ESPMakerPricingCallbackHandler, will not compile until it overrides each clashing method
 * itself.
 */
public interface ESPMakerOrdersCallbackHandler extends CallbackHandler {

    /**
     * Override any of these methods to accept that message; the throwing default is only a
     * fallback for types this role does not expect.
     */
    @Override
    default void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder executionReport) {
        handleUnexpectedMessage(messageHeader, executionReport);
    }

    @Override
    default void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder marketDataRequestReject) {
        handleUnexpectedMessage(messageHeader, marketDataRequestReject);
    }

    @Override
    default void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder marketDataIncrementalRefresh) {
        handleUnexpectedMessage(messageHeader, marketDataIncrementalRefresh);
    }

    @Override
    default void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder massQuote) {
        handleUnexpectedMessage(messageHeader, massQuote);
    }

    @Override
    default void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder orderCancelReject) {
        handleUnexpectedMessage(messageHeader, orderCancelReject);
    }

    /**
     * Order timeouts throw here and in ESPMakerPricingCallbackHandler, but MakerCallbackHandler
     * leaves onOrderTimeout to MessageHandler.
     */
    @Override
    default void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder orderTimeout) {
        handleUnexpectedMessage(messageHeader, orderTimeout);
    }

    @Override
    default void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder quote) {
        handleUnexpectedMessage(messageHeader, quote);
    }

    /**
     * Quote responses are rejected here, as are quote requests below, whereas
     * ESPMakerPricingCallbackHandler leaves both to MessageHandler.
     */
    @Override
    default void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder quoteResponse) {
        handleUnexpectedMessage(messageHeader, quoteResponse);
    }

    @Override
    default void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder quoteCancel) {
        handleUnexpectedMessage(messageHeader, quoteCancel);
    }

    @Override
    default void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder quoteRequest) {
        handleUnexpectedMessage(messageHeader, quoteRequest);
    }

    @Override
    default void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder endMarker) {
        handleUnexpectedMessage(messageHeader, endMarker);
    }

    @Override
    default void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder securityStatus) {
        handleUnexpectedMessage(messageHeader, securityStatus);
    }

    /**
     * Replayed messages take the failure path as well; onReplayRequest in CallbackHandler is a
     * separate callback and stays abstract.
     */
    @Override
    default void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder replayedMessage) {
        handleUnexpectedMessage(messageHeader, replayedMessage);
    }

    @Override
    default void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder applicationMessageReport) {
        handleUnexpectedMessage(messageHeader, applicationMessageReport);
    }
}
