/*
 * After sequence numbers are reconciled, waits for the TestRequest that ends session
 * synchronization, while ticks and entry do nothing. That TestRequest is counted in the expected
 * sequence and answered with its own id, and the session then moves to the gateway-connected
 * state.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;

import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndOfSessionSyncState extends AbstractState {

  private static final Logger LOG = LoggerFactory.getLogger(EndOfSessionSyncState.class);

  EndOfSessionSyncState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      Clock clock,
      CallbackHandler callbackHandler) {
    super(session, coreSession, stateContext, callbackHandler);
  }

  @Override
  public void performActions() {}

  @Override
  public void onEnter() {}

  @Override
  public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder message) {
    LOG.info("Session synchronization complete TestRequest received.");
    // Advanced before the reply and the state change, so the next inbound message is checked
    // against the following number.
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    session.sendTestRequestResponseMessage(message.testReqID());
    stateContext.moveToConnectedToGatewayState(true);
  }
}
