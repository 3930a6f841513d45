package standin;

import com.pelsalix.protocol.sbe4.ApplicationMessageReportEncoder;
import com.pelsalix.protocol.sbe4.ApplicationMessageRequestDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.LogonDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseEncoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutEncoder;
import com.pelsalix.protocol.sbe4.LogoutResponseEncoder;
import com.pelsalix.protocol.sbe4.MDReqRejReason;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshEncoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;
import com.pelsalix.protocol.sbe4.MessageTypeFlagsDecoder;
import com.pelsalix.protocol.sbe4.MultilegOrderCancelReplaceRequestDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrdRejReason;
import com.pelsalix.protocol.sbe4.OrdStatus;
import com.pelsalix.protocol.sbe4.OrderCancelRejectEncoder;
import com.pelsalix.protocol.sbe4.OrderCancelRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteEncoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageEncoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillEncoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;
import com.pelsalix.protocol.sbe4.UserNotificationEncoder;
import com.pelsalix.protocol.sbe4.UserRequestDecoder;
import com.pelsalix.protocol.sbe4.UserRequestType;
import com.pelsalix.protocol.sbe4.UserStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageDecoderFlyweight;
import org.agrona.sbe.MessageEncoderFlyweight;

/**
 * Stand-in for the PelsaLix gateway and the venues behind it, which cannot be had here. It is a
 * plain server that lets both entry points of the library run end to end on loopback: it answers
 * each client message with the messages the client's states expect, keeps sequence numbers per
 * user and session type across connections, and prints one line per message it receives or sends.
 * <p>
 * Usage: {@code GatewayStandIn <port>}; it listens on 127.0.0.1.
 */
public final class GatewayStandIn implements AutoCloseable {
    private static final int MESSAGE_START_TAG = 1179469389;
    private static final int HEADER_LENGTH = 28;
    private static final String SERVER_TO_CLIENT_SYNC = "sync-server-to-client";

    private final ServerSocket serverSocket;
    /** Per "username/sessionType": sequence numbers and what was sent. Guarded by this. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    public GatewayStandIn(final int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final Thread acceptor = new Thread(this::accept, "stand-in-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(final String[] args) throws Exception {
        final GatewayStandIn standIn = new GatewayStandIn(Integer.parseInt(args[0]));
        System.out.println("Gateway stand-in listening on 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (final Socket socket : sockets) {
            socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                sockets.add(socket);
                final Thread thread = new Thread(new Link(socket), "stand-in-link");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (final IOException closed) {
            // the stand-in was closed
        }
    }

    private static final class Account {
        final String username;
        long nextOutgoing = 1;
        long nextExpected = 1;
        final List<Sent> sent = new ArrayList<>();

        Account(final String username) {
            this.username = username;
        }
    }

    private record Sent(long msgSeqNum, int templateId, byte[] bytes) {
    }

    /** One client connection, served on its own thread. */
    private final class Link implements Runnable {
        private final Socket socket;
        private final UnsafeBuffer in = new UnsafeBuffer(new byte[65536]);
        private final UnsafeBuffer out = new UnsafeBuffer(new byte[65536]);
        private final MessageHeaderDecoder header = new MessageHeaderDecoder();
        private final MessageHeaderEncoder headerEncoder = new MessageHeaderEncoder();
        private Account account;
        private String name = "?";
        private String pendingTestReqId;
        private boolean clientToServerSync;
        private boolean awaitingClientGapFill;

        Link(final Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (socket; DataInputStream input = new DataInputStream(socket.getInputStream())) {
                final OutputStream output = socket.getOutputStream();
                while (!socket.isClosed()) {
                    input.readFully(in.byteArray(), 0, HEADER_LENGTH);
                    header.wrap(in, 0);
                    input.readFully(in.byteArray(), HEADER_LENGTH, (int) header.messageLength() - HEADER_LENGTH);
                    synchronized (GatewayStandIn.this) {
                        onMessage(output);
                    }
                }
            } catch (final IOException ended) {
                // the client or the stand-in closed the connection
            } finally {
                sockets.remove(socket);
            }
        }

