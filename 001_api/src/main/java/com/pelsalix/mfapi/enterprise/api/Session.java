package com.pelsalix.mfapi.enterprise.api;

import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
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
import com.pelsalix.protocol.sbe4.UserRequestType;

import java.util.function.BiConsumer;

/**
 * Each send method passes a Long and an encoder to the caller's consumer, which populates the
 * outgoing message.
 */
public interface Session {

    /**
     * Establishes a connection to the venue or exchange.
     *
     * @throws MFRuntimeException if connection cannot be established.
     */
    void initiateLogon() throws MFRuntimeException;

    /**
     * Initiates logout.
     */
    void initiateLogout(String text);

    /**
     * Disconnects - closing the TCP connection.
     */
    void disconnect();

    /**
     * Sends a quote request message to the trading system.
     *
     * @param quoteRequestConsumer consumer used to populate the outgoing message
     * @throws MFRuntimeException if connection has been closed
     */
    void sendQuoteRequest(final BiConsumer<Long, QuoteRequestEncoder> quoteRequestConsumer);

    /**
     * Sends a quote response message to the trading system.
     *
     * @param quoteResponseConsumer consumer used to populate the outgoing message
     * @throws MFRuntimeException if connection has been closed
     */
    void sendQuoteResponse(final BiConsumer<Long, QuoteResponseEncoder> quoteResponseConsumer);

    /**
     * Sends a quote message to the trading system.
     *
     * @param quoteConsumer consumer used to populate the outgoing message
     * @throws MFRuntimeException if connection has been closed
     */
    void sendQuote(final BiConsumer<Long, QuoteEncoder> quoteConsumer);

    /**
     * Sends a sequence reset (gap fill) message to the trading system.
     *
     * @param startSequenceNumber start of the gap being filled, sent as the message's own number
     * @param newSequenceNumber the new sequence number
     * @throws MFRuntimeException if connection has been closed
     */
    void sendSequenceResetGapFillMessage(long startSequenceNumber, final long newSequenceNumber);

    /**
     * Sends a logout message to the trading system.
     *
     * @param text explanatory text
     * @throws MFRuntimeException if connection has been closed
     */
    void sendLogoutResponseMessage(String text);

    /**
     * Sent from the client to request actions for the given user.
     *
     * @param userRequestType The type of action to be performed by the trading system
     * @param text            explanatory text
     */
    void sendUserRequestMessage(UserRequestType userRequestType, String text);

    /**
     * As with the documented senders above, the consumer populates the outgoing message through
     * the supplied encoder.
     */
    void sendQuoteCancel(final BiConsumer<Long, QuoteCancelEncoder> quoteCancelConsumer);

    void sendExecutionReport(final BiConsumer<Long, ExecutionReportEncoder> executionReportConsumer);

    void sendNewOrderMultileg(final BiConsumer<Long, NewOrderMultilegEncoder> newOrderMultilegConsumer);

    void sendApplicationMessageRequest(final BiConsumer<Long, ApplicationMessageRequestEncoder> applicationMessageRequest);

    void sendMarketDataRequest(final BiConsumer<Long, MarketDataRequestEncoder> marketDataRequestConsumer);

    void sendMassQuote(final BiConsumer<Long, MassQuoteEncoder> massQuoteConsumer);

    void sendOrderCancelRequest(final BiConsumer<Long, OrderCancelRequestEncoder> orderCancelRequestConsumer);

    void sendMultilegOrderCancelReplaceRequest(final BiConsumer<Long, MultilegOrderCancelReplaceRequestEncoder> multilegOrderCancelReplaceRequestConsumer);

    void sendExecutionAck(final BiConsumer<Long, ExecutionAckEncoder> execAckConsumer);

    void sendOrderTimeout(final BiConsumer<Long, OrderTimeoutEncoder> orderTimeoutConsumer);

    void sendOrderCancelReject(final BiConsumer<Long, OrderCancelRejectEncoder> orderCancelRejectConsumer);
}
