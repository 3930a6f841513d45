/*
 * Drives sessions built through SessionBuilder against one gateway that every test in the JVM
 * shares, and judges each step by the callbacks the session's own engine thread delivers. Each
 * test builds a session over the in-memory sequence stores, logs on, sends messages, waits for the
 * callback that carries the gateway's answer, and logs out. CallerReads wraps the recorder's
 * handler, so each callback is also read as a caller would read it, and the stores' counters show
 * how many messages went each way. One test routes the connection through a local proxy that can
 * stop forwarding, which forces back pressure.
 */
package com.pelsalix.mfapi.enterprise.api;

import static com.pelsalix.mfapi.enterprise.api.TestGateway.ENGINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.mfapi.enterprise.api.connection.BackPressureRecorder;
import com.pelsalix.mfapi.enterprise.api.protocol.SessionFactory;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.OrdRejReason;
import com.pelsalix.protocol.sbe4.OrdStatus;
import com.pelsalix.protocol.sbe4.SessionType;
import com.pelsalix.protocol.sbe4.Side;
import com.pelsalix.protocol.sbe4.SubscriptionRequestType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import example.CallbackRecorder;
import example.Example;
import example.InMemorySequenceStores.Expected;
import example.InMemorySequenceStores.Outgoing;

import org.junit.jupiter.api.Test;

class BuilderSessionTest {
    private final CallbackRecorder callbacks = new CallbackRecorder((first, next) -> next);
    /**
     * Logout texts and Heartbeat testReqIDs end up in reads.calls, which the empty-password test
     * checks.
     */
    private final CallerReads reads = new CallerReads();
    /**
     * Both stores are shared by every session a test builds from them, so a later logon in the
     * same test starts from the numbers the earlier one left behind.
     */
    private final Outgoing outgoing = new Outgoing();
    private final Expected expected = new Expected();

    /**
     * The reads proxy sits outside the recorder: each callback is first read through its decoder
     * and then passed on to be recorded. Tests give each scenario its own username and can still
     * override the host or add options on the returned builder.
     */
    private SessionBuilder builder(final String username, final String password, final SessionType sessionType,
                                   final Outgoing outgoing, final Expected expected) {
        return SessionBuilder.createSessionBuilder()
                .withHost("127.0.0.1", TestGateway.port())
                .withCredentials(username, password)
                .withVenue("VENUE", sessionType)
                .withNextOutgoingMessageSequenceNumberStore(outgoing)
                .withNextExpectedMessageSequenceNumberStore(expected)
                .withCallbackHandler(reads.handler(CallbackHandler.class, callbacks.handler(CallbackHandler.class)));
    }

    private Session logOn(final SessionBuilder builder) throws InterruptedException {
        return logOn(builder.build());
    }

    /**
     * The gateway logon must come before the venue logon. ENGINE pumps nothing, because the
     * builder's own engine thread runs the session.
     */
    private Session logOn(final Session session) throws InterruptedException {
        session.initiateLogon();
        callbacks.await("onPelsaLixLogOn", ENGINE);
        callbacks.await("onVenueLogon", ENGINE);
        return session;
    }

    /**
     * Logging out mirrors logging on: the venue logoff is awaited first, then the PelsaLix logoff.
     */
    private void logOut(final Session session) throws InterruptedException {
        session.initiateLogout("done");
        callbacks.await("onVenueLogoff", ENGINE);
        callbacks.await("onPelsaLixLogOff", ENGINE);
    }

    /**
     * Each answer is matched by the id the request carried: quoteReqID 1001 comes back on onQuote
     * and clOrdID 2002 on onExecutionReport.
     */
    @Test
    void logsOnSendsAndReceivesAndLogsOut() throws InterruptedException {
        final Session session = logOn(builder("builder-orders", "secret", SessionType.Orders, outgoing, expected));

        session.sendQuoteRequest((seqNum, quoteRequest) -> Example.quoteRequest(quoteRequest, 1001));
        assertTrue(callbacks.await("onQuote", ENGINE).contains("quoteReqID=1001|"));
        session.sendNewOrderMultileg((seqNum, order) -> Example.newOrderMultileg(order, 2002));
        assertTrue(callbacks.await("onExecutionReport", ENGINE).contains("clOrdID=2002|"));

        logOut(session);
    }

