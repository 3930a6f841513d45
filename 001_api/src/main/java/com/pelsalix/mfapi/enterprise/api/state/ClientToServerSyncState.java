/*
 * Handles the phase in which the client resends messages the server is missing, starting from the
 * sequence number the server expects next. On entry it compares that number with the client's next
 * outgoing number and asks the client to replay the gap. A server test request marks the sync as
 * complete: it is answered and the session moves to end-of-session sync, while a logout moves to
 * offline waiting.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClientToServerSyncState extends AbstractState {
   private static final Logger LOG = LoggerFactory.getLogger(ClientToServerSyncState.class);
   private static final String NAME = "ClientToServerSyncState";
   private final long firstMissingMessageSeqNum;

   public ClientToServerSyncState(StateContext context, long serverNextExpectedMsgSeqNum) {
      super(context, NAME);
      firstMissingMessageSeqNum = serverNextExpectedMsgSeqNum;
   }

   @Override
   public void onEnter() {
      final long nextOutgoingSequenceNumber = context.getNextOutgoingSequenceNumber();
      // With next outgoing 15 and the server expecting 10, the gap is 5 and the client is notified
      // with 10 and 15; with a gap of 0 or less nothing was missed and no replay is requested.
      final long gap = nextOutgoingSequenceNumber - firstMissingMessageSeqNum;
      if (gap > 0) {
         context.notifyClientReplayRequest(firstMissingMessageSeqNum, nextOutgoingSequenceNumber);
      }
   }

   @Override
   public void onTestRequest(long seqNum, TestRequestDecoder message) {
      LOG.info("Server indicates Client-to-Server synchronization complete. Sending confirmation heartbeat in reply.");
      // The incoming sequence is checked and advanced before replying, so a message out of
      // sequence never gets a reply or a state change.
      context.assertAndAddOneToNextExpectedSequenceNumber(seqNum);
      context.sendTestRequestResponseMessage(message.testReqID());
      context.moveToEndOfSessionSyncState();
   }

   @Override
   public void onLogout(long seqNum, LogoutDecoder message) {
      LOG.info(String.format("Server sent unexpected logout message during client-to-server synchronization. Disconnecting. " +
            "[reason=%s]", message.text()));
      context.assertAndAddOneToNextExpectedSequenceNumber(seqNum);
      context.moveToOfflineWaitingState();
   }
}
