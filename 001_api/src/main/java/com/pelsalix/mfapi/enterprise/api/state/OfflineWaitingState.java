package com.pelsalix.mfapi.enterprise.api.state;

/**
 * Offline Waiting State for Standard MFAPI API.
 *
 */
public class OfflineWaitingState extends AbstractState {

    private static final String NAME = "OfflineWaiting";

    public OfflineWaitingState(final StateContext context) {
        super(context, NAME);
    }

    @Override
    public void onEnter() {
        // The client is told of logoff on every entry, whatever state it came from.
        context.notifyClientPelsaLixLogOff();
    }

    /**
     * Only a client logon request leaves this state; no timer retries from here.
     */
    @Override
    public void onClientRequestedLogon() {
        context.moveToOfflineConnectingState();
    }

    @Override
    public void onDisconnection() {
        // Ignore as this is what we would expect if we requested logout.
    }
}
