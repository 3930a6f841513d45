/*
 * Handles the state once the venue has confirmed logon. On entry it notifies the client of the
 * venue logon, and a client logout moves to the venue-disconnecting state. A LoggedOff user
 * notification drops back to the gateway-only state. Every notification is first passed to the
 * context's sequence check, but only LoggedOff changes state.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserStatus;

/**
 * Logged into Venue.
 *
 */
class LoggedOnToVenueState extends LoggedOnState {

    private static final String NAME = LoggedOnToVenueState.class.getSimpleName();

    public LoggedOnToVenueState(final StateContext context,
        final int heartbeatIntervalSeconds) {
        super(context, NAME, heartbeatIntervalSeconds);
    }

    @Override
    public void onEnter() {
        context.notifyClientVenueLogon();
    }

    @Override
    public void onClientRequestedLogout() {
        context.moveToDisconnectingFromVenueState();
    }

    @Override
    public void onUserNotification(final long msgSeqNum,
        final UserNotificationDecoder userNotification) {
        context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);

        if (userNotification.userStatus() == UserStatus.LoggedOff) {
            context.moveToLoggedOnToGatewayState();
        }
    }

}