        private <D extends MessageDecoderFlyweight> D receive(final D decoder) {
            decoder.wrap(in, HEADER_LENGTH, header.blockLength(), header.version());
            System.out.println(String.format("<<< %s %d %s", name, header.msgSeqNum(), decoder));
            return decoder;
        }

        private <E extends MessageEncoderFlyweight> E encoder(final E encoder) {
            encoder.wrap(out, HEADER_LENGTH);
            return encoder;
        }

        private void send(final OutputStream output, final MessageEncoderFlyweight encoder) throws IOException {
            send(output, encoder, account.nextOutgoing++);
        }

        private void send(final OutputStream output, final MessageEncoderFlyweight encoder, final long msgSeqNum)
                throws IOException {
            final int length = HEADER_LENGTH + encoder.encodedLength();
            headerEncoder.wrap(out, 0).messageStart(MESSAGE_START_TAG).messageLength(length)
                    .blockLength(encoder.sbeBlockLength()).templateId(encoder.sbeTemplateId())
                    .schemaId(encoder.sbeSchemaId()).version(encoder.sbeSchemaVersion())
                    .msgSeqNum(msgSeqNum).sendingTime(System.currentTimeMillis() * 1_000_000L);
            final byte[] bytes = new byte[length];
            out.getBytes(0, bytes);
            account.sent.add(new Sent(msgSeqNum, encoder.sbeTemplateId(), bytes));
            System.out.println(String.format(">>> %s %d %s", name, msgSeqNum, encoder));
            output.write(bytes);
            output.flush();
        }

        private void onMessage(final OutputStream output) throws IOException {
            if (header.templateId() == LogonDecoder.TEMPLATE_ID) {
                final LogonDecoder logon = new LogonDecoder();
                logon.wrap(in, HEADER_LENGTH, header.blockLength(), header.version());
                name = logon.username() + "/" + logon.sessionType();
                onLogon(output, receive(logon));
                return;
            }
            if (account == null) {
                System.out.println("<<< before logon, ignored: " + header);
                return;
            }
            if (header.templateId() == SequenceResetGapFillDecoder.TEMPLATE_ID) {
                final SequenceResetGapFillDecoder gapFill = receive(new SequenceResetGapFillDecoder());
                if (header.msgSeqNum() == account.nextExpected) {
                    account.nextExpected = gapFill.newSeqNo();
                }
                if (awaitingClientGapFill) {
                    awaitingClientGapFill = false;
                    sendTestRequest(output, pendingTestReqId = "sync-client-to-server");
                }
                return;
            }
            if (header.msgSeqNum() == account.nextExpected) {
                account.nextExpected++;
            }
            switch (header.templateId()) {
                case HeartbeatDecoder.TEMPLATE_ID -> onHeartbeat(output, receive(new HeartbeatDecoder()));
                case TestRequestDecoder.TEMPLATE_ID -> {
                    final TestRequestDecoder testRequest = receive(new TestRequestDecoder());
                    send(output, encoder(new HeartbeatEncoder()).username(account.username).venuename("stand-in")
                            .testReqID(testRequest.testReqID()));
                }
                case UserRequestDecoder.TEMPLATE_ID -> {
                    final UserRequestDecoder userRequest = receive(new UserRequestDecoder());
                    send(output, encoder(new UserNotificationEncoder())
                            .userStatus(userRequest.userRequestType() == UserRequestType.LogOnUser
                                    ? UserStatus.LoggedOn : UserStatus.LoggedOff)
                            .text(userRequest.text()));
                }
                case LogoutDecoder.TEMPLATE_ID -> {
                    send(output, encoder(new LogoutResponseEncoder()).text(receive(new LogoutDecoder()).text()));
                    socket.close();
                }
                case MarketDataRequestDecoder.TEMPLATE_ID -> onMarketDataRequest(output, receive(new MarketDataRequestDecoder()));
                case QuoteRequestDecoder.TEMPLATE_ID -> {
                    final QuoteRequestDecoder quoteRequest = receive(new QuoteRequestDecoder());
                    final QuoteEncoder quote = encoder(new QuoteEncoder())
                            .quoteReqID(quoteRequest.quoteReqID()).quoteID(quoteRequest.quoteReqID() + 1)
                            .symbol(quoteRequest.symbol());
                    quote.bidPx().mantissa(10_000).exponent((byte) -4);
                    quote.offerPx().mantissa(10_002).exponent((byte) -4);
                    quote.bidSize().mantissa(quoteRequest.orderQty().mantissa()).exponent(quoteRequest.orderQty().exponent());
                    quote.offerSize().mantissa(quoteRequest.orderQty().mantissa()).exponent(quoteRequest.orderQty().exponent());
                    send(output, quote);
                }
                case NewOrderMultilegDecoder.TEMPLATE_ID -> onNewOrderMultileg(output, receive(new NewOrderMultilegDecoder()));
                case OrderCancelRequestDecoder.TEMPLATE_ID -> {
                    final OrderCancelRequestDecoder cancel = receive(new OrderCancelRequestDecoder());
                    sendOrderCancelReject(output, cancel.clOrdID(), cancel.origClOrdID());
                }
                case MultilegOrderCancelReplaceRequestDecoder.TEMPLATE_ID -> {
                    final MultilegOrderCancelReplaceRequestDecoder replace =
                            receive(new MultilegOrderCancelReplaceRequestDecoder());
                    sendOrderCancelReject(output, replace.clOrdID(), replace.origClOrdID());
                }
                case ApplicationMessageRequestDecoder.TEMPLATE_ID ->
                        onApplicationMessageRequest(output, receive(new ApplicationMessageRequestDecoder()));
                default -> System.out.println(String.format("<<< %s %d %s", name, header.msgSeqNum(), header));
            }
        }

