/*
 * Builds outbound binary session messages in one shared send buffer and sends them. Each getter
 * wraps one of the reusable encoders at the ByteBuffer's current position and applies its schema
 * header. The body fields are filled next, by a send method or by the caller.
 * populateCurrentMessageHeader then rewrites the same header slot with the start tag, total
 * length, sequence number and sending time. Send methods draw their sequence number from the
 * outgoing store, log the message and pass the total length to the session. Every encoder and the
 * header encoder write at one shared offset, so only one message can be built at a time, and the
 * position must stay fixed from wrapping to sending.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.LogoutEncoder;
import com.pelsalix.protocol.sbe4.LogoutResponseEncoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestEncoder;
import com.pelsalix.protocol.sbe4.MassQuoteEncoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;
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

import java.nio.ByteBuffer;
import java.time.Clock;

import org.agrona.concurrent.UnsafeBuffer;
import org.agrona.sbe.MessageEncoderFlyweight;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main purpose of this class is to mostly handle header messages of outbound messages and to
 * assign them a sequence number etc. It also provides easy access to allow filling message
 * fields.
 */
class ProtocolEncoderProvider implements EncoderProvider {

  /**
   * Used only by log, which writes each sent message at info level.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ProtocolEncoderProvider.class);
  /**
   * Written as the messageStart field of every outbound header by populateCurrentMessageHeader.
   */
  static final int MESSAGE_START_TAG = 1179469389;

  /**
   * Identity sent in each logon; the username, venue name and session type also go into every
   * heartbeat and test request response, while the password goes only into logons.
   */
  private final String username;
  private final String password;
  private final String venueName;
  private final SessionType sessionType;

  /**
   * Sent as heartBtInt in both logon paths.
   */
  private final short heartbeatIntervalSeconds;
  /**
   * Read only by sendLogonMessage, which maps it to resetSeqNumFlag; getLogonMessage never sets
   * that flag.
   */
  private final boolean resetSeqNum;
  /**
   * Every send method except sendSequenceResetGapFill takes exactly one number from this store.
   */
  private final NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumberStore;
  /**
   * Read only to fill the logon's nextExpectedMsgSeqNum; nothing here advances it.
   */
  private final NextExpectedMessageSequenceNumberStore incomingMsgSeqNumberStore;
  /**
   * Used only for the header's sendingTime.
   */
  private final Clock clock;
  /**
   * An Agrona view over the same memory as sendByteBuffer; its writes use absolute offsets, so
   * encoding never moves the ByteBuffer's position.
   */
  private final UnsafeBuffer sendBuffer;
  /**
   * Only its position is read, as the offset where every message and its header start.
   */
  private final ByteBuffer sendByteBuffer;

  /**
   * Flyweights reused for every message of their type; each only writes into whatever buffer and
   * offset it was last wrapped to.
   */
  private final ExecutionAckEncoder executionAckEncoder = new ExecutionAckEncoder();
  private final ExecutionReportEncoder executionReportEncoder = new ExecutionReportEncoder();
  private final HeartbeatEncoder heartbeatEncoder = new HeartbeatEncoder();
  private final LogonEncoder logonEncoder = new LogonEncoder();
  private final LogoutEncoder logoutEncoder = new LogoutEncoder();
  private final LogoutResponseEncoder logoutResponseEncoder = new LogoutResponseEncoder();
  private final MarketDataRequestEncoder marketDataRequestEncoder = new MarketDataRequestEncoder();
  private final MassQuoteEncoder massQuoteEncoder = new MassQuoteEncoder();
  /**
   * Shared by every getter and by populateCurrentMessageHeader, and re-wrapped at the current
   * position each time.
   */
  private final MessageHeaderEncoder messageHeaderEncoder = new MessageHeaderEncoder();
  private final NewOrderMultilegEncoder newOrderMultilegEncoder = new NewOrderMultilegEncoder();

