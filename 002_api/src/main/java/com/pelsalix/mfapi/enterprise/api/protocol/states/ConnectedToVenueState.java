/*
 * Handles the session once it is logged on to the venue through the gateway. Each tick runs
 * dead-connection detection and heartbeat generation from one clock reading. Each inbound session
 * message first advances the expected sequence number through the state context before any other
 * handling. A LoggedOff user notification drops the session back to the gateway-connected state. A
 * logout the user asks for is only sent from here, and the state change waits for that
 * notification.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.DeadConnectionDetector;
import com.pelsalix.mfapi.enterprise.api.protocol.HeartbeatGenerator;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserStatus;

import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedToVenueState extends AbstractState {

  private static final Logger LOG = LoggerFactory.getLogger(ConnectedToVenueState.class);
  private final Clock clock;
  private final DeadConnectionDetector deadConnectionDetector;
  private final HeartbeatGenerator heartbeatGenerator;

  ConnectedToVenueState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      CallbackHandler callbackHandler,
      Clock clock,
      DeadConnectionDetector deadConnectionDetector,
      HeartbeatGenerator heartbeatGenerator) {
    super(session, coreSession, stateContext, callbackHandler);
    this.clock = clock;
    this.deadConnectionDetector = deadConnectionDetector;
    this.heartbeatGenerator = heartbeatGenerator;
  }

  @Override
  public void performActions() {
    // Reads the clock once so the detector and the generator judge their timeouts against the same
    // instant.
    long currentTimeMs = clock.millis();
    deadConnectionDetector.performAction(currentTimeMs);
    heartbeatGenerator.performAction(currentTimeMs);
  }

  @Override
  public void initiateLogout(String reason) {
    // Only sends the request; this state stays in place until a UserNotification with LoggedOff
    // status arrives.
    session.sendUserRequestLogOffToVenueMessage(reason);
  }

  @Override
  public void onUserNotification(
      MessageHeaderDecoder messageHeader, UserNotificationDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    if (message.userStatus() == UserStatus.LoggedOff) {
      LOG.info("Disconnected from the Venue.");
      // Moves back before the callbacks fire, so any code they run already sees the
      // gateway-connected state.
      stateContext.moveToConnectedToGatewayState(false);
      callbackHandler.onVenueLogoff();
    }
    // Runs for every notification, including the LoggedOff one that has just triggered
    // onVenueLogoff.
    callbackHandler.onUserNotification(messageHeader, message);
  }

  @Override
  public void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    deadConnectionDetector.handleHeartbeat(message);
    // The decoder is rewound because the detector may have moved its read position, so the
    // callback reads the heartbeat from its first field.
    callbackHandler.onHeartbeat(messageHeader, message.sbeRewind());
  }

  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    // Answers with the TestRequest's own id so the server can match the heartbeat to its request.
    heartbeatGenerator.sendHeartbeatTestRequestResponseMessage(message.testReqID());
    callbackHandler.onTestRequest(messageHeader, message.sbeRewind());
  }

  @Override
  public void onBusinessMessageReject(
      MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder message) {
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    // This particular reject means there are likely pending open orders.
    // We don't need to disconnect but lets notify the user so they can handle as they wish.
    if (message.refMsgType().equals("BE")) {
      LOG.info(String.format("Received BusinessMessageReject while trying to logout from venue. There are likely open orders. Staying connected to venue. %s",
              message));
    }
    // Every reject reaches the callback, whatever its refMsgType; the check above only adds a log
    // line.
    callbackHandler.onBusinessMessageReject(messageHeader, message.sbeRewind());
  }
}
