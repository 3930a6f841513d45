/*
 * Lists what a State may ask of its owner: moves to each other state, connection control, the
 * inbound and outgoing sequence numbers, the time, outgoing session messages and client
 * notifications. SessionStateContext implements it and passes itself to each state it constructs.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.UserRequestType;

public interface StateContext {

	void disconnect();

	void connect();

	boolean isReplaySession();

	void moveToEndOfSessionSyncState();

	void moveToServerToClientSyncState(long serverNextExpectedMsgSeqNum, long serverLogonResponseMsgSeqNum, boolean requiresClientToServerSynchronization);

	void moveToClientToServerSyncState(long serverNextExpectedMsgSeqNum);

	void moveToLoggingOnState();

	void moveToOfflineConnectingState();

	void moveToOfflineWaitingState();

	void moveToLoggedOnToGatewayState();

	void moveToLoggedOnToVenueState();

	void moveToDisconnectingFromGatewayState();

	void moveToDisconnectingFromVenueState();

	long getNextExpectedMsgSeqNum();

	/**
	 * Declared to throw IllegalStateException; the add-one form below sets the new value to
	 * expected + 1.
	 */
	void assertAndSetNextExpectedSequenceNumber(long expected, long newValue) throws IllegalStateException;

	void assertAndAddOneToNextExpectedSequenceNumber(long expected) throws IllegalStateException;

	long getNextOutgoingSequenceNumber();

	long getCurrentTimeMs();

	void sendHeartbeatMessage();

	void sendTestRequestMessage(String testReqID);

	/**
	 * Answers a received test request; SessionStateContext echoes the id back in a heartbeat.
	 */
	void sendTestRequestResponseMessage(String testReqID);

	void notifyClientPelsaLixLogOn();

	void notifyClientPelsaLixLogOff();

	void notifyClientVenueLogon();

	void notifyClientVenueLogoff();

	void notifyClientReplayRequest(long initialSeqNum, long targetSeqNum);

	void notifyClientLogoffRequest();

	void sendLogonMessage();

	void sendUserRequestMessage(UserRequestType userRequestType, String reason);

	void sendLogoutMessage(String reason);

	void sendLogoutResponseMessage();

	long getLastSentTimestamp();

	long getLastReceivedTimestamp();
}
