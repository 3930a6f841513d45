/*
 * Shared timer and message logic for the logged-on states, keeping the link alive with heartbeats
 * and detecting a dead peer through test requests. Heartbeats are sent when nothing has gone out
 * for the interval less 250 ms. A test request is sent when nothing has arrived for the interval
 * plus 1 s, and a matching heartbeat clears it. If the request is still pending at its expiry, the
 * state logs out, disconnects and moves to offline connecting.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

/**
 * Base class for the logged-on states, handling heartbeats and test requests.
 */
abstract class LoggedOnState extends AbstractState {
   protected static final long HEARTBEAT_BUFFER_MS = 250L;
   protected final long maxWaitMs;
   private final boolean requiresHeartbeats;
   private final long heartbeatIntervalMs;
   protected String pendingTestRequestId = null;
   protected long expiryTimestamp = 0;


   LoggedOnState(StateContext context, String stateName, int heartbeatIntervalSeconds) {
      super(context, stateName);
      heartbeatIntervalMs = heartbeatIntervalSeconds * 1000L;
      // An interval of 0 turns off every timer check, so no heartbeats, test requests or
      // dead-connection logouts happen.
      requiresHeartbeats = heartbeatIntervalMs > 0;
      maxWaitMs = heartbeatIntervalMs + MAX_TRANSMISSION_DELAY_MS;
   }

   @Override
   public void onTimer(long currentTimestampMs) {
      if (requiresHeartbeats) {
         // Order matters: a test request sent on this tick sets an expiry maxWaitMs ahead, so the
         // dead-connection check below cannot fire on that same tick.
         trySendHeartbeat(currentTimestampMs);
         trySendTestRequest(currentTimestampMs);
         checkDeadConnection(currentTimestampMs);
      }
   }

   @Override
   public void onTestRequest(long msgSeqNum, TestRequestDecoder testRequest) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      context.sendTestRequestResponseMessage(testRequest.testReqID());
   }

   @Override
   public void onHeartbeat(long msgSeqNum, HeartbeatDecoder heartbeat) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      // Only a heartbeat carrying the pending request's id clears it; other heartbeats just
      // advance the sequence number.
      if (isWaitingForHeartbeat(heartbeat.testReqID())) {
         pendingTestRequestId = null;
      }
   }

   @Override
   public void onLogout(long msgSeqNum, LogoutDecoder logout) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      context.notifyClientLogoffRequest();
   }

   private boolean isWaitingForHeartbeat(String testRequestId) {
      if (pendingTestRequestId != null) {
         return pendingTestRequestId.equals(testRequestId);
      }
      return false;
   }


   private void trySendHeartbeat(long currentTimestampMs) {
      // With a 30 s interval and a last send at 100000 ms, the next heartbeat goes out at or after
      // 129750 ms.
      long timeToSendNextHeartBeatMs =
            context.getLastSentTimestamp() + heartbeatIntervalMs - HEARTBEAT_BUFFER_MS;
      if (timeToSendNextHeartBeatMs <= currentTimestampMs) {
         context.sendHeartbeatMessage();
      }
   }

   private void checkDeadConnection(long currentTimestampMs) {
      if (pendingTestRequestId != null && expiryTimestamp <= currentTimestampMs) {
         context.sendLogoutMessage("Dead connection");
         context.disconnect();
         context.moveToOfflineConnectingState();
      }
   }

   private void trySendTestRequest(long currentTimestampMs) {
      if (pendingTestRequestId == null &&
            context.getLastReceivedTimestamp() + maxWaitMs <= currentTimestampMs) {
         final String testRequestId = "RUThere-" + currentTimestampMs;
         context.sendTestRequestMessage(testRequestId);
         pendingTestRequestId = testRequestId;
         expiryTimestamp = currentTimestampMs + maxWaitMs;
      }
   }
}
