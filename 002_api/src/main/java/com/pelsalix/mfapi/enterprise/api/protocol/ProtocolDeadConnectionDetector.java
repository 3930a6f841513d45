/*
 * Detects a silent connection with a TestRequest handshake, driven by repeated performAction calls
 * that carry the current time in milliseconds. A check falls due once no message has arrived for
 * the heartbeat interval plus the allowed transmission time. The first due check sends a
 * TestRequest with a generated id; if the next due check still finds it unanswered, an
 * MFRuntimeException is thrown. handleHeartbeat clears the pending id when a heartbeat echoes it.
 * The session supplies both the last-receive time and the send path.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.mfapi.enterprise.api.utils.IdGenerator;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;

import java.util.concurrent.TimeUnit;

public class ProtocolDeadConnectionDetector implements DeadConnectionDetector
{
	private static final String TEST_REQUEST_ID_PREFIX = "tr";

	private final long maxHeartbeatIntervalMs;
	private final int heartbeatIntervalSeconds;
	private final int maxTransmissionSeconds;
	private final InternalSession session;

	/**
	 * Non-null from the moment a TestRequest is sent until a heartbeat echoes this exact id; other
	 * incoming traffic does not clear it.
	 */
	private String outstandingTestRequestId;
	private long nextCheckTimestamp;

	ProtocolDeadConnectionDetector(
			final int heartbeatIntervalSeconds,
			final int maxTransmissionSeconds,
			final long nowMs,
			final InternalSession session)
	{
		this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
		this.maxTransmissionSeconds = maxTransmissionSeconds;
		this.session = session;
		// For example, a 30 s heartbeat and 5 s transmission give 35000 ms, so the first check
		// falls 35000 ms after construction.
		this.maxHeartbeatIntervalMs = TimeUnit.SECONDS.toMillis(heartbeatIntervalSeconds) +
				TimeUnit.SECONDS.toMillis(maxTransmissionSeconds);
		this.nextCheckTimestamp = nowMs + maxHeartbeatIntervalMs;
	}

	@Override
	public void performAction(final long now) throws RuntimeException
	{
		if (now >= nextCheckTimestamp)
		{
			// An unanswered request at a due check is fatal even if other messages arrived in the
			// meantime, because only a matching heartbeat clears the id.
			if (outstandingTestRequestId != null)
			{
				throw new MFRuntimeException(String.format(
						"Response to TestRequest not received in time. [testRequestId=%s, heartBeatIntervalSeconds=%d,  maxTransmissionSeconds=%d]",
						outstandingTestRequestId,
						heartbeatIntervalSeconds,
						maxTransmissionSeconds));
			}

			final long lastReceivedMessageTimestampMs = session.getLastReceivedMessageTimestampMs();
			// With a 35000 ms limit, last receipt at 100000 and now at 120000: 100000 > 85000, so
			// no request is sent and the next check moves to 135000. At 140000 with nothing new, a
			// request goes out and the next check is set to 175000.
			if (lastReceivedMessageTimestampMs <= now - maxHeartbeatIntervalMs)
			{
				sendTestRequestIfNeeded();

				nextCheckTimestamp = now + maxHeartbeatIntervalMs;
			}
			else
			{
				nextCheckTimestamp = lastReceivedMessageTimestampMs + maxHeartbeatIntervalMs;
			}
		}
	}

	@Override
	public void handleHeartbeat(final HeartbeatDecoder heartbeatDecoder)
	{
		// Heartbeats carrying any other id, or arriving with nothing pending, leave the state
		// unchanged.
		if (outstandingTestRequestId != null && heartbeatDecoder.testReqID().equals(outstandingTestRequestId))
		{
			outstandingTestRequestId = null;
		}
	}

	private void sendTestRequestIfNeeded()
	{
		if (outstandingTestRequestId == null)
		{
			outstandingTestRequestId = IdGenerator.generateWithPrefix(TEST_REQUEST_ID_PREFIX);
			session.sendTestRequestMessage(outstandingTestRequestId);
		}
	}
}
