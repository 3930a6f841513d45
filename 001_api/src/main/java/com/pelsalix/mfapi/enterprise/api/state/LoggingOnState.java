/*
 * Sends the logon on entry, then uses the sequence numbers in the logon response to choose how to
 * synchronize. It compares our next expected incoming number with the response's own sequence
 * number, and our next outgoing number with the server's next expected number. An incoming
 * mismatch leads to server-to-client sync, which is also told whether an outgoing mismatch exists.
 * An outgoing mismatch alone leads to client-to-server sync, and no mismatch goes straight to
 * end-of-session sync. A disconnection returns to connecting, and a Logout from the server moves
 * to offline waiting.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingOnState extends AbstractState {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingOnState.class);

    private static final String NAME = "LoggingOnState";

    public LoggingOnState(final StateContext context) {
        super(context, NAME);
    }

    @Override
    public void onEnter() {
        context.sendLogonMessage();
    }

    @Override
    public void onLogonResponse(final long msgSeqNum, final LogonResponseDecoder logonResponse) {
        final long ourNextExpectedMsgSeqNum = context.getNextExpectedMsgSeqNum();
        final long serverNextExpectedMsgSeqNum = logonResponse.nextExpectedMsgSeqNum();
        final long serverLogonResponseMsgSeqNum = msgSeqNum;
        final long ourNextOutgoingSeqNum = context.getNextOutgoingSequenceNumber();

        // Example: we expect 5 and the response carries 5, so we advance past it and the server
        // needs no replay. If the response carries 8, messages 5 to 7 are missing, so the counter
        // is left alone for the replay.
        if (ourNextExpectedMsgSeqNum == serverLogonResponseMsgSeqNum) {
            // we agree on where we are, so set our next expected to be the next one from them
            context.assertAndAddOneToNextExpectedSequenceNumber(serverLogonResponseMsgSeqNum);
        }

        // This uses the value read before the possible increment above, so advancing past the
        // response does not by itself trigger a sync.
        boolean requiresServerToClientSynchronization = requiresServerToReplayMessages(
            ourNextExpectedMsgSeqNum, serverLogonResponseMsgSeqNum);
        boolean requiresClientToServerSynchronization = requiresClientToReplayMessage(
            ourNextOutgoingSeqNum, serverNextExpectedMsgSeqNum);

        // The server's next outgoing number is logged as the response number plus one, because the
        // response used that number.
        LOG.info(String.format("SyncSummary [clientNextMsgSeqNum: %d, clientNextExpectedMsgSeqNum: %d, serverNextMsgSeqNum: %d, serverNextExpectedMsgSeqNum: %d]",
                               ourNextOutgoingSeqNum, context.getNextExpectedMsgSeqNum(),
                               (serverLogonResponseMsgSeqNum + 1), serverNextExpectedMsgSeqNum));

        LOG.info(String.format("server-to-client-sync-required=%b, client-to-server-sync-required=%b",
                               requiresServerToClientSynchronization, requiresClientToServerSynchronization));

        // Server-to-client sync is handled first, and the client-to-server flag is handed on so
        // that the sync state can continue with it afterwards.
        if (requiresServerToClientSynchronization) {
            // Server has messages that we want to receive
            context.moveToServerToClientSyncState(serverNextExpectedMsgSeqNum,
                                             serverLogonResponseMsgSeqNum,
                                             requiresClientToServerSynchronization);
        } else if (requiresClientToServerSynchronization) {
            // client-to-server only
            context.moveToClientToServerSyncState(serverNextExpectedMsgSeqNum);
        } else {
            // no-sync-required
            context.moveToEndOfSessionSyncState();
        }
    }

    @Override
    public void onDisconnection() {
        LOG.warn("Disconnected after sending logon message. This likely means that something is wrong "
                 + "with the provided credentials or venue name/type. Double-check and then confirm with PelsaLix Support.");
        context.moveToOfflineConnectingState();
    }

    @Override
    public void onLogout(final long msgSeqNum, final LogoutDecoder message) {
        final long ourNextExpectedMsgSeqNum = context.getNextExpectedMsgSeqNum();
        // The value logged is one less than the context's next outgoing number.
        final long ourNextOutgoingSeqNum = context.getNextOutgoingSequenceNumber() - 1;
        LOG.warn(String.format("Halting. Server sent a Logout in response to our Logon message and "
                                   + "will disconnect us. This is likely due to a sequence number mismatch that "
                                   + "requires human intervention. "
                                   + "ourNextExpectedSeqNum: %d, ourNextOutgoingSeqNum: %d, serverSeqNum: %d,  "
                                   + "server message: %s",
                               ourNextExpectedMsgSeqNum, ourNextOutgoingSeqNum, msgSeqNum, message.text()));

        // we agree on where we are, so set our next expected to be the next one from them
        if (msgSeqNum == context.getNextExpectedMsgSeqNum()) {
            context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
        }

        // OfflineWaitingState only leaves on a client logon request, so no reconnection happens on
        // its own after a Logout.
        context.moveToOfflineWaitingState();
    }

    private boolean requiresServerToReplayMessages(final long ourNextExpectedMsgSeqNum,
        final long serverLogonResponseSeqNum) {
        return ourNextExpectedMsgSeqNum != serverLogonResponseSeqNum;
    }

    private boolean requiresClientToReplayMessage(final long ourNextOutgoingSeqNum,
        final long serverNextExpectedSeqNum) {
        return ourNextOutgoingSeqNum != serverNextExpectedSeqNum;
    }
}
