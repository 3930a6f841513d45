/*
 * Opens the transport connection and polls it: initiateLogon starts connecting, then each tick
 * retries until the core session reports connected and hands over to the logon state.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectingState extends AbstractState {
  private static final Logger LOG = LoggerFactory.getLogger(ConnectingState.class);

  ConnectingState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      CallbackHandler callbackHandler) {
    super(session, coreSession, stateContext, callbackHandler);
  }

  @Override
  public void initiateLogon() {
    coreSession.connect();
  }

  @Override
  public void performActions() {
    if (!coreSession.isConnected()) {
      // Called on every tick while unconnected, so retries are paced by how often performActions
      // runs.
      coreSession.tryConnect();
    } else {
      LOG.info("Connected");
      stateContext.moveToLogonState();
    }
  }

  @Override
  public String toString() {
    return "ConnectingState";
  }
}
