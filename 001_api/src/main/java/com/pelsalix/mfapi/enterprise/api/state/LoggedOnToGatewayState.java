/*
 * Handles the period after gateway logon when the client is logged on to the gateway but not yet
 * to the venue. On entry it notifies the client and, unless this is a replay session, asks for a
 * venue logon with a LogOnUser request. Each user notification decides what happens next: LoggedOn
 * moves to the venue state, LoggedOff marks that a new request is needed, and any other status
 * disconnects and goes offline. onTimer runs the inherited timer logic first, then resends the
 * LogOnUser request once the retry delay has passed since the last attempt.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserRequestType;
import com.pelsalix.protocol.sbe4.UserStatus;

/**
 * Logged into Gateway but not Venue.
 *
 */
class LoggedOnToGatewayState extends LoggedOnState {

    private static final String NAME = "LoggedOnToGatewayState";

    /**
     * Delay in milliseconds we will wait before retrying reconnections.
     */
    protected static final long RECONNECTION_DELAY_MS = 2000L;


    /**
     * Flag indicating whether we are not logged into the venue.
     */
    private boolean requiresVenueLogon;

    /**
     * Timestamp of when we last attempted to log on to the venue.
     */
    private long lastReconnectionAttemptMs;

    public LoggedOnToGatewayState(final StateContext context,
        final int heartbeatIntervalSeconds) {
        super(context, NAME, heartbeatIntervalSeconds);
        requiresVenueLogon = false;
        // Starting at 0 means the first retry is sent on the first timer tick whose timestamp is
        // at least 2000.
        lastReconnectionAttemptMs = 0L;
    }

    @Override
    public void onEnter() {
        context.notifyClientPelsaLixLogOn();

        // In a replay session onEnter sends no venue logon request; it only notifies the client.
        if (!context.isReplaySession()) {
            context.sendUserRequestMessage(UserRequestType.LogOnUser,
                "Logon to Venue");
        }
    }

    @Override
    public void onUserNotification(final long msgSeqNum,
        final UserNotificationDecoder userNotification) {
        context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);

        if (UserStatus.LoggedOn == userNotification.userStatus()) {
            context.moveToLoggedOnToVenueState();
        } else if (UserStatus.LoggedOff == userNotification.userStatus()) {
            // The request is not resent here; it goes out from a later onTimer call once the delay
            // has elapsed.
            requiresVenueLogon = true;
        } else {
            context.disconnect();
            context.moveToOfflineWaitingState();
        }
    }

    @Override
    public void onClientRequestedLogout() {
        context.moveToDisconnectingFromGatewayState();
    }

    @Override
    public void onTimer(final long currentTimestampMs) {
        super.onTimer(currentTimestampMs);
        tryToSendVenueLogon(currentTimestampMs);
    }

    private void tryToSendVenueLogon(final long currentTimestampMs) {
        if (requiresVenueLogon && timeForReconnectionAttempt(currentTimestampMs)) {
            // Clearing the flag before sending allows one request per LoggedOff notification;
            // another is sent only after a further LoggedOff. Example: last attempt at 10000 and
            // LoggedOff at 11000, so a tick at 11500 sends nothing and a tick at 12000 sends and
            // records 12000.
            requiresVenueLogon = false;
            lastReconnectionAttemptMs = currentTimestampMs;

            sendVenueLogon();
        }
    }

    private boolean timeForReconnectionAttempt(final long currentTimestampMs) {
        return currentTimestampMs >= (lastReconnectionAttemptMs + RECONNECTION_DELAY_MS);
    }

    private void sendVenueLogon() {
        // Unlike the request sent in onEnter, retries carry null as their text.
        context.sendUserRequestMessage(UserRequestType.LogOnUser, null);
    }

}