  private final MultilegOrderCancelReplaceRequestEncoder multilegOrderCancelReplaceRequestEncoder =
      new MultilegOrderCancelReplaceRequestEncoder();

  private final OrderCancelRequestEncoder orderCancelRequestEncoder =
      new OrderCancelRequestEncoder();

  private final OrderCancelRejectEncoder orderCancelRejectEncoder =
      new OrderCancelRejectEncoder();

  private final OrderTimeoutEncoder orderTimeoutEncoder = new OrderTimeoutEncoder();

  private final SequenceResetGapFillEncoder sequenceResetGapFillEncoder =
      new SequenceResetGapFillEncoder();
  private final TestRequestEncoder testRequestEncoder = new TestRequestEncoder();
  private final QuoteCancelEncoder quoteCancelEncoder = new QuoteCancelEncoder();
  private final QuoteEncoder quoteEncoder = new QuoteEncoder();
  private final QuoteRequestEncoder quoteRequestEncoder = new QuoteRequestEncoder();
  private final QuoteResponseEncoder quoteResponseEncoder = new QuoteResponseEncoder();
  private final UserRequestEncoder userRequestEncoder = new UserRequestEncoder();
  private final ApplicationMessageRequestEncoder applicationMessageRequestEncoder =
      new ApplicationMessageRequestEncoder();

  ProtocolEncoderProvider(String username,
                          String password,
                          String venueName,
                          SessionType sessionType,
                          short heartbeatIntervalSeconds,
                          boolean resetSeqNum,
                          NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumberStore,
                          NextExpectedMessageSequenceNumberStore incomingMsgSeqNumberStore,
                          ByteBuffer sendByteBuffer,
                          Clock clock) {
    this.username = username;
    this.password = password;
    this.venueName = venueName;
    this.sessionType = sessionType;
    this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
    this.resetSeqNum = resetSeqNum;
    this.outgoingMsgSeqNumberStore = outgoingMsgSeqNumberStore;
    this.incomingMsgSeqNumberStore = incomingMsgSeqNumberStore;
    this.sendByteBuffer = sendByteBuffer;
    // Built once here, so changing the ByteBuffer's position later moves where new messages go
    // without re-creating the view.
    this.sendBuffer = new UnsafeBuffer(sendByteBuffer);
    this.clock = clock;
  }

  /**
   * Call this after the body is complete, so byteCount, taken from the encoder's encodedLength,
   * covers the whole body without the header.
   */
  @Override
  public int populateCurrentMessageHeader(long messageSeqNum, int byteCount) {
    // total length includes the 28-byte message header
    int messageLength = byteCount + MessageHeaderEncoder.ENCODED_LENGTH;
    // Re-wrapping at the position the getter used makes these writes overwrite the header slot
    // that sits before the body; if the position moved in between, the header would land away from
    // its body.
    messageHeaderEncoder.wrap(sendBuffer, sendByteBuffer.position());
    messageHeaderEncoder.messageStart(MESSAGE_START_TAG);
    messageHeaderEncoder.messageLength(messageLength);
    messageHeaderEncoder.msgSeqNum(messageSeqNum);
    // Scales milliseconds to nanoseconds, e.g. a clock reading of 1,700 ms gives 1,700,000,000, so
    // the last six digits are always zero.
    messageHeaderEncoder.sendingTime(clock.millis() * 1_000_000);
    // Send methods pass this value straight to session.send as the number of bytes to send.
    return messageLength;
  }

  /**
   * Fills a logon body without setting resetSeqNumFlag, a header or a sequence number. The caller
   * must still call populateCurrentMessageHeader with a sequence number and the encoder's
   * encodedLength before sending.
   */
  @Override
  public LogonEncoder getLogonMessage(String text) {
    getLogonEncoder().heartBtInt(heartbeatIntervalSeconds)
        .nextExpectedMsgSeqNum(incomingMsgSeqNumberStore.getNextExpected())
        .username(username)
        .password(password)
        .venuename(venueName)
        .sessionType(sessionType)
        .text(text);
    // The same instance getLogonEncoder wrapped, so a later getter call on it rewraps this
    // message.
    return logonEncoder;
  }

