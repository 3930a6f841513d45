/*
 * Collects connection, credential, sequence-store and tuning settings through chained setters,
 * then build wires a working session from them. Build resets both sequence stores when asked and
 * picks the injected connection or a new non-blocking socket connection. It allocates one direct
 * send buffer and one direct receive buffer, which the encoder provider, the decoder provider and
 * the core session share. The state context, heartbeat generator and dead-connection detector all
 * use the same clock, heartbeat interval and session. The generator and detector are attached to
 * the state context before its init runs.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MessageProvider;
import com.pelsalix.mfapi.enterprise.api.connection.Connection;
import com.pelsalix.mfapi.enterprise.api.connection.NonblockingSocketChannelConnection;
import com.pelsalix.mfapi.enterprise.api.core.BackPressureNotificationHandler;
import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.core.SingleServiceCoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.states.SimpleStateContext;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.SessionType;

import java.nio.ByteBuffer;
import java.time.Clock;

/**
 * The default factory for session objects that operate using the MF SBE protocol over TCP.
 */
public class ProtocolSessionFactory implements SessionFactory {

    //defaults
    static final int DEFAULT_HEARTBEAT_INTERVAL_SECONDS = 30;
    /**
     * Passed to both the state context and the dead-connection detector; it cannot be changed
     * through this factory.
     */
    private static final int DEFAULT_MAX_TRANSMISSION_SECONDS = 1;
    /**
     * Each session gets a 65536-byte direct buffer for outgoing frames, so a single encoded
     * message plus its header must fit in it.
     */
    private static final int SEND_BYTE_BUFFER_SIZE = 65536;
    private static final int RECEIVE_BYTE_BUFFER_SIZE = 65536;

    /**
     * Shared by the encoder provider, core session, state context and detector, so all of their
     * time checks read the same UTC millisecond source.
     */
    private final Clock clock = Clock.systemUTC();
    private final String host;
    private final int port;
    private String username;
    private String password;
    private String venueName;
    private SessionType sessionType;
    /**
     * Both stores must be set before build when resetSeqNum is true, because build writes to them
     * directly in that case.
     */
    private NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumStore;
    private NextExpectedMessageSequenceNumberStore incomingMsgSeqNumStore;
    private Connection connection;
    private CallbackHandler callbackHandler;
    /**
     * Kept as a short because that is the type passed to the encoder provider and state context;
     * setHeartbeatInterval checks the range before narrowing.
     */
    private short heartbeatIntervalSeconds = DEFAULT_HEARTBEAT_INTERVAL_SECONDS;
    private boolean resetSeqNum;
    private BackPressureNotificationHandler backPressureNotificationHandler = new NoopBackPressureNotificationHandler();
    private int sendByteBufferSize = SEND_BYTE_BUFFER_SIZE;
    private int receiveByteBufferSize = RECEIVE_BYTE_BUFFER_SIZE;
    /**
     * The two TCP hints are only used when no connection is injected; they go unchanged to
     * NonblockingSocketChannelConnection.
     */
    private int tcpSendBufferSizeHint = 0;
    private int tcpReceiveBufferSizeHint = 0;

