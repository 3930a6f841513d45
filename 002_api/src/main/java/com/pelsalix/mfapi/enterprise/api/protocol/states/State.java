/*
 * One phase of the session protocol, which handles forwarded messages and commands, runs periodic
 * actions, and is notified on entry.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.MessageHandler;

public interface State extends MessageHandler {
    public void onEnter();
    public void performActions();
    void initiateLogout(String text);
    void initiateLogon();
    void disconnect();
}