  /**
   * Passing null makes userText an empty string.
   */
  @Override
  public int sendLogonMessage(CoreSession session) {
    return sendLogonMessage(session, null);
  }

  @Override
  public int sendLogonMessage(final CoreSession session, final String text) {
    // The text is trimmed, escaped as a JSON string value and wrapped together with runtime
    // details. For example, " hi " is sent as userText "hi", and null is sent as "".
    final String logonText = String.format("{\"details\":%s, \"userText\":\"%s\"}",
        InfoProvider.getRuntimeInfo(),
        text == null ? "" : text.trim().replace("\\", "\\\\").replace("\"", "\\\""));
    // Unlike getLogonMessage, this sets resetSeqNumFlag from configuration, e.g. resetSeqNum true
    // sends Boolean.True.
    getLogonEncoder().heartBtInt(heartbeatIntervalSeconds)
        .nextExpectedMsgSeqNum(incomingMsgSeqNumberStore.getNextExpected())
        .username(username)
        .password(password)
        .venuename(venueName)
        .sessionType(sessionType)
        .resetSeqNumFlag(
            resetSeqNum ? com.pelsalix.protocol.sbe4.Boolean.True
                : com.pelsalix.protocol.sbe4.Boolean.False)
        .text(logonText);
    // The number is taken and the store incremented before the send, so it is used up whatever
    // session.send returns.
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        logonEncoder.encodedLength());
    // Logging after the header is populated lets the log line show the final sequence number and
    // length.
    log(logonEncoder);
    return session.send(totalLength);
  }

  /**
   * Uses the caller's msgSeqNum and leaves the outgoing store untouched. For example, msgSeqNum 5
   * and newSeqNum 10 put 5 in the header and 10 in the body, and the store's next number stays the
   * same.
   */
  @Override
  public int sendSequenceResetGapFill(CoreSession session, long msgSeqNum, long newSeqNum) {
    getSequenceResetGapFillEncoder().newSeqNo(newSeqNum);
    final int totalLength = populateCurrentMessageHeader(
        msgSeqNum,
        sequenceResetGapFillEncoder.encodedLength());
    log(sequenceResetGapFillEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendLogoutMessage(CoreSession session, String reason) {
    // The reason is carried as the logout's text.
    getLogoutEncoder()
        .text(reason);
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        logoutEncoder.encodedLength());
    log(logoutEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendTestRequestMessage(CoreSession session, String id) {
    // The id is written as the message's testReqID.
    getTestRequestEncoder().testReqID(id);
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        testRequestEncoder.encodedLength());
    log(testRequestEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendUserRequestLogOnMessage(CoreSession session, String text) {
    // The logon and logoff user requests share one encoder and differ only in userRequestType.
    getUserRequestEncoder().userRequestType(UserRequestType.LogOnUser)
        .text(text);
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        userRequestEncoder.encodedLength());
    log(userRequestEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendUserRequestLogOffMessage(CoreSession session, String text) {
    getUserRequestEncoder().userRequestType(UserRequestType.LogOffUser)
        .text(text);
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        userRequestEncoder.encodedLength());
    log(userRequestEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendHeartbeatMessage(CoreSession session) {
    // Sends the same message as sendTestRequestResponseMessage except that testReqID is passed as
    // null.
    getHeartbeatEncoder()
        .username(username)
        .venuename(venueName)
        .sessionType(sessionType)
        .testReqID(null);

    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        heartbeatEncoder.encodedLength());
    log(heartbeatEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendTestRequestResponseMessage(final CoreSession session, final String testReqID) {
    // Carries the caller's testReqID in a heartbeat, with the same identity fields as a plain
    // heartbeat.
    getHeartbeatEncoder()
        .username(username)
        .venuename(venueName)
        .sessionType(sessionType)
        .testReqID(testReqID);

    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        heartbeatEncoder.encodedLength());
    log(heartbeatEncoder);
    return session.send(totalLength);
  }

  @Override
  public int sendLogoutResponse(CoreSession session) {
    // Text is passed as null, so the response carries no reason.
    getLogoutResponseEncoder().text(null);
    final int totalLength = populateCurrentMessageHeader(
        outgoingMsgSeqNumberStore.getAndIncrementNextMsgSequenceNumber(),
        logoutResponseEncoder.encodedLength());
    log(logoutResponseEncoder);
    return session.send(totalLength);
  }

  /**
   * Wraps and sets the text only; as with getLogonMessage, the header and sequence number are left
   * to the caller.
   */
  @Override
  public LogoutEncoder getLogoutMessage(String message) {
    return getLogoutEncoder().text(message);
  }

  /**
   * Each getter wraps at the current position and applies the header, so calling any getter writes
   * over any message partly built at that offset.
   */
  @Override
  public LogonEncoder getLogonEncoder() {
    return logonEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public LogoutEncoder getLogoutEncoder() {
    return logoutEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public HeartbeatEncoder getHeartbeatEncoder() {
    return heartbeatEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public SequenceResetGapFillEncoder getSequenceResetGapFillEncoder() {
    return sequenceResetGapFillEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public LogoutResponseEncoder getLogoutResponseEncoder() {
    return logoutResponseEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public TestRequestEncoder getTestRequestEncoder() {
    return testRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public UserRequestEncoder getUserRequestEncoder() {
    return userRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  /**
   * The order and quote getters only wrap; the caller fills the body and must then populate the
   * header and send it.
   */
  @Override
  public QuoteRequestEncoder getQuoteRequestEncoder() {
    return quoteRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public NewOrderMultilegEncoder getNewOrderMultilegEncoder() {
    return newOrderMultilegEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public MultilegOrderCancelReplaceRequestEncoder getMultilegOrderCancelReplaceRequestEncoder() {
    return multilegOrderCancelReplaceRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public QuoteResponseEncoder getQuoteResponseEncoder() {
    return quoteResponseEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public OrderTimeoutEncoder getOrderTimeoutEncoder() {
    return orderTimeoutEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public MarketDataRequestEncoder getMarketDataRequestEncoder() {
    return marketDataRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public QuoteEncoder getQuoteEncoder() {
    return quoteEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public MassQuoteEncoder getMassQuoteEncoder() {
    return massQuoteEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public QuoteCancelEncoder getQuoteCancelEncoder() {
    return quoteCancelEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public OrderCancelRequestEncoder getOrderCancelRequestEncoder() {
    return orderCancelRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public ExecutionAckEncoder getExecutionAckEncoder() {
    return executionAckEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public ExecutionReportEncoder getExecutionReportEncoder() {
    return executionReportEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  @Override
  public OrderCancelRejectEncoder getOrderCancelRejectEncoder() {
    return orderCancelRejectEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  /**
   * Same wrapping as the other getters; no send method in this class uses this encoder.
   */
  @Override
  public ApplicationMessageRequestEncoder getApplicationMessageRequestEncoder() {
    return applicationMessageRequestEncoder
        .wrapAndApplyHeader(sendBuffer, sendByteBuffer.position(), messageHeaderEncoder);
  }

  /**
   * The isInfoEnabled check skips building the strings when info logging is off. The header
   * encoder prints whatever header it last wrapped, so call this only after
   * populateCurrentMessageHeader.
   */
  private void log(final MessageEncoderFlyweight message) {
    if (LOG.isInfoEnabled()) {
      // A logon's fields hold the credentials, so only its name is logged.
      LOG.info(String.format(">>> %s %s", messageHeaderEncoder, message instanceof LogonEncoder ? "[Logon]" : message.toString()));
    }
  }

}