        private void onLogon(final OutputStream output, final LogonDecoder logon) throws IOException {
            final String username = logon.username();
            final boolean reset = logon.resetSeqNumFlag() == com.pelsalix.protocol.sbe4.Boolean.True;
            if (reset || !accounts.containsKey(name)) {
                accounts.put(name, new Account(username));
            }
            account = accounts.get(name);
            if (reset) {
                // the Logon's own numbers are the new start: nothing to sync
                account.nextExpected = header.msgSeqNum();
                account.nextOutgoing = logon.nextExpectedMsgSeqNum();
            }
            final long clientNext = header.msgSeqNum() + 1;
            if (header.msgSeqNum() == account.nextExpected) {
                account.nextExpected++;
            }
            if (username.isEmpty() || logon.password().isEmpty()) {
                send(output, encoder(new LogoutEncoder()).text("invalid credentials"));
                socket.close();
                return;
            }
            final long logonResponseSeqNum = account.nextOutgoing;
            send(output, encoder(new LogonResponseEncoder()).nextExpectedMsgSeqNum(account.nextExpected).text("Welcome"));
            clientToServerSync = account.nextExpected < clientNext;
            if (logon.nextExpectedMsgSeqNum() < logonResponseSeqNum) {
                send(output, encoder(new SequenceResetGapFillEncoder()).newSeqNo(logonResponseSeqNum + 1),
                        logon.nextExpectedMsgSeqNum());
                sendTestRequest(output, pendingTestReqId = SERVER_TO_CLIENT_SYNC);
            } else if (clientToServerSync) {
                awaitingClientGapFill = true;
            } else {
                sendTestRequest(output, "sync-complete");
            }
        }

        private void sendTestRequest(final OutputStream output, final String testReqID) throws IOException {
            send(output, encoder(new TestRequestEncoder()).testReqID(testReqID));
        }

        /** The reply to a sync TestRequest leads to the next step, the last being the final TestRequest. */
        private void onHeartbeat(final OutputStream output, final HeartbeatDecoder heartbeat) throws IOException {
            if (pendingTestReqId != null && pendingTestReqId.equals(heartbeat.testReqID())) {
                final boolean serverToClientSynced = SERVER_TO_CLIENT_SYNC.equals(pendingTestReqId);
                pendingTestReqId = null;
                if (serverToClientSynced && clientToServerSync) {
                    awaitingClientGapFill = true;
                } else {
                    sendTestRequest(output, "sync-complete");
                }
            }
        }

