/*
 * Handles the period after a logon response that showed we are missing messages from the server.
 * It applies gap fills as they arrive and treats the server's TestRequest as the end of the
 * replay. The TestRequest is accepted only if our next expected number equals the logon response
 * number plus one; otherwise MFRuntimeException is thrown. After a successful check it counts the
 * TestRequest, answers it, and moves on to client-to-server sync or end-of-session sync according
 * to the flag set by LoggingOnState.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerToClientSyncState extends AbstractState {

    private static final Logger LOG = LoggerFactory.getLogger(ServerToClientSyncState.class);

    private static final String NAME = "ServerToClientSynchronizationState";

    private final long serverNextExpectedMsgSeqNum;
    private final long serverLogonMsgSeqNum;
    private final boolean requiresClientToServerSynchronization;

    public ServerToClientSyncState(final StateContext context, final long serverNextExpectedMsgSeqNum,
        final long serverLogonMsgSeqNum, final boolean requiresClientToServerSynchronization) {
        super(context, NAME);

        this.serverNextExpectedMsgSeqNum = serverNextExpectedMsgSeqNum;
        this.serverLogonMsgSeqNum = serverLogonMsgSeqNum;
        this.requiresClientToServerSynchronization = requiresClientToServerSynchronization;
    }

    @Override
    public void onTestRequest(final long msgSeqNum, final TestRequestDecoder message) {
        // The check runs before the TestRequest is counted, so it sees the expected number as the
        // replay left it.
        confirmSyncState();
        context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
        context.sendTestRequestResponseMessage(message.testReqID());

        // serverNextExpectedMsgSeqNum still comes from the logon response, for use by the
        // client-to-server sync state.
        if (requiresClientToServerSynchronization) {
            context.moveToClientToServerSyncState(serverNextExpectedMsgSeqNum);
        } else {
            context.moveToEndOfSessionSyncState();
        }
    }

    @Override
    public void onSequenceResetGapFill(final long msgSeqNum, final SequenceResetGapFillDecoder message) {
        long newSequenceNumber = message.newSeqNo();

        LOG.info(String.format("Received Sequence Gap Fill [newSeqNo: %s]. Setting our next expected sequence number.",
            newSequenceNumber));

        // Both the gap fill's own number and newSeqNo go to the context, which sets the next
        // expected number to newSeqNo.
        context.assertAndSetNextExpectedSequenceNumber(msgSeqNum, newSequenceNumber);
    }

    private void confirmSyncState() {
        if (!requiresServerToReplayMessages()) {
            LOG.info(String.format("Server-to-Client synchronization complete. [clientNextExpectedMsgSeqNum: %d, serverNextMsgSeqNum: %d]",
                                   context.getNextExpectedMsgSeqNum(), (serverLogonMsgSeqNum + 1)));
        } else {
            throw new MFRuntimeException(String.format("Server sent TestRequest to indicate it is done "
                                           + "replaying messages however the client still expects more replayed "
                                           + "messages. [current=%d, expected=%d]",
                                       context.getNextExpectedMsgSeqNum(), serverLogonMsgSeqNum + 1));
        }
    }

    private boolean requiresServerToReplayMessages() {
        // Example: the logon response was 8, so the replay must leave us expecting 9; if we still
        // expect 7, the TestRequest throws.
        return context.getNextExpectedMsgSeqNum() != (serverLogonMsgSeqNum + 1);
    }
}
