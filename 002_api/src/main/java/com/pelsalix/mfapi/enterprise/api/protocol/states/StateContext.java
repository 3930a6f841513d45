/*
 * Lets states switch the session to another state, read and advance the sequence counters, and
 * compare local counters with the server's logon values to decide replays. It is also how the
 * session runs each cycle and passes logon, logout and disconnect requests to the current state.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

public interface StateContext {
    public void performActions();
    void moveToEndOfSessionSyncState();
    void moveToConnectedToGatewayState(boolean initialConnect);
    void moveToConnectedToVenueState();
    void moveToServerToClientSyncState();
    void moveToClientToServerSynchronizationState();
    void moveToDisconnectedState();
    void moveToLogonState();
    void moveToLoggingOffState();
    long getNextExpectedMsgSeqNum();
    void assertAndSetNextExpectedSequenceNumber(long expected, long newValue) throws IllegalStateException;
    void assertAndAddOneToNextExpectedSequenceNumber(long expected) throws IllegalStateException;
    long getNextOutgoingSequenceNumber();
    void setServerData(long serversSequenceNumber, long serversNextExpectedSeqNum);
    long getServerLogonResponseSequenceNumber();
    boolean requiresServerToReplayMessages();
    boolean requiresClientToReplayMessage();
    void initiateLogout(String reason);
    void initiateLogon();
    String getCurrentStateName();
    void disconnect();
}