    @Test
    void sendsEveryApplicationMessageTypeAndLogsOnAgainAfterLoggingOut() throws InterruptedException {
        final Session session = logOn(builder("builder-all", "secret", SessionType.Orders, outgoing, expected));

        session.sendMarketDataRequest((seqNum, request) -> request.mDReqID(11)
                .subscriptionRequestType(SubscriptionRequestType.SnapshotAndUpdates).symbol("EURUSD"));
        assertTrue(callbacks.await("onMarketDataIncrementalRefresh", ENGINE).contains("mDReqID=11|"));
        // The same request with an empty symbol gets a reject carrying mDReqID 12, not an
        // incremental refresh.
        session.sendMarketDataRequest((seqNum, request) -> request.mDReqID(12)
                .subscriptionRequestType(SubscriptionRequestType.SnapshotAndUpdates).symbol(""));
        assertTrue(callbacks.await("onMarketDataRequestReject", ENGINE).contains("mDReqID=12|"));
        // Both cancel requests name 2002 as the original order, and each is answered with an
        // OrderCancelReject that echoes both ids.
        session.sendOrderCancelRequest((seqNum, cancel) -> cancel.clOrdID(13).origClOrdID(2002));
        assertTrue(callbacks.await("onOrderCancelReject", ENGINE).contains("clOrdID=13|origClOrdID=2002|"));
        session.sendMultilegOrderCancelReplaceRequest((seqNum, replace) -> replace.clOrdID(14).origClOrdID(2002));
        assertTrue(callbacks.await("onOrderCancelReject", ENGINE).contains("clOrdID=14|origClOrdID=2002|"));
        // the gateway takes these without an answer
        session.sendQuote((seqNum, quote) -> quote.quoteReqID(15).quoteID(16).symbol("EURUSD"));
        session.sendQuoteResponse((seqNum, response) -> response.quoteRespID(17).quoteID(16).side(Side.Buy));
        session.sendQuoteCancel((seqNum, cancel) -> cancel.quoteID(16).symbol("EURUSD"));
        session.sendMassQuote((seqNum, massQuote) -> massQuote.quoteID(18).noQuoteEntriesCount(1).next()
                .quoteEntryID(19).symbol("EURUSD"));
        session.sendExecutionReport((seqNum, report) -> report.clOrdID(20).execID(21).ordStatus(OrdStatus.New)
                .ordRejReason(OrdRejReason.NULL_VAL).side(Side.Sell).text("new"));
        session.sendExecutionAck((seqNum, ack) -> ack.clOrdID(20).execID(21));
        session.sendOrderTimeout((seqNum, timeout) -> timeout.clOrdID(20));
        session.sendOrderCancelReject((seqNum, reject) -> reject.clOrdID(22).origClOrdID(20)
                .ordStatus(OrdStatus.Filled).text("filled"));

        // the gateway counted each of them: the next logon needs no replay
        logOut(session);
        // await("") takes the next callback whatever its name, so startsWith shows that the
        // gateway logon is the very first callback after the second logon.
        session.initiateLogon();
        assertTrue(callbacks.await("", ENGINE).startsWith("onPelsaLixLogOn"));
        callbacks.await("onVenueLogon", ENGINE);
        logOut(session);
    }

    /**
     * With an empty password the gateway answers the Logon with a Logout. The caller sees it as
     * onPelsaLixLogOff followed by onLogout, and reads shows the Logout text "invalid
     * credentials".
     */
    @Test
    void aLogonWithAnEmptyPasswordIsAnsweredWithLogoutAndNotRetried() throws InterruptedException {
        builder("builder-no-password", "", SessionType.Orders, outgoing, expected).build().initiateLogon();

        callbacks.await("onPelsaLixLogOff", ENGINE);
        callbacks.await("onLogout", ENGINE);
        assertTrue(reads.calls.contains("onLogout invalid credentials"), reads.calls.toString());
        // The pause leaves time for a retried Logon to go out before the outgoing counter is read.
        Thread.sleep(500);
        assertEquals(2, outgoing.getNextMsgSequenceNumber(), "only the one Logon was sent");
    }

    /**
     * Sets withResetSeqNum(true), then logs the same Session object on, off, on and off again.
     */
    @Test
    void aSessionBuiltToResetItsSequenceNumbersLogsOnAgainAfterLoggingOut() throws InterruptedException {
        final Session session = logOn(builder("builder-reset", "secret", SessionType.Orders, outgoing, expected)
                .withResetSeqNum(true));
        logOut(session);
        logOut(logOn(session));
    }

    /**
     * A disconnect by the caller reports only onPelsaLixLogOff, with no venue logoff, and the same
     * Session object can still log on afterwards.
     */
    @Test
    void aDisconnectByTheCallerReportsLogOffAndALaterLogonLogsOnAgain() throws InterruptedException {
        final Session session = logOn(builder("builder-disconnect", "secret", SessionType.Orders, outgoing, expected));

        session.disconnect();
        callbacks.await("onPelsaLixLogOff", ENGINE);
        logOut(logOn(session));
    }

