/*
 * Runs protocol sessions against the loopback test gateway: logon to the gateway and a venue, a
 * quote request and an order, logout, refused credentials, idle heartbeats and sequence-number
 * sync at logon. Each wait hands performActions to CallbackRecorder.await, which calls it whenever
 * no callback is queued, so the session is driven only while a test waits. Callbacks pass through
 * CallerReads, which records what each one read, and then reach the recorder. The recorder's
 * replay answer sends a gap fill through the session in session[0], which must be set before any
 * logon.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.mfapi.enterprise.api.CallerReads;
import com.pelsalix.mfapi.enterprise.api.TestGateway;
import com.pelsalix.mfapi.enterprise.api.connection.BlockingSocketChannelConnection;
import com.pelsalix.mfapi.enterprise.api.connection.Connection;
import com.pelsalix.protocol.sbe4.SessionType;
import com.sun.management.UnixOperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import example.CallbackRecorder;
import example.Example;
import example.InMemorySequenceStores.Expected;
import example.InMemorySequenceStores.Outgoing;

import org.junit.jupiter.api.Test;

class ProtocolSessionTest {
    /**
     * A one-element array lets the lambdas below, created before any session exists, reach the
     * session built later. build sets it, and tests that build directly must assign it themselves.
     */
    private final Session[] session = new Session[1];
    /**
     * Answers onReplayRequest(first, next) by sending a gap fill from first to next, then returns
     * next as the next number still to replay.
     */
    private final CallbackRecorder callbacks = new CallbackRecorder((first, next) -> {
        session[0].sendSequenceResetGapFillEncoder(first, next);
        return next;
    });
    private final CallerReads reads = new CallerReads();
    private final Runnable performActions = () -> session[0].performActions();
    private final Outgoing outgoing = new Outgoing();
    private final Expected expected = new Expected();

    /**
     * Common setup: the loopback test gateway, an Orders session for venue VENUE, the given
     * sequence stores, and the recorder's handler wrapped by CallerReads.
     */
    private SessionFactory factory(final String username, final String password, final Outgoing outgoing,
                                   final Expected expected) {
        return SessionFactory.createProtocolSessionFactory("127.0.0.1", TestGateway.port())
                .withCredentials(username, password)
                .with("VENUE", SessionType.Orders)
                .with(outgoing)
                .with(expected)
                .withCallbackHandler(reads.handler(CallbackHandler.class, callbacks.handler(CallbackHandler.class)));
    }

    private Session build(final String username, final String password, final Outgoing outgoing,
                          final Expected expected, final Connection connection) {
        final SessionFactory factory = factory(username, password, outgoing, expected);
        // A null connection leaves the factory's default connection in place.
        if (connection != null) {
            factory.withConnection(connection);
        }
        // The session is stored in session[0] before it is returned, so the gap-fill answer and
        // performActions refer to it.
        return session[0] = factory.build();
    }

    /**
     * Logon is two steps, the gateway first and then a user request for the venue; each step waits
     * for its own callback before the next.
     */
    private void logOn(final Session session) throws InterruptedException {
        session.initiateLogon();
        callbacks.await("onPelsaLixLogOn", performActions);
        session.sendUserRequestLogOnToVenueMessage("venue");
        callbacks.await("onVenueLogon", performActions);
    }

    /**
     * initiateLogout runs twice: the first call ends with onVenueLogoff and the second with
     * onPelsaLixLogOff.
     */
    private void logOut(final Session session) throws InterruptedException {
        session.initiateLogout("done");
        callbacks.await("onVenueLogoff", performActions);
        session.initiateLogout("done");
        callbacks.await("onPelsaLixLogOff", performActions);
    }

    @Test
    void logsOnSendsAndReceivesAndLogsOutOverTheDefaultConnection() throws InterruptedException {
        exchange("protocol-default", null);
    }

    @Test
    void logsOnSendsAndReceivesAndLogsOutOverABlockingConnection() throws InterruptedException {
        exchange("protocol-blocking", new BlockingSocketChannelConnection(50));
    }

    @Test
    void aBlockingConnectionClosesWhatItOpenedWhenDisconnected() throws IOException {
        // Counting open descriptors needs the Unix form of the operating-system bean; the cast
        // fails where the JVM does not provide it.
        final UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // The backlog of 50 lets all 20 connections complete even though the server never accepts
        // them.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            final long openBefore = os.getOpenFileDescriptorCount();
            for (int connection = 0; connection < 20; connection++) {
                final BlockingSocketChannelConnection blocking = new BlockingSocketChannelConnection(50);
                blocking.connect("127.0.0.1", server.getLocalPort());
                blocking.disconnect();
            }
            // If each of the 20 connect and disconnect rounds kept even one descriptor open, the
            // count would have grown by at least 20.
            assertTrue(os.getOpenFileDescriptorCount() - openBefore < 20,
                    openBefore + " -> " + os.getOpenFileDescriptorCount());
        }
    }

    private void exchange(final String username, final Connection connection) throws InterruptedException {
        final Session session = build(username, "secret", outgoing, expected, connection);
        logOn(session);

        // The caller takes each outgoing sequence number from the store and passes it to send. The
        // ids 1001 and 2002 are then looked for in the text of the answering callbacks.
        session.send(outgoing.getAndIncrementNextMsgSequenceNumber(),
                Example.quoteRequest(session.getQuoteRequestEncoder(), 1001));
        assertTrue(callbacks.await("onQuote", performActions).contains("quoteReqID=1001|"));
        session.send(outgoing.getAndIncrementNextMsgSequenceNumber(),
                Example.newOrderMultileg(session.getNewOrderMultilegEncoder(), 2002));
        assertTrue(callbacks.await("onExecutionReport", performActions).contains("clOrdID=2002|"));

        logOut(session);
    }

    @Test
    void anOrdersSessionWhoseHandlerRefusesWhatItDoesNotExpectGetsTheExecutionReportOfItsOrder()
            throws InterruptedException {
        // Default methods declared by OrdersCallbackHandler, and the default
        // handleUnexpectedMessage, run their own bodies. Every other call goes to the recording
        // handler, including defaults inherited from elsewhere.
        final CallbackHandler recorded = callbacks.handler(CallbackHandler.class);
        // OrdersCallbackHandler's own defaults stay in force: they refuse what an orders session does not expect
        final OrdersCallbackHandler handler = (OrdersCallbackHandler) Proxy.newProxyInstance(
                OrdersCallbackHandler.class.getClassLoader(), new Class<?>[]{OrdersCallbackHandler.class},
                (proxy, method, args) -> method.isDefault() && (method.getDeclaringClass() == OrdersCallbackHandler.class
                        || method.getName().equals("handleUnexpectedMessage"))
                        ? InvocationHandler.invokeDefault(proxy, method, args) : method.invoke(recorded, args));
        final Session session = factory("protocol-orders", "secret", outgoing, expected).withCallbackHandler(handler)
                .build();
        // session[0] is set here because this session is built without build.
        this.session[0] = session;
        logOn(session);

        session.send(outgoing.getAndIncrementNextMsgSequenceNumber(),
                Example.newOrderMultileg(session.getNewOrderMultilegEncoder(), 5005));
        assertTrue(callbacks.await("onExecutionReport", performActions).contains("clOrdID=5005|"));
        logOut(session);
    }

    @Test
    void aLogonWithAnEmptyPasswordIsAnsweredWithLogoutAndTheConnectionClosed() throws InterruptedException {
        // With an empty password the gateway answers the logon with a logout, and the session then
        // reports its own log-off.
        build("protocol-no-password", "", outgoing, expected, null).initiateLogon();

        callbacks.await("onLogout", performActions);
        callbacks.await("onPelsaLixLogOff", performActions);
        // Pumping goes on for 50 × 10 ms, about half a second, after the log-off, so a second
        // onPelsaLixLogOff would show in the count below.
        for (int more = 0; more < 50; more++) {
            performActions.run();
            Thread.sleep(10);
        }
        // CallerReads must have read the logout reason and seen exactly one log-off.
        assertTrue(reads.calls.contains("onLogout invalid credentials"), reads.calls.toString());
        assertEquals(1, Collections.frequency(reads.calls, "onPelsaLixLogOff"));
    }

    @Test
    void anIdleSessionsHeartbeatCallbackReadsTheTestReqIDOfItsOwnTestRequest() throws InterruptedException {
        // A heartbeat interval of 1 lets the idle session reach a heartbeat callback within the
        // wait.
        final Session session = factory("protocol-idle", "secret", outgoing, expected).setHeartbeatInterval(1).build();
        this.session[0] = session;
        logOn(session);

        final String heartbeat = callbacks.await("onHeartbeat", performActions);
        // Takes the text between "testReqID='" (11 characters) and the last quote; for
        // testReqID='tr7' it yields tr7.
        final String testReqID = heartbeat.substring(heartbeat.indexOf("testReqID='") + 11, heartbeat.lastIndexOf('\''));
        assertTrue(testReqID.startsWith("tr"), heartbeat);
        // The id CallerReads read inside the callback must match the one the recorder printed.
        assertTrue(reads.calls.contains("onHeartbeat " + testReqID), reads.calls.toString());
        logOut(session);
    }

    @Test
    void sequenceNumbersAreSynchronisedAtLogonBothWays() throws InterruptedException {
        Session session = build("protocol-sync", "secret", outgoing, expected, null);
        logOn(session);
        logOut(session);

        // the store expects the gateway's first message again: the gateway fills the gap
        final Expected behind = new Expected();
        // The outgoing store carries over from the first round, while the fresh expected store
        // starts behind the gateway.
        session = build("protocol-sync", "secret", outgoing, behind, null);
        logOn(session);
        logOut(session);

        // the store is three messages ahead of the gateway: the caller's gap fill completes the logon
        final long gatewayExpects = outgoing.getNextMsgSequenceNumber();
        final Outgoing ahead = new Outgoing();
        ahead.set(gatewayExpects + 3);
        session = build("protocol-sync", "secret", ahead, behind, null);
        session.initiateLogon();
        // For example, with gatewayExpects 10 the store starts at 13 and the request reads [10,
        // 14]. The recorder's gap fill over that range lets onPelsaLixLogOn follow.
        assertEquals("onReplayRequest [" + gatewayExpects + ", " + (gatewayExpects + 4) + "]",
                callbacks.await("onReplayRequest", performActions));
        callbacks.await("onPelsaLixLogOn", performActions);
        // The session is disconnected instead of logged out, and the log-off callback still
        // follows.
        session.disconnect();
        callbacks.await("onPelsaLixLogOff", performActions);
    }
}
