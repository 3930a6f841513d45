/*
 * Receives the messages the server replays after logon. Gap fills move the expected sequence
 * number forward and are passed to the callback, and the server's TestRequest marks the end of
 * replay. At that point the client must no longer be waiting for server messages. It then either
 * starts replaying its own messages or goes to end-of-session sync. Ticks do nothing.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerToClientSynchronizationState extends AbstractState {
  private static final Logger LOG =
      LoggerFactory.getLogger(ServerToClientSynchronizationState.class);

  ServerToClientSynchronizationState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      CallbackHandler callbackHandler) {
    super(session, coreSession, stateContext, callbackHandler);
  }

  @Override
  public void onEnter() {
    LOG.info(
        String.format(
            "Server-to-Client synchronization started. [clientNextExpectedMsgSeqNum: %d, serverNextMsgSeqNum: %d]",
            stateContext.getNextExpectedMsgSeqNum(),
            stateContext.getServerLogonResponseSequenceNumber() + 1));
  }

  @Override
  public void performActions() {}

  private void confirmSyncState() {
    if (!stateContext.requiresServerToReplayMessages()) {
      LOG.info(
          String.format(
              "Server-to-Client synchronization complete. [clientNextExpectedMsgSeqNum: %d, serverNextMsgSeqNum: %d]",
              stateContext.getNextExpectedMsgSeqNum(),
              stateContext.getServerLogonResponseSequenceNumber() + 1));
      if (stateContext.requiresClientToReplayMessage()) {
        stateContext.moveToClientToServerSynchronizationState();
      } else {
        stateContext.moveToEndOfSessionSyncState();
      }
    } else {
      // A TestRequest arriving while replay is still required means the server finished earlier
      // than the client expects, and this is treated as fatal.
      throw new IllegalStateException(
          "Server sent TestRequest to indicate it is done replaying messages however the client still expects more");
    }
  }

  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {
    // The check and state change come before the reply and before this TestRequest's own number is
    // consumed, so if the check throws, no response is sent.
    confirmSyncState();
    session.sendTestRequestResponseMessage(message.testReqID());
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
  }

  @Override
  public void onSequenceGapFill(
      MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder message) {
    long newSequenceNumber = message.newSeqNo();
    LOG.info(String.format(
            "Received Sequence Gap Fill [newSeqNo: %s]. Setting our next expected sequence number.",
            newSequenceNumber));
    // Hands both the header number and the gap fill's new number to the state context, which sets
    // the next expected sequence number from them.
    stateContext.assertAndSetNextExpectedSequenceNumber(
        messageHeader.msgSeqNum(), newSequenceNumber);
    callbackHandler.onSequenceGapFill(messageHeader, message);
  }
}
