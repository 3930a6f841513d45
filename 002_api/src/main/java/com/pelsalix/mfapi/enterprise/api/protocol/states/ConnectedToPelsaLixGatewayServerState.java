package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.DeadConnectionDetector;
import com.pelsalix.mfapi.enterprise.api.protocol.HeartbeatGenerator;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserStatus;

import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state once connected to the gateway server. Heartbeats and dead connection detection are performed here, and the session moves to the
 * connected-to-venue state once the user is logged on to the venue.
 */
public class ConnectedToPelsaLixGatewayServerState extends AbstractState {

  private static final Logger LOG = LoggerFactory.getLogger(ConnectedToPelsaLixGatewayServerState.class);

  private final Clock clock;
  private final DeadConnectionDetector deadConnectionDetector;
  private final HeartbeatGenerator heartbeatGenerator;
  /**
   * When false, entering this state does not raise onPelsaLixLogOn again.
   */
  private final boolean initialConnect;

  ConnectedToPelsaLixGatewayServerState(final InternalSession session, final CoreSession coreSession, final StateContext stateContext,
      final CallbackHandler callbackHandler, final Clock clock, final DeadConnectionDetector deadConnectionDetector,
      final HeartbeatGenerator heartbeatGenerator, final boolean initialConnect) {
    super(session, coreSession, stateContext, callbackHandler);

    this.clock = clock;
    this.deadConnectionDetector = deadConnectionDetector;
    this.heartbeatGenerator = heartbeatGenerator;
    this.initialConnect = initialConnect;
  }

  @Override
  public void onEnter() {
    if (initialConnect) {
      callbackHandler.onPelsaLixLogOn();
    }
  }

  @Override
  public void performActions() {
    // One clock read is shared by both checks, so they judge the same instant.
    final long currentTimeMs = clock.millis();
    deadConnectionDetector.performAction(currentTimeMs);
    heartbeatGenerator.performAction(currentTimeMs);
  }

  @Override
  public void initiateLogout(String reason) {
    // The logout is sent while still in this state; only then does the session move to the
    // logging-off state.
    session.sendLogoutMessage(reason);
    stateContext.moveToLoggingOffState();
  }

  /**
   * Process a heartbeat, passing it to the dead connection detector before notifying the callback handler.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    // The sequence number is checked first, so the detector only sees heartbeats that passed that
    // check.
    deadConnectionDetector.handleHeartbeat(message);
    callbackHandler.onHeartbeat(messageHeader, message.sbeRewind());
  }

  /**
   * Respond to a TestRequest with a heartbeat carrying its test request id, then notify the callback handler.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {

    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    // A TestRequest is answered with a heartbeat carrying the same id, sent before the callback
    // handler is notified.
    heartbeatGenerator.sendHeartbeatTestRequestResponseMessage(message.testReqID());

    callbackHandler.onTestRequest(messageHeader, message.sbeRewind());
  }

  /**
   * Move to the connected-to-venue state once the user is logged on to the venue.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onUserNotification(MessageHeaderDecoder messageHeader, UserNotificationDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());

    // Only LoggedOn changes state. Other statuses are just forwarded. The move happens before
    // onVenueLogon and onUserNotification, so both run in the venue state.
    if (message.userStatus() == UserStatus.LoggedOn) {
      LOG.info("Successfully logged on to venue.");
      stateContext.moveToConnectedToVenueState();
      callbackHandler.onVenueLogon();
    }
    callbackHandler.onUserNotification(messageHeader, message);
  }

  /**
   * A SequenceGapFill is not expected in this state.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onSequenceGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder message) {
    // Throws without advancing the expected sequence number.
    throw new IllegalStateException("Received SequenceGapFill message after Sync State. Disconnecting.");
  }

  /**
   * A LogonResponse is not expected in this state.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder message) {

    // Throws without advancing the expected sequence number; the logon exchange is already over in
    // this state.
    throw new IllegalStateException("Received LogonResponse message after Logon State. Disconnecting.");
  }
}
