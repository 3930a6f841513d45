/*
 * Runs one scripted exchange against a gateway through each entry point in turn: first the builder
 * Session, then the protocol Session. Each one logs on, sends a quote request and an order, waits
 * for their answers and logs out. Both wait on a CallbackRecorder whose replay answer returns next
 * unchanged. The builder session gets an empty pump, while the protocol session is driven by
 * performActions, which the recorder calls whenever no callback is waiting. quoteRequest and
 * newOrderMultileg fill the encoders for both paths, and the protocol tests use them too.
 */
package example;

import com.pelsalix.mfapi.enterprise.api.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.Session;
import com.pelsalix.mfapi.enterprise.api.SessionBuilder;
import com.pelsalix.mfapi.enterprise.api.protocol.SessionFactory;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeUtils;
import com.pelsalix.protocol.sbe4.NegotiationMethod;
import com.pelsalix.protocol.sbe4.NewOrderMultilegEncoder;
import com.pelsalix.protocol.sbe4.OrdType;
import com.pelsalix.protocol.sbe4.QuoteRequestEncoder;
import com.pelsalix.protocol.sbe4.SessionType;
import com.pelsalix.protocol.sbe4.Side;
import com.pelsalix.protocol.sbe4.TenorType;

import java.math.BigDecimal;

/**
 * Logs on to the gateway and a venue through each entry point in turn, sends a QuoteRequest and a
 * NewOrderMultileg, prints the callbacks it receives and logs out.
 * <p>
 * Usage: {@code Example <host> <port>}
 */
public final class Example {
    private Example() {
    }

    /**
     * Expects the host and then the port; a missing or non-numeric argument ends the program with
     * an exception before any connection is made.
     */
    public static void main(final String[] args) throws Exception {
        final String host = args[0];
        final int port = Integer.parseInt(args[1]);
        builderApi(host, port);
        protocolApi(host, port);
        // the builder API's engine thread runs until the program ends
        System.exit(0);
    }

    static void builderApi(final String host, final int port) throws InterruptedException {
        System.out.println("== Builder API");
        // The replay answer returns next unchanged and sends nothing.
        final CallbackRecorder callbacks = new CallbackRecorder((first, next) -> next);
        final Session session = SessionBuilder.createSessionBuilder()
                .withHost(host, port)
                .withCredentials("example", "secret")
                .withVenue("VENUE", SessionType.Orders)
                .withNextOutgoingMessageSequenceNumberStore(new InMemorySequenceStores.Outgoing())
                .withNextExpectedMessageSequenceNumberStore(new InMemorySequenceStores.Expected())
                .withResetSeqNum(true)
                .withCallbackHandler(callbacks.handler(CallbackHandler.class))
                .build();
        // Callbacks arrive without any pumping, so each wait only polls.
        final Runnable engineRuns = () -> { };

        session.initiateLogon();
        callbacks.await("onVenueLogon", engineRuns);
        // The builder session hands each lambda the sequence number it assigned and the encoder to
        // fill; that number also serves as the request or order id.
        session.sendQuoteRequest((seqNum, quoteRequest) -> quoteRequest(quoteRequest, seqNum));
        callbacks.await("onQuote", engineRuns);
        session.sendNewOrderMultileg((seqNum, order) -> newOrderMultileg(order, seqNum));
        callbacks.await("onExecutionReport", engineRuns);
        session.initiateLogout("example done");
        callbacks.await("onPelsaLixLogOff", engineRuns);
    }

    static void protocolApi(final String host, final int port) throws InterruptedException {
        System.out.println("== Protocol API");
        final CallbackRecorder callbacks = new CallbackRecorder((first, next) -> next);
        // The store is kept in a local so the caller can take each outgoing sequence number itself
        // before send.
        final InMemorySequenceStores.Outgoing outgoing = new InMemorySequenceStores.Outgoing();
        final com.pelsalix.mfapi.enterprise.api.protocol.Session session =
                SessionFactory.createProtocolSessionFactory(host, port)
                        .withCredentials("example", "secret")
                        .with("VENUE", SessionType.Orders)
                        .with(outgoing)
                        .with(new InMemorySequenceStores.Expected())
                        .setResetSeqNum(true)
                        .withCallbackHandler(callbacks.handler(
                                com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler.class))
                        .build();
        final Runnable performActions = session::performActions;

        // The gateway logon comes first and the venue logon second, each confirmed by its callback
        // before the next step.
        session.initiateLogon();
        callbacks.await("onPelsaLixLogOn", performActions);
        session.sendUserRequestLogOnToVenueMessage("example");
        callbacks.await("onVenueLogon", performActions);
        // The number taken from the store is both the sequence number passed to send and the quote
        // request id; the order below does the same with clOrdID.
        long seqNum = outgoing.getAndIncrementNextMsgSequenceNumber();
        session.send(seqNum, quoteRequest(session.getQuoteRequestEncoder(), seqNum));
        callbacks.await("onQuote", performActions);
        seqNum = outgoing.getAndIncrementNextMsgSequenceNumber();
        session.send(seqNum, newOrderMultileg(session.getNewOrderMultilegEncoder(), seqNum));
        callbacks.await("onExecutionReport", performActions);
        // initiateLogout is called twice: the first call ends the venue session with
        // onVenueLogoff, the second the gateway session with onPelsaLixLogOff.
        session.initiateLogout("example done");
        callbacks.await("onVenueLogoff", performActions);
        session.initiateLogout("example done");
        callbacks.await("onPelsaLixLogOff", performActions);
    }

    /**
     * Fills a buy RFQ for EURUSD, tenor SPT, quantity 1,000,000 with the given id, and returns the
     * same encoder so it can go straight to send.
     */
    public static QuoteRequestEncoder quoteRequest(final QuoteRequestEncoder quoteRequest, final long quoteReqID) {
        quoteRequest.quoteReqID(quoteReqID).symbol("EURUSD").side(Side.Buy)
                .negotiationMethod(NegotiationMethod.RFQ).tenor(TenorType.SPT);
        SbeUtils.populateDecimalQtyNullEncoder(quoteRequest.orderQty(), new BigDecimal("1000000"));
        return quoteRequest;
    }

    /**
     * Fills a sell limit order for EURUSD, 2,000,000 at 1.0845, with one sell leg of tenor M1 and
     * the same quantity. noLegsCount(1) sets the group size and must come before next(), which
     * moves to that single leg.
     */
    public static NewOrderMultilegEncoder newOrderMultileg(final NewOrderMultilegEncoder order, final long clOrdID) {
        order.clOrdID(clOrdID).symbol("EURUSD").side(Side.Sell).ordType(OrdType.Limit);
        SbeUtils.populatePriceNullEncoder(order.price(), new BigDecimal("1.0845"));
        SbeUtils.populateDecimalQtyNullEncoder(order.orderQty(), new BigDecimal("2000000"));
        final NewOrderMultilegEncoder.NoLegsEncoder leg = order.noLegsCount(1).next().legSide(Side.Sell).legTenor(TenorType.M1);
        SbeUtils.populateDecimalQtyNullEncoder(leg.legQty(), new BigDecimal("2000000"));
        return order;
    }
}