    @Test
    void sequenceNumbersAreSynchronisedAtLogonBothWays() throws InterruptedException {
        // This first round trip moves both shared stores forward.
        logOut(logOn(builder("builder-sync", "secret", SessionType.Orders, outgoing, expected)));

        // the store expects the gateway's first message again: the gateway fills the gap
        final Expected behind = new Expected();
        // The fresh Expected store starts over while the gateway has already sent messages.
        logOut(logOn(builder("builder-sync", "secret", SessionType.Orders, outgoing, behind)));

        // the store is three messages ahead of the gateway: the caller fills the gap
        final long gatewayExpects = outgoing.getNextMsgSequenceNumber();
        final Outgoing ahead = new Outgoing();
        // For example, with gatewayExpects at 5 the store's next number is 8, and the callback
        // must read exactly onReplayRequest [5, 9].
        ahead.set(gatewayExpects + 3);
        final Session session = builder("builder-sync", "secret", SessionType.Orders, ahead, behind).build();
        session.initiateLogon();
        assertEquals("onReplayRequest [" + gatewayExpects + ", " + (gatewayExpects + 4) + "]",
                callbacks.await("onReplayRequest", ENGINE));
        // Answering with a gap fill over the same two bounds lets the logon complete, and both
        // logon callbacks follow.
        session.sendSequenceResetGapFillMessage(gatewayExpects, gatewayExpects + 4);
        callbacks.await("onPelsaLixLogOn", ENGINE);
        callbacks.await("onVenueLogon", ENGINE);
        logOut(session);
    }

    /**
     * Sets a one-second heartbeat interval and leaves the session idle for several intervals.
     */
    @Test
    void anIdleSessionKeepsItsConnectionAlive() throws InterruptedException {
        final Session session = logOn(builder("builder-idle", "secret", SessionType.Orders, outgoing, expected)
                .withHeartbeatInterval(1));
        // The snapshot of both counters is taken only after the onUserNotification callback has
        // arrived.
        callbacks.await("onUserNotification", ENGINE);
        final long sent = outgoing.getNextMsgSequenceNumber();
        final long received = expected.getNextExpected();

        // At one heartbeat per second, 3.5 s of silence must add at least three outgoing messages,
        // and the gateway's reply to the TestRequest must raise the expected counter.
        Thread.sleep(3500);
        assertTrue(outgoing.getNextMsgSequenceNumber() >= sent + 3, "heartbeats and a TestRequest were sent");
        assertTrue(expected.getNextExpected() > received, "the TestRequest was answered");
        session.sendQuoteRequest((seqNum, quoteRequest) -> Example.quoteRequest(quoteRequest, 3003));
        // The next callback is the quote itself, so no logoff or new logon came between the idle
        // period and this request.
        assertTrue(callbacks.await("", ENGINE).startsWith("onQuote"), "still logged on, no new logon");
        logOut(session);
    }

    @Test
    void aReplaySessionReceivesTheMessagesAnOrdersSessionWasSent() throws InterruptedException {
        final Session orders = logOn(builder("builder-replay", "secret", SessionType.Orders, outgoing, expected));
        orders.sendNewOrderMultileg((seqNum, order) -> Example.newOrderMultileg(order, 4004));
        callbacks.await("onExecutionReport", ENGINE);
        logOut(orders);

        // A replay session gets fresh stores, and only the PelsaLix logon is awaited, because no
        // venue logon comes on a replay session.
        final Session replay = builder("builder-replay", "secret", SessionType.Replay, new Outgoing(), new Expected())
                .build();
        replay.initiateLogon();
        callbacks.await("onPelsaLixLogOn", ENGINE);
        replay.sendApplicationMessageRequest((seqNum, request) -> {
            request.applReqID(77).applBegSeqNum(1).applEndSeqNum(100);
            // Clears the message-type set and then selects only execution reports, so the replay
            // holds the one report the orders session received.
            request.messageTypes().clear().executionReport(true);
        });
        final String executionReport = callbacks.await("", ENGINE);
        assertTrue(executionReport.startsWith("onReplayedMessage"), "no venue logon on a replay session");
        // header, block, and the text "filled" after its length
        assertTrue(executionReport.contains("message=" + (28 + ExecutionReportEncoder.BLOCK_LENGTH + 2 + 6) + " bytes"));
        // The replayed message is followed by the report that closes request 77.
        final String report = callbacks.await("", ENGINE);
        assertTrue(report.startsWith("onApplicationMessageReport") && report.contains("applReqID=77|"), report);
        // A replay session's logout awaits only the PelsaLix logoff.
        replay.initiateLogout("done");
        callbacks.await("onPelsaLixLogOff", ENGINE);
    }

