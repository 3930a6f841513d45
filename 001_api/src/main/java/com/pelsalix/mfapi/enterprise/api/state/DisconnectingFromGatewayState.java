package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

/**
 * The client moves to this state when they have requested to log off from the server.
 * The session remains in this state until one of the following occur:
 * 1. The client receives a LogoutResponse from the server.
 * 2. The client times out waiting for the LogoutResponse and disconnects.
 * 3. The server drops the connection.
 */
public class DisconnectingFromGatewayState extends AbstractState {
   private static final String NAME = "DisconnectingFromGatewayState";
   private final long maxWaitMs;
   private long logoutWaitExpiryTimestampMs;

   /**
    * Example: a 30 s heartbeat gives maxWaitMs = 31000.
    */
   protected DisconnectingFromGatewayState(StateContext context, int heartbeatIntervalSeconds) {
      super(context, NAME);
      maxWaitMs = heartbeatIntervalSeconds * 1000L + MAX_TRANSMISSION_DELAY_MS;
   }

   @Override
   public void onEnter() {
      context.sendLogoutMessage("Client Requested Disconnection");
      // The deadline is measured from after the Logout is sent. onTimer forces a disconnect once
      // it passes.
      logoutWaitExpiryTimestampMs = context.getCurrentTimeMs() + maxWaitMs;
   }

   @Override
   public void onTimer(long currentTimeMs) {
      if (currentTimeMs >= logoutWaitExpiryTimestampMs) {
         doDisconnect();
      }
   }

   /**
    * The server dropping the link while logging out counts as done, so there is no reconnect,
    * unlike the base behaviour.
    */
   @Override
   public void onDisconnection() {
      context.moveToOfflineWaitingState();
   }

   @Override
   public void onLogoutResponse(long msgSeqNum, LogoutResponseDecoder logoutResponse) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      doDisconnect();
   }

   @Override
   public void onUserNotification(long msgSeqNum, UserNotificationDecoder message) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
   }

   private void doDisconnect() {
      context.disconnect();
      context.moveToOfflineWaitingState();
   }
}
