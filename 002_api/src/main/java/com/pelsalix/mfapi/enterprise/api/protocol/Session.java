package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.protocol.sbe4.ApplicationMessageRequestEncoder;
import com.pelsalix.protocol.sbe4.ExecutionAckEncoder;
import com.pelsalix.protocol.sbe4.ExecutionReportEncoder;
import com.pelsalix.protocol.sbe4.HeartbeatEncoder;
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
import com.pelsalix.protocol.sbe4.TestRequestEncoder;

import org.agrona.sbe.MessageEncoderFlyweight;

/**
 * The Session interface.
 */
public interface Session {

  /**
   * Initiate the logon process.
   *
   * @throws MFRuntimeException thrown when a problem occurs with the core session.
   */
  void initiateLogon() throws MFRuntimeException;

  /**
   * Initiate the logout process.
   */
  void initiateLogout(String reason);

  /**
   * Disconnect the session.
   */
  void disconnect();

  /**
   * Check activity on the session.
   *
   * @throws MFRuntimeException thrown when a problem occurs with the core session.
   */
  void performActions() throws MFRuntimeException;

  /**
   * Method responsible for sending the encoded buffer.
   *
   * @param msgSeqNum the message sequence number
   * @param encoder the encoder buffer
   * @throws MFRuntimeException thrown when a problem occurs with the core session or connection.
   */
  int send(long msgSeqNum, MessageEncoderFlyweight encoder) throws MFRuntimeException;

  /**
   * Get the received timestamp for the last inbound user protocol message.
   *
   * @return the timestamp in ms
   */
  long getLastReceivedMessageTimestampMs();

  /**
   * Get the timestamp for the last outbound message.
   *
   * @return the timestamp in ms.
   */
  long getLastSentMessageTimestampMs();

  /**
   * Get the session id.
   *
   * @return the session id.
   */
  String getId();

  /**
   * Check to see if the session has a write operation pending to its connection.
   *
   * @return true, if a write is pending, otherwise false.
   */
  boolean isWritePending();
  
  /**
   * @return The amount of bytes pending to be sent.
   */
  int writePendingBytes() throws MFRuntimeException;

  /**
   * Send the user request log on message to the venue.
   *
   * @param text the request's text.
   */
  int sendUserRequestLogOnToVenueMessage(String text);


  /**
   * Send the user request log off message to the venue.
   *
   * @param text the request's text.
   */
  int sendUserRequestLogOffToVenueMessage(String text);

  /**
   * Send a logout response to the server.
   */
  int sendLogoutResponse();

  /**
   * Send a sequence reset / gap fill message.
   *
   * @param msgSeqNum the gap fill's own sequence number, the first one missing
   * @param newSequenceNumber new sequence number
   */
  int sendSequenceResetGapFillEncoder(final long msgSeqNum, final long newSequenceNumber);

  /**
   * Each getter returns an SBE encoder flyweight for one outbound message type; once filled, it is
   * the kind of value send(long, MessageEncoderFlyweight) takes along with a msgSeqNum.
   */
  MarketDataRequestEncoder getMarketDataRequestEncoder();

  QuoteRequestEncoder getQuoteRequestEncoder();

  QuoteEncoder getQuoteEncoder();

  MassQuoteEncoder getMassQuoteEncoder();

  QuoteCancelEncoder getQuoteCancelEncoder();

  NewOrderMultilegEncoder getNewOrderMultilegEncoder();

  MultilegOrderCancelReplaceRequestEncoder getMultilegOrderCancelReplaceRequestEncoder();

  OrderCancelRequestEncoder getOrderCancelRequest();

  /**
   * OrderCancelReject, QuoteResponse, ExecutionReport and ExecutionAck have encoders here and are
   * also decoded inbound by the states, so this session both sends and receives these message
   * types.
   */
  OrderCancelRejectEncoder getOrderCancelRejectEncoder();

  OrderTimeoutEncoder getOrderTimeoutEncoder();

  QuoteResponseEncoder getQuoteResponseEncoder();

  ExecutionReportEncoder getExecutionReportEncoder();

  ExecutionAckEncoder getExecutionAckEncoder();

  /**
   * TestRequest and Heartbeat are session-level messages; inbound TestRequests are answered
   * through the states, so this encoder serves requests this side starts itself.
   */
  TestRequestEncoder getTestRequestEncoder();

  HeartbeatEncoder getHeartbeatEncoder();

  ApplicationMessageRequestEncoder getApplicationMessageRequestEncoder();

}
