/*
 * Marks the session as closed: entering it reports the log-off to the callback handler, ticks do
 * nothing, and its own code defines no transition out.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;

public class DisconnectedState extends AbstractState {

  DisconnectedState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      CallbackHandler callbackHandler) {
    super(session, coreSession, stateContext, callbackHandler);
  }

  @Override
  public void onEnter() {
    callbackHandler.onPelsaLixLogOff();
  }

  @Override
  public void performActions() {
    // Nothing to do
  }
}
