/*
 * Drives logon: the first tick sends a single Logon message, and the server's LogonResponse is
 * compared with the client's counters to decide how the two sides resynchronize. Gaps meaning one
 * side holds more messages than the other could have produced end in an exception. Otherwise the
 * server's numbers are stored in the state context. Control then moves to server-to-client replay,
 * client-to-server replay or straight to end-of-session sync, checked in that order. A Logout from
 * the server at this stage disconnects.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingOnState extends AbstractState {

  private static final Logger LOG = LoggerFactory.getLogger(LoggingOnState.class);
  /**
   * Guards performActions so the Logon goes out on the first tick only and is not resent while
   * waiting for the response.
   */
  private boolean sentLogon;

  LoggingOnState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      CallbackHandler callbackHandler) {
    super(session, coreSession, stateContext, callbackHandler);
  }

  @Override
  public void performActions() {
    if (!sentLogon) {
      session.sendLogonMessage();
      sentLogon = true;
    }
  }

  @Override
  public void onEnter() {
    LOG.info("LoggingOn started. Determining sequence numbers");
  }

  /**
   * Compares the server's sequence numbers from the LogonResponse with ours, fails if they cannot
   * be reconciled, and otherwise moves to the matching synchronization state.
   */
  @Override
  public void onLogonResponse(
      MessageHeaderDecoder messageHeader, LogonResponseDecoder logonResponse) {
    long ourNextExpectedMsgSeqNum = stateContext.getNextExpectedMsgSeqNum();
    long logonResponseMsgSeqNum = messageHeader.msgSeqNum();
    long serversNextExpectedMsgSeqNum = logonResponse.nextExpectedMsgSeqNum();
    long clientNextOutgoingSequenceNumber = stateContext.getNextOutgoingSequenceNumber();

    // Example: expecting 7 while the response carries 5 means the client counted messages the
    // server never sent, so logon stops here.
    if (ourNextExpectedMsgSeqNum > logonResponseMsgSeqNum) {
      throw new IllegalStateException(
          String.format(
              "The server's LogonResponse msgSeqNum is less than the client's expected. The client appears to have more messages than the server sent. This state cannot be resolved automatically and needs investigation."
                  + "[clientNextExpectedMsgSeqNum: %d, serverMsgSeqNum: %d]",
              ourNextExpectedMsgSeqNum, logonResponseMsgSeqNum));
    } else if (serversNextExpectedMsgSeqNum > clientNextOutgoingSequenceNumber) {
      // Example: the server expects 10 while the client's next outgoing number is 8, so the server
      // claims two messages the client never sent.
      throw new IllegalStateException(
          String.format(
              "The server's nextExpectedSeqNum is greater than the client's next msgSeqNum. The server appears to have received more messages than the client sent. This state cannot be resolved automatically and needs investigation."
                  + "[serverNextExpectedMsgSeqNum: %d, clientMsgSeqNum: %d]",
              serversNextExpectedMsgSeqNum, clientNextOutgoingSequenceNumber));
    } else if (ourNextExpectedMsgSeqNum == logonResponseMsgSeqNum) {
      // Only an exact match consumes the LogonResponse's number; when the response is ahead, for
      // example 9 against an expected 5, the expected value stays at 5 and the gap is left for
      // replay.
      stateContext.assertAndAddOneToNextExpectedSequenceNumber(logonResponseMsgSeqNum);
    }

    LOG.info(
        String.format(
            "SyncSummary [clientNextMsgSeqNum: %d, clientNextExpectedMsgSeqNum: %d, serverNextMsgSeqNum: %d, serverNextExpectedMsgSeqNum: %d]",
            clientNextOutgoingSequenceNumber,
            stateContext.getNextExpectedMsgSeqNum(),
            logonResponseMsgSeqNum + 1,
            serversNextExpectedMsgSeqNum));

    stateContext.setServerData(logonResponseMsgSeqNum, serversNextExpectedMsgSeqNum);

    // Server replay is checked first, so when both sides are behind, the client catches up before
    // it replays its own messages.
    if (stateContext.requiresServerToReplayMessages()) {
      stateContext.moveToServerToClientSyncState();
    } else if (stateContext.requiresClientToReplayMessage()) {
      stateContext.moveToClientToServerSynchronizationState();
    } else { // session fully synced
      stateContext.moveToEndOfSessionSyncState();
    }
  }

  @Override
  public void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder message) {
    // A Logout out of sequence is only logged, not rejected, so the session still disconnects and
    // the callback still runs.
    if (messageHeader.msgSeqNum() == stateContext.getNextExpectedMsgSeqNum()) {
      stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    } else {
      LOG.warn(String.format(
              "Logout message from server has seqNum=%d. Our nextExpectedSeqNum is %d.",
              messageHeader.msgSeqNum(), stateContext.getNextExpectedMsgSeqNum()));
    }
    disconnect();
    callbackHandler.onLogout(messageHeader, message);
  }
}
