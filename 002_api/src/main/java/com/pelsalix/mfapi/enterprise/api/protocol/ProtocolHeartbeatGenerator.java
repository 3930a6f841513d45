package com.pelsalix.mfapi.enterprise.api.protocol;

import java.util.concurrent.TimeUnit;

/**
 * This class should periodically send a heartbeat, if needed.
 * As soon as any messages are sent, they should reset the heartbeat timer.
 * This does not check incoming messages.
 */
class ProtocolHeartbeatGenerator implements HeartbeatGenerator {

  private final InternalSession session;
  private final long heartbeatIntervalMs;
  /**
   * This starts at zero, so the first performAction call always checks.
   */
  private long nextCheckTimestamp;

  ProtocolHeartbeatGenerator(final int heartbeatIntervalSeconds,
                             final InternalSession session) {
    // For example, 30 seconds gives 30,000 ms.
    this.heartbeatIntervalMs = TimeUnit.SECONDS.toMillis(heartbeatIntervalSeconds);
    this.session = session;
  }

  @Override
  public void performAction(long currentTimeMs) {
    if (currentTimeMs >= nextCheckTimestamp) {
      final long lastSentMessageTimestampMs = session.getLastSentMessageTimestampMs();
      // A heartbeat goes out only when nothing has been sent for at least a full interval. For
      // example, with an interval of 30,000, a last send at 10,000 and now at 40,000, it sends.
      if (lastSentMessageTimestampMs <= currentTimeMs - heartbeatIntervalMs) {
        session.sendHeartbeatMessage();
      }
      // This uses the timestamp read before any heartbeat was sent. Right after a heartbeat, the
      // next check is therefore already due, and the next call re-reads the updated send time.
      nextCheckTimestamp =
          heartbeatIntervalMs + lastSentMessageTimestampMs;
    }
  }

  @Override
  public void sendHeartbeatTestRequestResponseMessage(final String testReqID) {
    this.session.sendTestRequestResponseMessage(testReqID);
  }

}