    private ProtocolSessionFactory(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Package-private entry point; host and port are the only settings that cannot be changed
     * after creation.
     */
    static ProtocolSessionFactory createProtocolSession(final String host, final int port) {
        return new ProtocolSessionFactory(host, port);
    }

    @Override
    public ProtocolSessionFactory withCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    @Override
    public ProtocolSessionFactory with(final String venueName, final SessionType sessionType) {
        this.venueName = venueName;
        this.sessionType = sessionType;
        return this;
    }

    @Override
    public ProtocolSessionFactory with(
            final NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumStore) {
        this.outgoingMsgSeqNumStore = outgoingMsgSeqNumStore;
        return this;
    }

    @Override
    public ProtocolSessionFactory with(
            final NextExpectedMessageSequenceNumberStore incomingMsgSeqNumStore) {
        this.incomingMsgSeqNumStore = incomingMsgSeqNumStore;
        return this;
    }

    @Override
    public ProtocolSessionFactory withCallbackHandler(final CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
        return this;
    }

    @Override
    public ProtocolSessionFactory setBackPressureNotificationHandler(
            final BackPressureNotificationHandler backPressureNotificationHandler) {
        this.backPressureNotificationHandler = backPressureNotificationHandler;
        return this;
    }

    /**
     * Both bounds come from the Logon message's heartbeat field limits, so a value the Logon
     * encoder could not hold is rejected here instead of at logon time.
     */
    @Override
    public ProtocolSessionFactory setHeartbeatInterval(final int heartbeatIntervalSeconds) {

        if (heartbeatIntervalSeconds < LogonEncoder.heartBtIntMinValue()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Heartbeat interval too low. [provided: %d, min: %d]",
                            heartbeatIntervalSeconds, LogonEncoder.heartBtIntMinValue()));
        } else if (heartbeatIntervalSeconds > LogonEncoder.heartBtIntMaxValue()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Heartbeat interval too high. [provided: %d, max: %d]",
                            heartbeatIntervalSeconds, LogonEncoder.heartBtIntMaxValue()));
        }
        // The narrowing happens only after both range checks have passed.
        this.heartbeatIntervalSeconds = (short) heartbeatIntervalSeconds;
        return this;
    }

    @Override
    public ProtocolSessionFactory setResetSeqNum(final boolean resetSeqNum) {
        this.resetSeqNum = resetSeqNum;
        return this;
    }

    @Override
    public ProtocolSessionFactory setTcpSendBufferSizeHint(final int tcpSendBufferSizeHint) {
        this.tcpSendBufferSizeHint = tcpSendBufferSizeHint;
        return this;
    }

    @Override
    public ProtocolSessionFactory setTcpReceiveBufferSizeHint(final int tcpReceiveBufferSizeHint) {
        this.tcpReceiveBufferSizeHint = tcpReceiveBufferSizeHint;
        return this;
    }

    /**
     * Sets the connection to use instead of the default non-blocking socket channel connection.
     *
     * @param connection the {@link Connection} to inject
     * @return the factory
     */
    @Override
    public ProtocolSessionFactory withConnection(final Connection connection) {
        this.connection = connection;
        return this;
    }

    @Override
    public Session build() {
        // Sets both directions to 1 before the encoder provider and state context read the stores.
        // The flag is also passed to the encoder provider, so the Logon it builds can reflect the
        // reset.
        if (resetSeqNum) {
            outgoingMsgSeqNumStore.set(1L);
            incomingMsgSeqNumStore.set(1L);
        }

        final Connection socketChannelConnection;
        // A connection injected through withConnection wins; in that case the TCP buffer hints
        // have no effect.
        if (connection == null) {
            socketChannelConnection =
                    new NonblockingSocketChannelConnection(tcpSendBufferSizeHint, tcpReceiveBufferSizeHint);
        } else {
            socketChannelConnection = connection;
        }

        // The same send buffer is passed to the encoder provider and the core session, and the
        // same receive buffer to the decoder provider and the core session. This sharing is how
        // encoded bytes reach the socket and how received bytes reach the decoders.
        final ByteBuffer sendByteBuffer = ByteBuffer.allocateDirect(sendByteBufferSize);
        final ByteBuffer receiveByteBuffer = ByteBuffer.allocateDirect(receiveByteBufferSize);
        final MessageProvider protocolMessageProvider = new ProtocolDecoderProvider(receiveByteBuffer);

        EncoderProvider encoderProvider = new ProtocolEncoderProvider(
                username, password, venueName, sessionType, heartbeatIntervalSeconds, resetSeqNum,
                outgoingMsgSeqNumStore, incomingMsgSeqNumStore, sendByteBuffer, clock);
        // Example: username u1 and venue V1 give an id of "u1@V1:" followed by the session type's
        // string form. A null username or venue is formatted as the text "null".
        final String id = String.format("%s@%s:%s", username, venueName, sessionType);
        final CoreSession coreSession =
                new SingleServiceCoreSession(
                        this.host, this.port, id, this.clock, socketChannelConnection, protocolMessageProvider,
                        backPressureNotificationHandler, sendByteBuffer, receiveByteBuffer);

        final SimpleStateContext stateContext =
                new SimpleStateContext(
                        callbackHandler, incomingMsgSeqNumStore, outgoingMsgSeqNumStore, clock,
                        coreSession, heartbeatIntervalSeconds, DEFAULT_MAX_TRANSMISSION_SECONDS);

        // The session is built before the generator and detector because both of them take it as a
        // constructor argument.
        final ProtocolSession protocolSession = new ProtocolSession(stateContext, encoderProvider, coreSession);
        HeartbeatGenerator heartbeatGenerator =
                new ProtocolHeartbeatGenerator(heartbeatIntervalSeconds, protocolSession);
        // The current clock time is used as the detector's starting point, so the check covers the
        // time since build.
        DeadConnectionDetector deadConnectionDetector = new ProtocolDeadConnectionDetector(
                heartbeatIntervalSeconds,
                DEFAULT_MAX_TRANSMISSION_SECONDS,
                clock.millis(),
                protocolSession);

        stateContext.setHeartbeatGenerator(heartbeatGenerator);
        stateContext.setDeadConnectionDetector(deadConnectionDetector);
        // Runs last, after both helpers are attached, so the state context starts out with its
        // generator, detector and session in place.
        stateContext.init(protocolSession);
        return protocolSession;
    }
}
