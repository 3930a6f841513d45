/*
 * Drives a client session's protocol state machine. It holds the current State, forwards timer,
 * connection, client-request and decoded inbound events to it, and swaps in a new State object
 * whenever a state asks through the StateContext methods. States act back through this object,
 * which wraps the InternalSession for connecting and sending, the two sequence stores, the clock
 * and the client CallbackHandler. Reading is pull-based: onReadable has the session decode with
 * this object as the MessageHandler, so each message returns through one on* method. Application
 * messages advance the expected inbound sequence and go straight to the client, while
 * session-level messages go to the current state and some of them also to the client.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.mfapi.enterprise.api.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.NextExpectedMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.NextOutgoingMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.connection.MFDisconnectedException;
import com.pelsalix.mfapi.enterprise.api.engine.EventHandler;
import com.pelsalix.mfapi.enterprise.api.sbe.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.session.InternalSession;
import com.pelsalix.protocol.sbe4.ApplicationMessageReportDecoder;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.EndMarkerDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.ExecutionAckDecoder;
import com.pelsalix.protocol.sbe4.ExecutionReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.MarketDataIncrementalRefreshDecoder;
import com.pelsalix.protocol.sbe4.MarketDataRequestRejectDecoder;
import com.pelsalix.protocol.sbe4.MassQuoteDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.NewOrderMultilegDecoder;
import com.pelsalix.protocol.sbe4.OrderCancelRejectDecoder;
import com.pelsalix.protocol.sbe4.OrderTimeoutDecoder;
import com.pelsalix.protocol.sbe4.QuoteCancelDecoder;
import com.pelsalix.protocol.sbe4.QuoteDecoder;
import com.pelsalix.protocol.sbe4.QuoteRequestDecoder;
import com.pelsalix.protocol.sbe4.QuoteResponseDecoder;
import com.pelsalix.protocol.sbe4.RejectDecoder;
import com.pelsalix.protocol.sbe4.ReplayedMessageDecoder;
import com.pelsalix.protocol.sbe4.SecurityStatusDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserRequestType;

import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionStateContext implements StateContext, EventHandler, MessageHandler {

	private static final Logger LOG = LoggerFactory.getLogger(SessionStateContext.class);

	/**
	 * Receives the lifecycle notifications (logon, logoff, venue logon and logoff, replay and
	 * logout requests) and every application message once its sequence number has been advanced.
	 */
	private final CallbackHandler clientMessageHandler;
	/**
	 * Holds the next expected inbound sequence number. Within this class it changes only through
	 * compareAndSet in the two assert methods, which every application handler below calls.
	 */
	private final NextExpectedMessageSequenceNumberStore inputSequenceStore;
	/**
	 * Only read here, through getNextOutgoingSequenceNumber; this class never advances it.
	 */
	private final NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore;
	private final Clock clock;
	/**
	 * Handed to the logged-on-to-gateway, logged-on-to-venue and disconnecting-from-gateway states
	 * only; the other states are built without it.
	 */
	private final int heartbeatIntervalSeconds;

	/**
	 * Null until init runs. Every delegating method dereferences it, so any event, or toString,
	 * before init ends in a NullPointerException.
	 */
	private State currentState;
	/**
	 * Set by init; connecting, closing, reading, writing and every outgoing message go through it.
	 */
	private InternalSession session;

	public SessionStateContext(CallbackHandler clientMessageHandler,
	                           NextExpectedMessageSequenceNumberStore inputSequenceStore,
	                           NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore,
	                           Clock clock, int heartbeatIntervalSeconds) {
		this.clientMessageHandler = clientMessageHandler;
		this.inputSequenceStore = inputSequenceStore;
		this.nextOutgoingMessageSequenceNumberStore = nextOutgoingMessageSequenceNumberStore;
		this.clock = clock;
		this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
	}

	/**
	 * Must run once before any event arrives. The first state is installed directly rather than
	 * through moveToState, so that transition is not logged and the state gets no onEnter call.
	 */
	public void init(InternalSession internalSession) {
		session = internalSession;
		currentState = new OfflineWaitingState(this);
	}

	@Override
	public void onClientRequestedLogon() {
		currentState.onClientRequestedLogon();
	}

	@Override
	public void onClientRequestedLogout() {
		currentState.onClientRequestedLogout();
	}

	@Override
	public void onClientRequestedDisconnection() {
		currentState.onClientRequestedDisconnection();
	}

	@Override
	public void connect() {
		this.session.connect();
	}

	@Override
	public boolean isReplaySession() {
		return session.isReplaySession();
	}

	@Override
	public void disconnect() {
		this.session.closeConnection();
	}

	@Override
	public void onConnection() {
		currentState.onConnection();
	}

	@Override
	public void onDisconnection() {
		currentState.onDisconnection();
	}

	@Override
	public void moveToEndOfSessionSyncState() {
		moveToState(new EndOfSessionSyncState(this));
	}

	@Override
	public void moveToServerToClientSyncState(long serverNextExpectedMsgSeqNum, long serverLogonResponseMsgSeqNum, boolean requiresClientToServerSynchronization) {
		moveToState(new ServerToClientSyncState(this, serverNextExpectedMsgSeqNum, serverLogonResponseMsgSeqNum, requiresClientToServerSynchronization));
	}

	@Override
	public void moveToClientToServerSyncState(long serverNextExpectedMsgSeqNum) {
		moveToState(new ClientToServerSyncState(this, serverNextExpectedMsgSeqNum));
	}

	@Override
	public long getNextExpectedMsgSeqNum() {
		return inputSequenceStore.getNextExpected();
	}

	@Override
	public void moveToLoggingOnState() {
		moveToState(new LoggingOnState(this));
	}

	/**
	 * The check is left entirely to the store's compareAndSet; nothing in this class compares
	 * expected with the current value, so what happens on a mismatch depends on the store.
	 */
	@Override
	public void assertAndSetNextExpectedSequenceNumber(long expected, long newValue) throws IllegalStateException {
		inputSequenceStore.compareAndSet(expected, newValue);
	}

	@Override
	public void assertAndAddOneToNextExpectedSequenceNumber(long expected) throws IllegalStateException {
		// Used for each application message: with msgSeqNum 41 it asks the store to move from 41
		// to 42, so 42 becomes the next expected number when the store accepts it.
		inputSequenceStore.compareAndSet(expected, expected + 1);
	}

	@Override
	public long getNextOutgoingSequenceNumber() {
		return nextOutgoingMessageSequenceNumberStore.getNextMsgSequenceNumber();
	}

	@Override
	public void moveToOfflineConnectingState() {
		moveToState(new OfflineConnectingState(this));
	}

	@Override
	public void moveToOfflineWaitingState() {
		moveToState(new OfflineWaitingState(this));
	}

	/**
	 * Every move builds a fresh State object, so nothing kept in the previous state object carries
	 * over; sequence numbers survive because they live in the stores, not in the states.
	 */
	@Override
	public void moveToLoggedOnToGatewayState() {
		moveToState(new LoggedOnToGatewayState(this, heartbeatIntervalSeconds));
	}

	@Override
	public void moveToLoggedOnToVenueState() {
		moveToState(new LoggedOnToVenueState(this, heartbeatIntervalSeconds));
	}

	@Override
	public void moveToDisconnectingFromGatewayState() {
		moveToState(new DisconnectingFromGatewayState(this, heartbeatIntervalSeconds));
	}

	@Override
	public void moveToDisconnectingFromVenueState() {
		moveToState(new DisconnectingFromVenueState(this));
	}

	private void moveToState(State newState){
		// The N/A branch covers a transition made before any state exists, when init has not yet
		// run.
		LOG.info(String.format("Transitioning to new state. [%s -> %s]", currentState == null ? "N/A" : currentState.getStateName(), newState.getStateName()));
		// currentState is replaced before onEnter runs, so if onEnter itself calls a moveTo
		// method, the nested transition takes effect and nothing in this frame overwrites it
		// afterwards.
		this.currentState = newState;
		this.currentState.onEnter();
	}

	@Override
	public String toString() {
		// Shows the current state's own text, so logging the context reports where the machine
		// stands.
		return currentState.toString();
	}

	@Override
	public long getCurrentTimeMs() {
		// Time comes from the injected Clock rather than directly from the system, so states that
		// ask for it follow whichever clock was supplied.
		return clock.millis();
	}

	@Override
	public void sendHeartbeatMessage() {
		// A plain heartbeat, sent with no test request id, unlike the response below.
		session.sendHeartbeatMessage(null);
	}

	@Override
	public void sendTestRequestMessage(String testReqID) {
		session.sendTestRequestMessage(testReqID);
	}

	@Override
	public void sendTestRequestResponseMessage(String testReqID) {
		// A received test request is answered with a heartbeat that carries the same id back.
		session.sendHeartbeatMessage(testReqID);
	}

	@Override
	public void notifyClientPelsaLixLogOn() {
		clientMessageHandler.onPelsaLixLogOn();
	}

	@Override
	public void notifyClientPelsaLixLogOff() {
		clientMessageHandler.onPelsaLixLogOff();
	}

	@Override
	public void notifyClientVenueLogon() {
		clientMessageHandler.onVenueLogon();
	}

	@Override
	public void notifyClientVenueLogoff() {
		clientMessageHandler.onVenueLogoff();
	}

	@Override
	public void notifyClientReplayRequest(long initialSeqNum, long targetSeqNum) {
		clientMessageHandler.onReplayRequest(initialSeqNum, targetSeqNum);
	}

	@Override
	public void notifyClientLogoffRequest() {
		clientMessageHandler.onLogoutRequest();
	}

	@Override
	public void sendLogonMessage() {
		session.sendLogonMessage(null);
	}

	@Override
	public void sendUserRequestMessage(UserRequestType userRequestType, String reason) {
		session.sendUserRequestMessage(userRequestType, reason);
	}

	@Override
	public void sendLogoutMessage(String reason) {
		session.sendLogoutMessage(reason);
	}

	@Override
	public void sendLogoutResponseMessage() {
		session.sendLogoutResponseMessage(null);
	}

	@Override
	public long getLastSentTimestamp() {
		return session.getLastSentMessageTimestampMs();
	}

	@Override
	public long getLastReceivedTimestamp() {
		return session.getLastReceivedMessageTimestampMs();
	}

	@Override
	public void onTimer(long currentTimeMillis) {
		currentState.onTimer(currentTimeMillis);
	}

	@Override
	public void onReadable() {
		try {
			// The session decodes with this object as the MessageHandler, so decoded messages are
			// dispatched back to the on* methods below during this call.
			session.read(this);
		} catch (MFDisconnectedException mfdExc) {
			// A disconnection raised while reading is turned into the same onDisconnection path
			// used for EventHandler callbacks, so the current state handles both the same way; any
			// other exception propagates to the caller.
			onDisconnection();
		}
	}

	@Override
	public void onWritable() {
		// Flushes whatever the session queued earlier, once the connection reports it can take
		// more.
		session.writePending();
	}

	@Override
	public void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder logonResponse) {
		// Session-level messages like this one reach only the state, with the bare msgSeqNum; the
		// expected sequence is not advanced here, and the state has the assert methods of
		// StateContext if it needs to.
		currentState.onLogonResponse(messageHeader.msgSeqNum(), logonResponse);
	}

	@Override
	public void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder logout) {
		// The state reacts to the logout first, including any transition it makes, and only then
		// is the client told, from the start of the text that the state may have read.
		currentState.onLogout(messageHeader.msgSeqNum(), logout);
		clientMessageHandler.onLogout(messageHeader, logout.sbeRewind());
	}

	@Override
	public void onLogoutResponse(MessageHeaderDecoder messageHeader, LogoutResponseDecoder logoutResponse) {
		currentState.onLogoutResponse(messageHeader.msgSeqNum(), logoutResponse);
	}

	@Override
	public void onSequenceResetGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder sequenceResetGapFill) {
		currentState.onSequenceResetGapFill(messageHeader.msgSeqNum(), sequenceResetGapFill);
	}

	@Override
	public void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder heartbeat) {
		// Heartbeats and test requests go only to the state; the client is not told about them.
		currentState.onHeartbeat(messageHeader.msgSeqNum(), heartbeat);
	}

	@Override
	public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder testRequest) {
		currentState.onTestRequest(messageHeader.msgSeqNum(), testRequest);
	}

	@Override
	public void onUserNotification(MessageHeaderDecoder messageHeader, UserNotificationDecoder userNotification) {
		// User notifications reach both, the state first and then the client, with the same
		// decoder and without any change to the expected sequence here.
		currentState.onUserNotification(messageHeader.msgSeqNum(), userNotification);
		clientMessageHandler.onUserNotification(messageHeader, userNotification);
	}

	@Override
	public void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder massQuote) {
		// Application messages advance first and forward second. The advance is declared to throw
		// IllegalStateException; if it does, the client never sees the message.
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onMassQuote(messageHeader, massQuote);
	}

	@Override
	public void onErrorReport(MessageHeaderDecoder messageHeader, ErrorReportDecoder errorReport) {
		// Here the state also sees the report, after the advance, so for msgSeqNum 41 the store
		// already holds 42 when the state runs, and the client is called last.
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		currentState.onErrorReport(messageHeader.msgSeqNum(), errorReport);
		clientMessageHandler.onErrorReport(messageHeader, errorReport);
	}

	@Override
	public void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder quoteResponse) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onQuoteResponse(messageHeader, quoteResponse);
	}

	@Override
	public void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder orderCancelReject) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onOrderCancelReject(messageHeader, orderCancelReject);
	}

	@Override
	public void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder orderTimeout) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onOrderTimeout(messageHeader, orderTimeout);
	}

	@Override
	public void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder executionReport) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onExecutionReport(messageHeader, executionReport);
	}

	@Override
	public void onExecutionAck(MessageHeaderDecoder messageHeader, ExecutionAckDecoder executionAck) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onExecutionAck(messageHeader, executionAck);
	}

	@Override
	public void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder quote) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onQuote(messageHeader, quote);
	}

	@Override
	public void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder securityStatus) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onSecurityStatus(messageHeader, securityStatus);
	}

	@Override
	public void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder marketDataRequestReject) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onMarketDataRequestReject(messageHeader, marketDataRequestReject);
	}

	@Override
	public void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder marketDataIncrementalRefresh) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onMarketDataIncrementalRefresh(messageHeader, marketDataIncrementalRefresh);
	}

	@Override
	public void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder quoteRequest) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onQuoteRequest(messageHeader, quoteRequest);
	}

	@Override
	public void onNewOrderMultileg(MessageHeaderDecoder messageHeader, NewOrderMultilegDecoder newOrderMultileg) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onNewOrderMultileg(messageHeader, newOrderMultileg);
	}

	@Override
	public void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder quoteCancel) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onQuoteCancel(messageHeader, quoteCancel);
	}

	@Override
	public void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder endMarker) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onEndMarker(messageHeader, endMarker);
	}

	@Override
	public void onReject(MessageHeaderDecoder messageHeader, RejectDecoder reject) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onReject(messageHeader, reject);
	}

	@Override
	public void onBusinessMessageReject(MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder businessMessageReject) {
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		// Same order as error reports: the sequence is already advanced when the state is called,
		// and the client is told last, from the start of the fields that the state may have read.
		currentState.onBusinessMessageReject(messageHeader.msgSeqNum(), businessMessageReject);
		clientMessageHandler.onBusinessMessageReject(messageHeader, businessMessageReject.sbeRewind());
	}

	@Override
	public void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder replayedMessage) {
		// Replayed messages take the same advance-then-forward path as live ones, so they too must
		// fit the expected sequence.
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onReplayedMessage(messageHeader, replayedMessage);
	}

	@Override
	public void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder applicationMessageReport) {
		// As with every handler from onMassQuote down except the error report and business reject
		// ones, only the sequence store and the client are involved; the state is not called.
		assertAndAddOneToNextExpectedSequenceNumber(messageHeader.msgSeqNum());
		clientMessageHandler.onApplicationMessageReport(messageHeader, applicationMessageReport);
	}

}
