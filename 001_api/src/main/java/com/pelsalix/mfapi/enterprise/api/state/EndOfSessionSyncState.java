/*
 * Waits for the server's end-of-synchronization test request, answers it after checking its
 * sequence number, and then moves to the gateway logged-on state.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndOfSessionSyncState extends AbstractState {
   private static final Logger LOG = LoggerFactory.getLogger(EndOfSessionSyncState.class);
   private static final String NAME = "EndOfSessionSyncState";

   EndOfSessionSyncState(StateContext context) {
      super(context, NAME);
   }

   @Override
   public void onTestRequest(long msgSeqNum, TestRequestDecoder message) {
      LOG.info("End-of-Synchronization TestRequest received.");
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      context.sendTestRequestResponseMessage(message.testReqID());
      context.moveToLoggedOnToGatewayState();
   }
}