    @Test
    void sendsLeftUnwrittenWhileTheGatewayReadsNothingReachItOnceItReadsAgain() throws Exception {
        final BackPressureRecorder backPressure = new BackPressureRecorder();
        // The try-with-resources block closes the proxy's listening socket when the test ends.
        try (HoldingProxy proxy = new HoldingProxy(TestGateway.port())) {
            // withHost is called again here and points the session at the proxy instead of the
            // gateway, with a 4096-byte send-buffer hint.
            final Session session = logOn(builder("builder-back-pressure", "secret", SessionType.Orders, outgoing,
                    expected).withHost("127.0.0.1", proxy.port()).withTcpSendBufferSizeHint(4096)
                    .withBackPressureNotificationHandler(backPressure));
            // 900 requests of 64 bytes: more than the sockets take while the proxy holds, less than the send buffer
            final int sent = 900;
            // Holding starts before the loop, so the proxy reads at most one chunk of the client's
            // bytes and stops; the remaining requests back up in the socket buffers until a send
            // is left partly unwritten.
            proxy.holding = true;
            for (int quoteReqID = 1; quoteReqID <= sent; quoteReqID++) {
                final int id = quoteReqID;
                session.sendQuoteRequest((seqNum, quoteRequest) -> Example.quoteRequest(quoteRequest, id));
            }
            // The first recorded event must be "start", which shows that at least one send could
            // not be written in full.
            assertEquals("start", backPressure.events.get(0));
            proxy.holding = false;
            // Quotes arrive in request order, so the loop keeps taking onQuote callbacks until it
            // reaches the one for quoteReqID 900.
            while (!callbacks.await("onQuote", ENGINE).contains("quoteReqID=" + sent + "|")) {
                // every quote request is answered in order, the last one included
            }
            // Once everything has drained, the last event must be "end".
            assertEquals("end", backPressure.events.get(backPressure.events.size() - 1));
            logOut(session);
        }
    }

    /** Passes bytes between a client and the gateway through a small receive window; while holding, none of the client's. */
    private static final class HoldingProxy implements AutoCloseable {
        /**
         * The server socket is created unbound so that its receive buffer can be set before bind;
         * the accepted socket takes that size, which keeps the window small.
         */
        private final ServerSocket serverSocket = new ServerSocket();
        volatile boolean holding;

        HoldingProxy(final int gatewayPort) throws IOException {
            serverSocket.setReceiveBufferSize(4096);
            // Port 0 lets the system pick a free loopback port, which port() then reports.
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            // Accepts exactly one client and only then opens its own connection to the gateway.
            final Thread thread = new Thread(() -> {
                try (Socket client = serverSocket.accept();
                     Socket gateway = new Socket(InetAddress.getLoopbackAddress(), gatewayPort)) {
                    // The gateway-to-client direction runs on its own daemon thread and is never
                    // held, so answers keep flowing while client bytes are held.
                    final Thread back = new Thread(() -> pass(gateway, client, false));
                    back.setDaemon(true);
                    back.start();
                    pass(client, gateway, true);
                } catch (final IOException closed) {
                    // the proxy was closed
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Copies up to 256 bytes per read. The hold check sits between the read and the write, so
         * at most one chunk waits inside the proxy while the rest backs up in the sockets. A read
         * of -1 at end of stream ends the loop.
         */
        private void pass(final Socket from, final Socket to, final boolean holdable) {
            final byte[] bytes = new byte[256];
            try {
                for (int read; (read = from.getInputStream().read(bytes)) > 0; ) {
                    // holding is volatile, so this loop sees the test thread's change; it polls
                    // every millisecond.
                    while (holdable && holding) {
                        Thread.sleep(1);
                    }
                    to.getOutputStream().write(bytes, 0, read);
                }
            } catch (final IOException | InterruptedException closed) {
                // either end closed
            }
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        /**
         * Closes only the listening socket; an accept that is still waiting then throws, and the
         * accepting thread ends.
         */
        @Override
        public void close() throws IOException {
            serverSocket.close();
        }
    }

    /**
     * Values one below the Logon's minimum heartbeat interval and one above its maximum are
     * refused both by SessionBuilder and by the protocol SessionFactory.
     */
    @Test
    void aHeartbeatIntervalOutsideTheLogonRangeIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> SessionBuilder.createSessionBuilder()
                .withHeartbeatInterval(LogonEncoder.heartBtIntMinValue() - 1));
        assertThrows(IllegalArgumentException.class, () -> SessionBuilder.createSessionBuilder()
                .withHeartbeatInterval(LogonEncoder.heartBtIntMaxValue() + 1));
        assertThrows(IllegalArgumentException.class, () -> SessionFactory.createProtocolSessionFactory("127.0.0.1", 1)
                .setHeartbeatInterval(LogonEncoder.heartBtIntMinValue() - 1));
        assertThrows(IllegalArgumentException.class, () -> SessionFactory.createProtocolSessionFactory("127.0.0.1", 1)
                .setHeartbeatInterval(LogonEncoder.heartBtIntMaxValue() + 1));
    }
}
