/*
 * Implements the session with one pattern for every outgoing message type. It takes that type's
 * encoder from the EncoderProvider and lets the caller's constructor, or the method itself, fill
 * the body. The provider then writes the header for a sequence number, and the resulting byte
 * count goes to the ConnectionManager. Outgoing numbers come from the outgoing store, except for
 * gap fills, which use the caller's number; the expected-number store feeds only the logon.
 * Reading, connecting, closing and timestamps are delegated to the ConnectionManager, while logon,
 * logout and queued disconnects go through the UserCommandWorker. All send methods and
 * writePending share the instance lock.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.NextExpectedMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.NextOutgoingMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.Session;
import com.pelsalix.mfapi.enterprise.api.connection.ConnectionManager;
import com.pelsalix.mfapi.enterprise.api.connection.MFDisconnectedException;
import com.pelsalix.mfapi.enterprise.api.engine.UserCommandWorker;
import com.pelsalix.mfapi.enterprise.api.sbe.DecoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.EncoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.MessageHandler;
import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.LogoutEncoder;
import com.pelsalix.protocol.sbe4.LogoutResponseEncoder;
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
import com.pelsalix.protocol.sbe4.SequenceResetGapFillEncoder;
import com.pelsalix.protocol.sbe4.SessionType;
import com.pelsalix.protocol.sbe4.TestRequestEncoder;
import com.pelsalix.protocol.sbe4.UserRequestEncoder;
import com.pelsalix.protocol.sbe4.UserRequestType;

import java.util.function.BiConsumer;

import org.agrona.sbe.MessageEncoderFlyweight;

class MFSession implements Session, InternalSession {

  /**
   * Read for the identity fields of heartbeats and logons, and for the session type that
   * isReplaySession checks.
   */
  private final ConnectionDetails connectionDetails;
  private final UserCommandWorker userCommandWorker;
  private final EncoderProvider encoderProvider;
  private final DecoderProvider decoderProvider;
  private final ConnectionManager connectionManager;
  /**
   * Consulted only when building the logon, for the next sequence number expected from the other
   * side.
   */
  private final NextExpectedMessageSequenceNumberStore nextExpectedMessageSequenceNumberStore;
  /**
   * Source of the sequence number for every send except the gap fill.
   */
  private final NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore;

  MFSession(final ConnectionDetails connectionDetails, final UserCommandWorker userCommandWorker, final EncoderProvider encoderProvider,
            final DecoderProvider decoderProvider, final ConnectionManager connectionManager,
            final NextExpectedMessageSequenceNumberStore nextExpectedMessageSequenceNumberStore,
            final NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore) {
    this.connectionDetails = connectionDetails;
    this.userCommandWorker = userCommandWorker;
    this.encoderProvider = encoderProvider;
    this.decoderProvider = decoderProvider;
    this.connectionManager = connectionManager;
    this.nextExpectedMessageSequenceNumberStore = nextExpectedMessageSequenceNumberStore;
    this.nextOutgoingMessageSequenceNumberStore = nextOutgoingMessageSequenceNumberStore;
  }

  @Override
  public void initiateLogon() throws MFRuntimeException {
    // No logon message is encoded here; this only starts the user command worker.
    userCommandWorker.start();
  }

  @Override
  public void initiateLogout(String reason) {
    // Stops the worker instead of encoding a logout message on this thread.
    userCommandWorker.stop();
  }

  /**
   * Queued for the engine thread, so the state machine closes the connection and learns of it.
   */
  @Override
  public void disconnect() {
    userCommandWorker.disconnectNow();
  }

  @Override
  public void closeConnection() {
    // Unlike disconnect, which queues the request for the worker, this calls the connection
    // manager directly on the calling thread.
    connectionManager.disconnect();
  }

  @Override
  public synchronized void sendQuoteRequest(BiConsumer<Long, QuoteRequestEncoder> constructor) {
    QuoteRequestEncoder encoder = encoderProvider.getQuoteRequestEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendQuoteResponse(BiConsumer<Long, QuoteResponseEncoder> constructor) {
    QuoteResponseEncoder encoder = encoderProvider.getQuoteResponseEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendMassQuote(final BiConsumer<Long, MassQuoteEncoder> constructor) {
    final MassQuoteEncoder encoder = encoderProvider.getMassQuoteEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendOrderCancelRequest(BiConsumer<Long, OrderCancelRequestEncoder> constructor) {
    final OrderCancelRequestEncoder encoder = encoderProvider.getOrderCancelRequestEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendQuote(BiConsumer<Long, QuoteEncoder> constructor) {
    final QuoteEncoder encoder = encoderProvider.getQuoteEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendMarketDataRequest(BiConsumer<Long, MarketDataRequestEncoder> constructor) {
    final MarketDataRequestEncoder encoder = encoderProvider.getMarketDataRequestEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendQuoteCancel(BiConsumer<Long, QuoteCancelEncoder> constructor) {
    final QuoteCancelEncoder encoder = encoderProvider.getQuoteCancelEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendExecutionReport(BiConsumer<Long, ExecutionReportEncoder> constructor) {
    final ExecutionReportEncoder encoder = encoderProvider.getExecutionReportEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }


  @Override
  public synchronized void sendSequenceResetGapFillMessage(long startSeqNum, long targetSeqNum) {
    SequenceResetGapFillEncoder encoder = encoderProvider.getSequenceResetGapFillEncoder();
    // Must be set before doSend, which adds no body fields and only writes the header and sends.
    encoder.newSeqNo(targetSeqNum);
    doSend(startSeqNum, encoder);
  }


  @Override
  public synchronized void sendNewOrderMultileg(BiConsumer<Long, NewOrderMultilegEncoder> constructor) {
    final NewOrderMultilegEncoder encoder = encoderProvider.getNewOrderMultilegEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendApplicationMessageRequest(BiConsumer<Long, ApplicationMessageRequestEncoder> constructor) {
    final ApplicationMessageRequestEncoder encoder = encoderProvider.getApplicationMessageRequestEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendMultilegOrderCancelReplaceRequest(BiConsumer<Long, MultilegOrderCancelReplaceRequestEncoder> constructor) {
    final MultilegOrderCancelReplaceRequestEncoder encoder = encoderProvider.getMultilegOrderCancelReplaceRequestEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendExecutionAck(final BiConsumer<Long, ExecutionAckEncoder> constructor) {
    final ExecutionAckEncoder encoder = encoderProvider.getExecutionAckEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendOrderTimeout(final BiConsumer<Long, OrderTimeoutEncoder> constructor) {
    final OrderTimeoutEncoder encoder = encoderProvider.getOrderTimeoutEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendOrderCancelReject(final BiConsumer<Long, OrderCancelRejectEncoder> constructor) {
    final OrderCancelRejectEncoder encoder = encoderProvider.getOrderCancelRejectEncoder();
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder, constructor);
  }

  @Override
  public synchronized void sendLogoutResponseMessage(String text) {
    LogoutResponseEncoder encoder = encoderProvider.getLogoutResponseEncoder();
    // Set before doSend for the same reason as the gap fill's newSeqNo: doSend sends whatever the
    // body already holds.
    encoder.text(text);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder);
  }

  @Override
  public synchronized void sendHeartbeatMessage(String testReqID) {
    HeartbeatEncoder encoder = encoderProvider.getHeartbeatEncoder();
    // Every heartbeat carries the username, venue and session type from the connection details,
    // and testReqID is passed through as the caller gave it.
    encoder.username(connectionDetails.getUsername())
           .venuename(connectionDetails.getVenue())
           .sessionType(connectionDetails.getSessionType())
           .testReqID(testReqID);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder);
  }

  @Override
  public synchronized void sendTestRequestMessage(String testReqID) {
    TestRequestEncoder encoder = encoderProvider.getTestRequestEncoder();
    encoder.testReqID(testReqID);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder);
  }

  @Override
  public synchronized void sendLogoutMessage(String reason) {
    LogoutEncoder logoutEncoder = encoderProvider.getLogoutEncoder();
    logoutEncoder.text(reason);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), logoutEncoder);
  }

  /**
   * Backslashes are doubled before quotes are escaped; in the reverse order, the backslash added
   * before each quote would itself be doubled. For example, a user text of a"b becomes a\"b, and
   * null becomes an empty string. The runtime info is embedded unquoted as the details object.
   */
  @Override
  public synchronized void sendLogonMessage(String text) {
    // user text is escaped so it stays a valid JSON string value
    String logonText = String.format("{\"details\":%s, \"userText\":\"%s\"}", InfoProvider.getRuntimeInfo(),
        text == null ? "" : text.trim().replace("\\", "\\\\").replace("\"", "\\\""));
    LogonEncoder encoder = encoderProvider.getLogonEncoder();
    // heartBtInt comes from the connection details and nextExpectedMsgSeqNum from the expected
    // store at the moment of logon. The resetSeqNum flag is mapped onto the protocol's own
    // True/False type, which is why that Boolean is fully qualified rather than java.lang.Boolean.
    encoder.heartBtInt(connectionDetails.getHeartbeatIntervalSeconds())
           .nextExpectedMsgSeqNum(nextExpectedMessageSequenceNumberStore.getNextExpected())
           .username(connectionDetails.getUsername())
           .password(connectionDetails.getPassword())
           .venuename(connectionDetails.getVenue())
           .sessionType(connectionDetails.getSessionType())
           .resetSeqNumFlag(connectionDetails.isResetSeqNum() ? com.pelsalix.protocol.sbe4.Boolean.True
               : com.pelsalix.protocol.sbe4.Boolean.False)
           .text(logonText);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder);
  }

  @Override
  public synchronized void sendUserRequestMessage(UserRequestType userRequestType, String reason) {
    UserRequestEncoder encoder = encoderProvider.getUserRequestEncoder();
    // The request type and the reason text both go into the body before the header is written.
    encoder.userRequestType(userRequestType);
    encoder.text(reason);
    doSend(nextOutgoingMessageSequenceNumberStore.getAndIncrementNextMsgSequenceNumber(), encoder);
  }


  @Override
  public long getLastReceivedMessageTimestampMs() {
    // Both timestamps come straight from the connection manager; the session keeps no timing state
    // of its own.
    return connectionManager.getLastReceivedMessageTimestampMs();
  }

  @Override
  public long getLastSentMessageTimestampMs() {
    return connectionManager.getLastSentMessageTimestampMs();
  }

  @Override
  public void connect() {
    connectionManager.connect();
  }

  @Override
  public void read(MessageHandler messageHandler) throws MFDisconnectedException {
    // Reads from the connection first and only then dispatches through the decoder provider to
    // messageHandler; if the read throws, dispatch is not reached.
    connectionManager.read();
    decoderProvider.dispatch(messageHandler);
  }

  @Override
  public synchronized void writePending() {
    connectionManager.writePendingBytes();
  }

  @Override
  public boolean isReplaySession() {
    // Reference comparison suffices because SessionType values are enum constants.
    return connectionDetails.getSessionType() == SessionType.Replay;
  }

  private <M extends MessageEncoderFlyweight> void doSend(long messageSeqNum, M encoder, BiConsumer<Long, M> constructor) throws MFRuntimeException {
    // The constructor fills the body with the same number that the header receives next, so body
    // and header agree on the sequence number.
    constructor.accept(messageSeqNum, encoder);
    doSend(messageSeqNum, encoder);
  }

  private <X extends MessageEncoderFlyweight> void doSend(long messageSeqNum, X encoder) {
    // populateCurrentMessageHeader writes the header for this sequence number and returns the byte
    // count that connectionManager.send is given.
    int totalBytes = encoderProvider.populateCurrentMessageHeader(messageSeqNum, encoder);
    connectionManager.send(totalBytes);
  }
}
