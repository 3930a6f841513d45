package com.pelsalix.mfapi.enterprise.api.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsalix.mfapi.enterprise.api.TestGateway;
import com.pelsalix.mfapi.enterprise.api.connection.BlockingSocketChannelConnection;
import com.pelsalix.mfapi.enterprise.api.connection.Connection;
import com.pelsalix.protocol.sbe4.SessionType;

import example.CallbackRecorder;
import example.Example;
import example.InMemorySequenceStores.Expected;
import example.InMemorySequenceStores.Outgoing;

import org.junit.jupiter.api.Test;

class ProtocolSessionTest {
    private final Session[] session = new Session[1];
    private final CallbackRecorder callbacks = new CallbackRecorder((first, next) -> {
        session[0].sendSequenceResetGapFillEncoder(first, next);
        return next;
    });
    private final Runnable performActions = () -> session[0].performActions();
    private final Outgoing outgoing = new Outgoing();
    private final Expected expected = new Expected();

    private Session build(final String username, final String password, final Outgoing outgoing,
                          final Expected expected, final Connection connection) {
        final SessionFactory factory = SessionFactory.createProtocolSessionFactory("127.0.0.1", TestGateway.port())
                .withCredentials(username, password)
                .with("VENUE", SessionType.Orders)
                .with(outgoing)
                .with(expected)
                .withCallbackHandler(callbacks.handler(CallbackHandler.class));
        if (connection != null) {
            factory.withConnection(connection);
        }
        return session[0] = factory.build();
    }

    private void logOn(final Session session) throws InterruptedException {
        session.initiateLogon();
        callbacks.await("onPelsaLixLogOn", performActions);
        session.sendUserRequestLogOnToVenueMessage("venue");
        callbacks.await("onVenueLogon", performActions);
    }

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

    private void exchange(final String username, final Connection connection) throws InterruptedException {
        final Session session = build(username, "secret", outgoing, expected, connection);
        logOn(session);

        session.send(outgoing.getAndIncrementNextMsgSequenceNumber(),
                Example.quoteRequest(session.getQuoteRequestEncoder(), 1001));
        assertTrue(callbacks.await("onQuote", performActions).contains("quoteReqID=1001|"));
        session.send(outgoing.getAndIncrementNextMsgSequenceNumber(),
                Example.newOrderMultileg(session.getNewOrderMultilegEncoder(), 2002));
        assertTrue(callbacks.await("onExecutionAck", performActions).contains("clOrdID=2002|"));
        assertTrue(callbacks.await("onExecutionReport", performActions).contains("clOrdID=2002|"));

        logOut(session);
    }

    @Test
    void aLogonWithAnEmptyPasswordIsAnsweredWithLogout() throws InterruptedException {
        build("protocol-no-password", "", outgoing, expected, null).initiateLogon();

        callbacks.await("onLogout", performActions);
        callbacks.await("onPelsaLixLogOff", performActions);
    }

    @Test
    void sequenceNumbersAreSynchronisedAtLogonBothWays() throws InterruptedException {
        Session session = build("protocol-sync", "secret", outgoing, expected, null);
        logOn(session);
        logOut(session);

        // the store expects the gateway's first message again: the gateway fills the gap
        final Expected behind = new Expected();
        session = build("protocol-sync", "secret", outgoing, behind, null);
        logOn(session);
        logOut(session);

        // the store is three messages ahead of the gateway: the caller's gap fill completes the logon
        final long gatewayExpects = outgoing.getNextMsgSequenceNumber();
        final Outgoing ahead = new Outgoing();
        ahead.set(gatewayExpects + 3);
        session = build("protocol-sync", "secret", ahead, behind, null);
        session.initiateLogon();
        assertEquals("onReplayRequest [" + gatewayExpects + ", " + (gatewayExpects + 4) + "]",
                callbacks.await("onReplayRequest", performActions));
        callbacks.await("onPelsaLixLogOn", performActions);
        session.disconnect();
        callbacks.await("onPelsaLixLogOff", performActions);
    }
}
