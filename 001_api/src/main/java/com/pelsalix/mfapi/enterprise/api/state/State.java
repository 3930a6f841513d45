/*
 * Defines the events one session state reacts to: its entry, client requests, connection changes,
 * timer ticks and the session-level inbound messages, each given with its sequence number rather
 * than the full header. SessionStateContext holds exactly one implementation at a time and
 * forwards these calls to it.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

interface State {
	String getStateName();

	/**
	 * Called by the context right after the state becomes current, but not for the first state
	 * that init installs.
	 */
	void onEnter();

	void onClientRequestedLogon();

	void onClientRequestedLogout();

	void onClientRequestedDisconnection();

	void onDisconnection();

	void onConnection();

	void onTimer(long currentTimeMillis);

	void onTestRequest(long msgSeqNum, TestRequestDecoder testRequest);

	void onLogout(long msgSeqNum, LogoutDecoder logout);

	void onLogonResponse(long msgSeqNum, LogonResponseDecoder logonResponse);

	void onLogoutResponse(long msgSeqNum, LogoutResponseDecoder logoutResponse);

	void onHeartbeat(long msgSeqNum, HeartbeatDecoder heartbeat);

	void onUserNotification(long msgSeqNum, UserNotificationDecoder userNotification);

	void onSequenceResetGapFill(long msgSeqNum, SequenceResetGapFillDecoder sequenceResetGapFill);

	void onBusinessMessageReject(long msgSeqNum, BusinessMessageRejectDecoder businessMessageReject);

	void onErrorReport(long msgSeqNum, ErrorReportDecoder errorReport);
}
