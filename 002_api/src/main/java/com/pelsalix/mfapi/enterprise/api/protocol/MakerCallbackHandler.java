/*
 * Narrows CallbackHandler by sending eleven message callbacks to handleUnexpectedMessage, which
 * throws unless overridden; they include quotes, mass quotes, market data, execution reports,
 * cancel rejects and replayed messages. It rejects a strict subset of what either ESP maker
 * interface rejects. It leaves onExecutionAck, onNewOrderMultileg, onOrderTimeout, onQuoteRequest
 * and onQuoteResponse as MessageHandler declares them.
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
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;

/**
 * Implementers supply onPelsaLixLogOn, onPelsaLixLogOff and onReplayRequest, which CallbackHandler
 * leaves abstract, plus whatever MessageHandler leaves open.
 */
public interface MakerCallbackHandler extends CallbackHandler {

    /**
     * Overriding one of these defaults is how an implementation accepts that message type;
     * otherwise handleUnexpectedMessage throws IllegalStateException.
     */
    @Override
    default void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder massQuote) {
        handleUnexpectedMessage(messageHeader, massQuote);
    }

    @Override
    default void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder marketDataIncrementalRefresh) {
        handleUnexpectedMessage(messageHeader, marketDataIncrementalRefresh);
    }

    @Override
    default void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder quote) {
        handleUnexpectedMessage(messageHeader, quote);
    }

    @Override
    default void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder quoteCancel) {
        handleUnexpectedMessage(messageHeader, quoteCancel);
    }

    @Override
    default void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder orderCancelReject) {
        handleUnexpectedMessage(messageHeader, orderCancelReject);
    }

    @Override
    default void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder marketDataRequestReject) {
        handleUnexpectedMessage(messageHeader, marketDataRequestReject);
    }

    /**
     * Execution reports are rejected, while the related onExecutionAck is left to MessageHandler.
     */
    @Override
    default void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder executionReport) {
        handleUnexpectedMessage(messageHeader, executionReport);
    }

    @Override
    default void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder securityStatus) {
        handleUnexpectedMessage(messageHeader, securityStatus);
    }

    @Override
    default void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder endMarker) {
        handleUnexpectedMessage(messageHeader, endMarker);
    }

    /**
     * Replayed messages throw as in both ESP interfaces; this is separate from onReplayRequest,
     * which stays abstract.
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
