package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client to Server Synchronization State. In this state the client replays its messages to the server, starting at the server's next expected
 * sequence number, until it reaches the client's next outgoing sequence number. A TestRequest from the server confirms that both are in sync.
 */
public class ClientToServerSynchronizationState extends AbstractState {

  private static final Logger LOG = LoggerFactory.getLogger(ClientToServerSynchronizationState.class);

  private final long serverNextExpectedMsgSeqNum;
  /**
   * Advanced by the callback handler as messages are replayed; sync is complete when it equals the
   * next outgoing sequence number.
   */
  private long nextReplayMsgSeqNum;

  ClientToServerSynchronizationState(final InternalSession session, final CoreSession coreSession, final StateContext stateContext,
      final CallbackHandler callbackHandler, final long serverNextExpectedMsgSeqNum) {
    super(session, coreSession, stateContext, callbackHandler);

    this.serverNextExpectedMsgSeqNum = serverNextExpectedMsgSeqNum;
    // Replay starts where the server left off. For example, if the server expects 95 and the
    // client's next outgoing number is 100, the gap is 5 and 95 to 99 must be replayed.
    this.nextReplayMsgSeqNum = serverNextExpectedMsgSeqNum;
  }

  /**
   * On entering this state perform some logging.
   */
  @Override
  public void onEnter() {
    LOG.info(String.format(
        "Client-to-Server synchronization started. [clientNextMsgSeqNum=%d, " + "serverNextExpectedMsgSeqNum=%d]",
        stateContext.getNextOutgoingSequenceNumber(), serverNextExpectedMsgSeqNum));
  }

  /**
   * Perform some actions whilst in this state, like replaying messages to the server using the start sequence number set with the last logon response.
   */
  @Override
  public void performActions() {
    final long nextOutgoingSequenceNumber = stateContext.getNextOutgoingSequenceNumber();
    final long gap = nextOutgoingSequenceNumber - nextReplayMsgSeqNum;

    if (gap > 0) {
      // The handler returns the next number still to replay. In the example, replaying 95 to 99
      // should return 100, closing the gap. A smaller value leaves a gap for the next
      // performActions call.
      nextReplayMsgSeqNum = callbackHandler.onReplayRequest(nextReplayMsgSeqNum, nextOutgoingSequenceNumber);

    } else if (gap < 0) {
      // A negative gap means the server expects more than the client sent. Replay cannot fix this,
      // so the session stops here.
      throw new IllegalStateException(String.format(
          "The server's nextExpectedSeqNum is greater than the client's next msgSeqNum." + "The server appears to have received more messages than the client "
              + "sent. This state cannot be resolved automatically and needs investigation." + "[serverNextExpectedMsgSeqNum: %d, clientMsgSeqNum: %d]",
          serverNextExpectedMsgSeqNum, nextOutgoingSequenceNumber));
    }
  }

  /**
   * The server's TestRequest marks the end of replay, so any remaining gap at that point is
   * treated as an error.
   */
  private void confirmSyncState() {
    final long nextOutgoingSequenceNumber = stateContext.getNextOutgoingSequenceNumber();
    final long gap = nextOutgoingSequenceNumber - nextReplayMsgSeqNum;

    if (gap == 0) {
      LOG.info(String.format(
          "Client-to-Server synchronization complete. [clientNextMsgSeqNum=%d, " + "serverNextExpectedMsgSeqNum=%d]", nextOutgoingSequenceNumber,
          nextOutgoingSequenceNumber));

      // Sequence numbers match, so move onto the EndOfSessionSyncState.
      stateContext.moveToEndOfSessionSyncState();

    } else {
      throw new IllegalStateException(String.format(
          "The server has sent a TestRequest indicating completion of the client to server" + " synchronization state, however we still have a gap and need to "
              + "send more message to the server. This state cannot be resolved" + " automatically and requires investigation. "
              + "[clientCurrentReplaySeqNum=%d, serverNextExpectedMsgSeqNum=%d]",
          nextReplayMsgSeqNum, serverNextExpectedMsgSeqNum));
    }
  }

  /**
   * When we receive a TestRequest we confirm the sync state, send a TestRequestResponse and move onto the next state.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {
    // This check runs first, so with a gap left it throws before any response is sent and before
    // the expected sequence number advances.
    confirmSyncState();
    // The response echoes the server's testReqID so the server can match it to its request.
    session.sendTestRequestResponseMessage(message.testReqID());

    // update the next expected sequence number.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
  }

  /**
   * Process logout when in this state: move to the disconnected state and notify the callback handler.
   *
   * @param messageHeader the decoded SBE header.
   * @param message the decoded SBE message.
   */
  @Override
  public void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder message) {
    // Do normal processing to update the sequence stores.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    // Close the connection and move to disconnected.
    disconnect();

    // The callback runs after the move to the disconnected state, so the handler sees the session
    // already disconnected.
    callbackHandler.onLogout(messageHeader, message);
  }
}
