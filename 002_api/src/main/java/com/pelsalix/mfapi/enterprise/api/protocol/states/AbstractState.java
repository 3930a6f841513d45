/*
 * Supplies the default behaviour shared by the session's protocol states. Each inbound handler
 * first passes the message's sequence number to the shared StateContext and then forwards the
 * decoded header and message to the CallbackHandler. Subclasses override only the handlers whose
 * meaning depends on the state, such as the synchronization state's TestRequest and Logout
 * handling. By default logon is refused with an IllegalStateException, a logout request is
 * ignored, and disconnect closes the core session before the context moves to the disconnected
 * state.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.RejectDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

/**
 * A set of default state behaviours that can be overridden in concrete implementations.
 */
abstract class AbstractState implements State {

  /**
   * Used by subclasses to send protocol replies, such as the TestRequest response and the logout
   * message.
   */
  protected final InternalSession session;
  protected final CoreSession coreSession;
  /**
   * Shared with every other state. It holds the sequence counters and makes the state transitions,
   * so a transition made here replaces the state that handles later calls.
   */
  protected final StateContext stateContext;
  /**
   * Receives every inbound message once its sequence number has been accounted for, and also
   * receives the logon and logout notifications raised by subclasses.
   */
  protected final CallbackHandler callbackHandler;

  /**
   * All four collaborators are fixed at construction and are never reassigned, so a state instance
   * stays bound to one session and one context.
   */
  AbstractState(final InternalSession session, final CoreSession coreSession, final StateContext stateContext, final CallbackHandler callbackHandler) {

    this.session = session;
    this.coreSession = coreSession;
    this.stateContext = stateContext;
    this.callbackHandler = callbackHandler;
  }

  /**
   * Default initiate logout.
   */
  @Override
  public void initiateLogout(String reason) {
    // By default, we do nothing, we only process logout in the appropriate states
  }

  /**
   * Default logon method. This method should never actually be called.
   *
   * @throws IllegalStateException always thrown.
   */
  @Override
  public void initiateLogon() {
    // The current state's name goes into the message so the caller can see which state refused the
    // logon.
    throw new IllegalStateException(String.format("Cannot call 'Logon' in this state %s", stateContext.getCurrentStateName()));
  }

  /**
   * Disconnect the session.
   */
  @Override
  public void disconnect() {
    // The connection is closed before the state changes. A caller such as
    // ClientToServerSynchronizationState.onLogout notifies its callback only after this returns,
    // so the callback sees the disconnected state.
    coreSession.disconnect();

    stateContext.moveToDisconnectedState();
  }

  /**
   * Empty by default. Subclasses override it to log or to raise a callback when the context enters
   * them.
   */
  @Override
  public void onEnter() {
  }

  /**
   * Every default handler below follows the same order: the sequence check runs first, then the
   * callback. If the check throws, user code is never called. If the callback throws, the counter
   * has already advanced past this message.
   */
  @Override
  public void onUserNotification(MessageHeaderDecoder messageHeader, UserNotificationDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onUserNotification(messageHeader, message);
  }

  @Override
  public void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onMassQuote(messageHeader, message);
  }

  @Override
  public void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onQuoteResponse(messageHeader, message);
  }

  @Override
  public void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onOrderCancelReject(messageHeader, message);
  }

  @Override
  public void onErrorReport(MessageHeaderDecoder messageHeader, ErrorReportDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onErrorReport(messageHeader, message);
  }

  @Override
  public void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onOrderTimeout(messageHeader, message);
  }

  @Override
  public void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onExecutionReport(messageHeader, message);
  }

  @Override
  public void onExecutionAck(MessageHeaderDecoder messageHeader, ExecutionAckDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onExecutionAck(messageHeader, message);
  }

  @Override
  public void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onQuote(messageHeader, message);
  }

  @Override
  public void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onSecurityStatus(messageHeader, message);
  }

  @Override
  public void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onMarketDataRequestReject(messageHeader, message);
  }

  @Override
  public void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onMarketDataIncrementalRefresh(messageHeader, message);
  }

  @Override
  public void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onQuoteRequest(messageHeader, message);
  }

  @Override
  public void onNewOrderMultileg(MessageHeaderDecoder messageHeader, NewOrderMultilegDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onNewOrderMultileg(messageHeader, message);
  }

  @Override
  public void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onQuoteCancel(messageHeader, message);
  }

  /**
   * The default only counts and forwards the logout. It does not disconnect, unlike the override
   * in ClientToServerSynchronizationState.
   */
  @Override
  public void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onLogout(messageHeader, message);
  }

  @Override
  public void onReject(MessageHeaderDecoder messageHeader, RejectDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onReject(messageHeader, message);
  }

  @Override
  public void onBusinessMessageReject(MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onBusinessMessageReject(messageHeader, message);
  }

  /**
   * A logout response is counted and forwarded only; no state transition happens here.
   */
  @Override
  public void onLogoutResponse(MessageHeaderDecoder messageHeader, LogoutResponseDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onLogoutResponse(messageHeader, message);
  }

  /**
   * End markers take part in inbound sequencing like any other message.
   */
  @Override
  public void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onEndMarker(messageHeader, message);
  }

  @Override
  public void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder message) {
    // Replayed messages advance the expected sequence number just as live ones do, so a replay
    // must arrive in order.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onReplayedMessage(messageHeader, message);
  }

  @Override
  public void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder message) {
    // The application message report is counted and then forwarded without inspection.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onApplicationMessageReport(messageHeader, message);
  }

  /**
   * Treated as an ordinary message by default; ConnectedToPelsaLixGatewayServerState
   * overrides it to reject a LogonResponse.
   */
  @Override
  public void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder message) {
    // In any state that does not override it, a LogonResponse simply advances the counter and
    // reaches the callback, with no state change.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onLogonResponse(messageHeader, message);
  }

  @Override
  public void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder message) {
    // The default does not feed the heartbeat to a dead-connection detector.
    // ConnectedToPelsaLixGatewayServerState overrides this to do that, and it rewinds the decoder
    // before the callback.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onHeartbeat(messageHeader, message);
  }

  @Override
  public void onSequenceGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder message) {
    // Only the gap fill's own sequence number is counted here. The new sequence number it carries
    // is not applied, so the expected counter does not jump ahead in this default.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onSequenceGapFill(messageHeader, message);
  }

  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {
    // The default sends no reply. The connected and synchronization states override this to answer
    // the server's TestRequest.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    callbackHandler.onTestRequest(messageHeader, message);
  }
}
