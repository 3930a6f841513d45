/*
 * Waits a bounded time for the server's LogoutResponse after a logout request, then disconnects
 * either on that response or on timeout.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;

import java.time.Clock;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LoggingOffState extends AbstractState {
  private static final Logger LOG = LoggerFactory.getLogger(LoggingOffState.class);
  private final Clock clock;
  /**
   * Set once in the constructor, so the wait window starts when this state object is built, not
   * when it is entered.
   */
  private final long logoutWaitExpiryTimestampMs;

  LoggingOffState(
      InternalSession session,
      CoreSession coreSession,
      StateContext stateContext,
      Clock clock,
      CallbackHandler callbackHandler,
      int heartbeatIntervalSeconds,
      int maxTransmissionSeconds) {
    super(session, coreSession, stateContext, callbackHandler);
    this.clock = clock;
    // Allows one heartbeat interval plus the maximum transmission delay; for example, 30 s and 5 s
    // give 35000 ms.
    long maxWaitMs = TimeUnit.SECONDS.toMillis(heartbeatIntervalSeconds + maxTransmissionSeconds);
    this.logoutWaitExpiryTimestampMs = clock.millis() + maxWaitMs;
  }

  @Override
  public void performActions() {
    // The test is strictly greater, so a tick that lands exactly on the expiry instant still waits
    // one more tick.
    if (clock.millis() > logoutWaitExpiryTimestampMs) {
      LOG.warn("LogoutResponse message not received from server in time. Disconnecting.");
      disconnect();
    }
  }

  @Override
  public void onLogoutResponse(
      MessageHeaderDecoder messageHeader, LogoutResponseDecoder message) {
    LOG.info("Received logout response to our logout request. Disconnecting.");
    stateContext.assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
    disconnect();
  }
}