        private void onMarketDataRequest(final OutputStream output, final MarketDataRequestDecoder request)
                throws IOException {
            if (request.symbol().isBlank()) {
                final MarketDataRequestRejectEncoder reject = encoder(new MarketDataRequestRejectEncoder())
                        .mDReqID(request.mDReqID()).mDReqRejReason(MDReqRejReason.UnknownSymbol);
                reject.noHopsCount(0);
                send(output, reject.text("unknown symbol"));
                return;
            }
            final MarketDataIncrementalRefreshEncoder refresh =
                    encoder(new MarketDataIncrementalRefreshEncoder()).mDReqID(request.mDReqID());
            final MarketDataIncrementalRefreshEncoder.NoMDEntriesEncoder entry = refresh.noMDEntriesCount(1).next()
                    .side(com.pelsalix.protocol.sbe4.Side.Buy);
            entry.mDEntryPx().mantissa(10_000).exponent((byte) -4);
            entry.mDEntrySize().mantissa(1_000_000).exponent((byte) 0);
            send(output, refresh);
        }

        private void onNewOrderMultileg(final OutputStream output, final NewOrderMultilegDecoder order)
                throws IOException {
            final ExecutionReportEncoder report = encoder(new ExecutionReportEncoder())
                    .clOrdID(order.clOrdID()).execID(order.clOrdID()).ordStatus(OrdStatus.Filled).ordRejReason(OrdRejReason.NULL_VAL).side(order.side());
            report.lastPx().mantissa(order.price().mantissa()).exponent(order.price().exponent());
            report.lastQty().mantissa(order.orderQty().mantissa()).exponent(order.orderQty().exponent());
            send(output, report.text("filled"));
        }

        private void sendOrderCancelReject(final OutputStream output, final long clOrdID, final long origClOrdID)
                throws IOException {
            send(output, encoder(new OrderCancelRejectEncoder()).clOrdID(clOrdID).origClOrdID(origClOrdID)
                    .ordStatus(OrdStatus.Filled).text("too late to cancel"));
        }

        private void onApplicationMessageRequest(final OutputStream output, final ApplicationMessageRequestDecoder request)
                throws IOException {
            final MessageTypeFlagsDecoder types = request.messageTypes();
            final List<Sent> replay = new ArrayList<>();
            for (final Account other : accounts.values()) {
                if (other.username.equals(account.username)) {
                    for (final Sent sent : other.sent) {
                        if (sent.msgSeqNum() >= request.applBegSeqNum() && sent.msgSeqNum() <= request.applEndSeqNum()
                                && wanted(types, sent.templateId())) {
                            replay.add(sent);
                        }
                    }
                }
            }
            for (final Sent sent : replay) {
                send(output, encoder(new ReplayedMessageEncoder()).putMessage(sent.bytes(), 0, sent.bytes().length));
            }
            send(output, encoder(new ApplicationMessageReportEncoder()).applReqID(request.applReqID())
                    .text(replay.size() + " messages replayed"));
        }
    }

    /** Whether the requested types hold the type of a message the stand-in sends. */
    private static boolean wanted(final MessageTypeFlagsDecoder types, final int templateId) {
        return switch (templateId) {
            case LogonResponseEncoder.TEMPLATE_ID -> types.logonResponse();
            case LogoutEncoder.TEMPLATE_ID -> types.logout();
            case LogoutResponseEncoder.TEMPLATE_ID -> types.logoutResponse();
            case SequenceResetGapFillEncoder.TEMPLATE_ID -> types.sequenceResetGapFill();
            case HeartbeatEncoder.TEMPLATE_ID -> types.heartbeat();
            case TestRequestEncoder.TEMPLATE_ID -> types.testRequest();
            case UserNotificationEncoder.TEMPLATE_ID -> types.userNotification();
            case MarketDataRequestRejectEncoder.TEMPLATE_ID -> types.marketDataRequestReject();
            case MarketDataIncrementalRefreshEncoder.TEMPLATE_ID -> types.marketDataIncrementalRefresh();
            case QuoteEncoder.TEMPLATE_ID -> types.quote();
            case OrderCancelRejectEncoder.TEMPLATE_ID -> types.orderCancelReject();
            case ExecutionReportEncoder.TEMPLATE_ID -> types.executionReport();
            default -> false;
        };
    }
}
