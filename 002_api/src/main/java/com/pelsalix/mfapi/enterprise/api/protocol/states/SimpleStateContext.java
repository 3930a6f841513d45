/*
 * Runs a session protocol state machine that holds one current State and forwards every decoded
 * incoming message and every logon, logout and disconnect request to it. A state asks for a change
 * through the moveTo methods, which build the next state object and swap it in, but its onEnter is
 * deferred until performActions next checks for a pending change. The class also keeps the
 * server's sequence numbers passed to setServerData and compares them with the local sequence
 * stores to decide whether either side must replay messages. init must run before anything else,
 * and the heartbeat generator and dead connection detector should be set before the connected
 * states are built, because those states receive whatever values the fields hold at that moment.
 */
package com.pelsalix.mfapi.enterprise.api.protocol.states;

import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.mfapi.enterprise.api.core.CoreSession;
import com.pelsalix.mfapi.enterprise.api.protocol.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.protocol.DeadConnectionDetector;
import com.pelsalix.mfapi.enterprise.api.protocol.HeartbeatGenerator;
import com.pelsalix.mfapi.enterprise.api.protocol.InternalSession;
import com.pelsalix.mfapi.enterprise.api.protocol.NextExpectedMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.protocol.NextOutgoingMessageSequenceNumberStore;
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

import java.time.Clock;

/**
 * Being a MessageHandler lets it pass itself to coreSession.readNext, so each message read comes
 * back to one of the on methods below and from there to whichever state is current at that moment.
 */
public class SimpleStateContext implements StateContext, MessageHandler {
    private final CallbackHandler clientMessageHandler;
    private final NextExpectedMessageSequenceNumberStore inputSequenceStore;
    private final NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore;
    private final Clock clock;
    private final CoreSession coreSession;
    private final int heartbeatIntervalSeconds;
    private final int maxTransmissionSeconds;
    /**
     * Non-null only while a state change is waiting for onEnter; it serves as that flag, and the
     * old state object is not otherwise used.
     */
    private State previousState;
    private State currentState;
    /**
     * Both server values stay zero until setServerData runs, so the replay checks and the
     * client-to-server sync state see zero if they are used before it.
     */
    private long serversNextExpectedSeqNum;
    private long serversSequenceNumber;
    /**
     * These three are set after construction, by the setters and init, so they are not final.
     */
    private HeartbeatGenerator heartbeatGenerator;
    private DeadConnectionDetector deadConnectionDetector;
    private InternalSession session;

    public SimpleStateContext(
            CallbackHandler clientMessageHandler,
            NextExpectedMessageSequenceNumberStore inputSequenceStore,
            NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore,
            Clock clock,
            CoreSession coreSession,
            int heartbeatIntervalSeconds,
            int maxTransmissionSeconds) {
        
        this.clientMessageHandler = clientMessageHandler;
        this.inputSequenceStore = inputSequenceStore;
        this.nextOutgoingMessageSequenceNumberStore = nextOutgoingMessageSequenceNumberStore;
        this.clock = clock;
        this.coreSession = coreSession;
        this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
        this.maxTransmissionSeconds = maxTransmissionSeconds;
    }
    
    /**
     * Sets ConnectingState directly rather than through moveToState, so previousState stays null
     * and this class never calls ConnectingState.onEnter; until init runs, currentState is null
     * and every forwarding call would throw a NullPointerException.
     */
    public void init(InternalSession internalSession) {
        this.session = internalSession;
        currentState = new ConnectingState(session, coreSession, this, clientMessageHandler);
    }
    
    public void setHeartbeatGenerator(HeartbeatGenerator heartbeatGenerator) {
        this.heartbeatGenerator = heartbeatGenerator;
    }


    public void setDeadConnectionDetector(DeadConnectionDetector deadConnectionDetector) {
        this.deadConnectionDetector = deadConnectionDetector;
    }



    @Override
    public void moveToEndOfSessionSyncState() {
        moveToState(new EndOfSessionSyncState(session, coreSession, this, clock, clientMessageHandler));
    }

    @Override
    public void moveToConnectedToGatewayState(boolean initialConnect) {
        // The detector and generator are read from the fields now, so a later setter call does not
        // reach a state that has already been built.
        moveToState(new ConnectedToPelsaLixGatewayServerState(session, coreSession, this, clientMessageHandler, clock, deadConnectionDetector, heartbeatGenerator, initialConnect));
    }

    @Override
    public void moveToConnectedToVenueState() {
        moveToState(new ConnectedToVenueState(session, coreSession, this, clientMessageHandler, clock, deadConnectionDetector, heartbeatGenerator));
    }

    @Override
    public void moveToServerToClientSyncState() {
        moveToState(new ServerToClientSynchronizationState(session, coreSession, this, clientMessageHandler));
    }
    
    @Override
    public void performActions() {
        currentState.performActions();
        callEnterStateIfNeeded();
        // Handling the message may move to a new state; the second check enters that state before
        // the cycle ends rather than on the next call.
        coreSession.readNext(this);
        callEnterStateIfNeeded();
    }

    @Override
    public void setServerData(long serversSequenceNumber, long serversNextExpectedSeqNum) {
        this.serversSequenceNumber = serversSequenceNumber;
        this.serversNextExpectedSeqNum = serversNextExpectedSeqNum;
    }

    @Override
    public long getServerLogonResponseSequenceNumber() {
        return serversSequenceNumber;
    }

    @Override
    public void moveToClientToServerSynchronizationState() {
        // The server's next expected number is copied into the new state here, so a later
        // setServerData call does not change it.
        moveToState(new ClientToServerSynchronizationState(session, coreSession, this, clientMessageHandler, serversNextExpectedSeqNum));
    }

    /**
     * If several moves happen between checks, only the latest state gets onEnter and the ones in
     * between are never entered; a move made inside onEnter is cleared by the reset right after
     * it, so that state's onEnter is not run by this call.
     */
    private void callEnterStateIfNeeded() {
        if(previousState!=null) {
            currentState.onEnter();
            previousState = null;
        }
    }

    @Override
    public long getNextExpectedMsgSeqNum() {
        return inputSequenceStore.getNextExpected();
    }

    @Override
    public void moveToDisconnectedState() {
        moveToState(new DisconnectedState(session, coreSession, this, clientMessageHandler));
    }

    @Override
    public void moveToLogonState() {
        moveToState(new LoggingOnState(session, coreSession, this, clientMessageHandler));
    }

    /**
     * Both assert methods leave the check to the store's compareAndSet, with expected as the value
     * the caller believes is stored.
     */
    @Override
    public void assertAndSetNextExpectedSequenceNumber(long expected, long newValue) throws IllegalStateException{
        inputSequenceStore.compareAndSet(expected, newValue);
    }

    @Override
    public void assertAndAddOneToNextExpectedSequenceNumber(long expected) throws IllegalStateException{
        // For example, expected 7 asks the store to move from 7 to 8.
        inputSequenceStore.compareAndSet(expected, expected + 1);
    }

    @Override
    public long getNextOutgoingSequenceNumber(){
        return nextOutgoingMessageSequenceNumberStore.getNextMsgSequenceNumber();
    }

    @Override
    public boolean requiresServerToReplayMessages() {
        // If the server reported sequence number 10, the next message expected is 11 and no replay
        // is needed; a next expected value of 8 or of 13 both give true, because any mismatch
        // counts.
        return getNextExpectedMsgSeqNum() != getServerLogonResponseSequenceNumber()+1;
    }

    @Override
    public boolean requiresClientToReplayMessage() {
        // True when the number this client will send next differs from the one the server expects;
        // for example, next outgoing 15 against server-expected 12 gives true.
        return getNextOutgoingSequenceNumber() != serversNextExpectedSeqNum;
    }

    @Override
    public void initiateLogout(String reason) {
        currentState.initiateLogout(reason);
    }

    @Override
    public void initiateLogon() {
        currentState.initiateLogon();
    }

    @Override
    public String getCurrentStateName() {
        // Gives the class name of the current state, for example "LoggingOnState".
        return currentState.getClass().getSimpleName();
    }

    @Override
    public void disconnect() {
        currentState.disconnect();
    }
    
    @Override
    public void moveToLoggingOffState() {
        // The logging-off state is the only state built here that gets the heartbeat interval and
        // the maximum transmission time.
        moveToState(new LoggingOffState(session, coreSession, this, clock, clientMessageHandler, heartbeatIntervalSeconds, maxTransmissionSeconds));
    }

    /**
     * Only records the change; onEnter runs later, from performActions.
     */
    private void moveToState(State newState) {
        previousState = currentState;
        currentState = newState;
    }

    @Override
    public String toString() {
        return currentState.toString();
    }

    /**
     * This and every on method below forward the decoded message unchanged to the state that is
     * current at the time of the call, so after a move the next message reaches the new state.
     */
    @Override
    public void onLogonResponse(MessageHeaderDecoder messageHeader, LogonResponseDecoder logonResponse) {
        currentState.onLogonResponse(messageHeader, logonResponse);
    }

    @Override
    public void onLogout(MessageHeaderDecoder messageHeader, LogoutDecoder logout) {
        currentState.onLogout(messageHeader, logout);
    }

    @Override
    public void onLogoutResponse(MessageHeaderDecoder messageHeader, LogoutResponseDecoder logoutResponse) {
        currentState.onLogoutResponse(messageHeader, logoutResponse);
    }

    @Override
    public void onSequenceGapFill(MessageHeaderDecoder messageHeader, SequenceResetGapFillDecoder sequenceResetGapFill) {
        currentState.onSequenceGapFill(messageHeader, sequenceResetGapFill);
    }

    @Override
    public void onHeartbeat(MessageHeaderDecoder messageHeader, HeartbeatDecoder heartbeat) {
        currentState.onHeartbeat(messageHeader, heartbeat);
    }

    @Override
    public void onTestRequest(MessageHeaderDecoder messageHeader, TestRequestDecoder testRequest) {
        currentState.onTestRequest(messageHeader, testRequest);
    }

    @Override
    public void onUserNotification(MessageHeaderDecoder messageHeader, UserNotificationDecoder userNotification) {
        currentState.onUserNotification(messageHeader, userNotification);
    }

    @Override
    public void onMassQuote(MessageHeaderDecoder messageHeader, MassQuoteDecoder massQuote) {
        currentState.onMassQuote(messageHeader, massQuote);
    }

    @Override
    public void onErrorReport(MessageHeaderDecoder messageHeader, ErrorReportDecoder errorReport) {
        currentState.onErrorReport(messageHeader, errorReport);
    }

    @Override
    public void onQuoteResponse(MessageHeaderDecoder messageHeader, QuoteResponseDecoder quoteResponse) {
        currentState.onQuoteResponse(messageHeader, quoteResponse);
    }

    @Override
    public void onOrderCancelReject(MessageHeaderDecoder messageHeader, OrderCancelRejectDecoder orderCancelReject) {
        currentState.onOrderCancelReject(messageHeader, orderCancelReject);
    }

    @Override
    public void onOrderTimeout(MessageHeaderDecoder messageHeader, OrderTimeoutDecoder orderTimeout) {
        currentState.onOrderTimeout(messageHeader, orderTimeout);
    }

    @Override
    public void onExecutionReport(MessageHeaderDecoder messageHeader, ExecutionReportDecoder executionReport) {
        currentState.onExecutionReport(messageHeader, executionReport);
    }

    @Override
    public void onExecutionAck(MessageHeaderDecoder messageHeader, ExecutionAckDecoder executionAck) {
        currentState.onExecutionAck(messageHeader, executionAck);
    }

    @Override
    public void onQuote(MessageHeaderDecoder messageHeader, QuoteDecoder quote) {
        currentState.onQuote(messageHeader, quote);
    }

    @Override
    public void onSecurityStatus(MessageHeaderDecoder messageHeader, SecurityStatusDecoder securityStatus) {
        currentState.onSecurityStatus(messageHeader, securityStatus);
    }

    @Override
    public void onMarketDataRequestReject(MessageHeaderDecoder messageHeader, MarketDataRequestRejectDecoder marketDataRequestReject) {
        currentState.onMarketDataRequestReject(messageHeader, marketDataRequestReject);
    }

    @Override
    public void onMarketDataIncrementalRefresh(MessageHeaderDecoder messageHeader, MarketDataIncrementalRefreshDecoder marketDataIncrementalRefresh) {
        currentState.onMarketDataIncrementalRefresh(messageHeader, marketDataIncrementalRefresh);
    }

    @Override
    public void onQuoteRequest(MessageHeaderDecoder messageHeader, QuoteRequestDecoder quoteRequest) {
        currentState.onQuoteRequest(messageHeader, quoteRequest);
    }

    @Override
    public void onNewOrderMultileg(MessageHeaderDecoder messageHeader, NewOrderMultilegDecoder newOrderMultileg) {
        currentState.onNewOrderMultileg(messageHeader, newOrderMultileg);
    }

    @Override
    public void onQuoteCancel(MessageHeaderDecoder messageHeader, QuoteCancelDecoder quoteCancel) {
        currentState.onQuoteCancel(messageHeader, quoteCancel);
    }

    @Override
    public void onEndMarker(MessageHeaderDecoder messageHeader, EndMarkerDecoder endMarker) {
        currentState.onEndMarker(messageHeader, endMarker);
    }

    @Override
    public void onReject(MessageHeaderDecoder messageHeader, RejectDecoder reject) {
        currentState.onReject(messageHeader, reject);
    }

    @Override
    public void onBusinessMessageReject(MessageHeaderDecoder messageHeader, BusinessMessageRejectDecoder businessMessageReject) {
        currentState.onBusinessMessageReject(messageHeader, businessMessageReject);
    }

    /**
     * Replayed messages take the same path as live ones, so the current state decides how to
     * handle them.
     */
    @Override
    public void onReplayedMessage(MessageHeaderDecoder messageHeader, ReplayedMessageDecoder replayedMessage) {
        currentState.onReplayedMessage(messageHeader, replayedMessage);
    }

    @Override
    public void onApplicationMessageReport(MessageHeaderDecoder messageHeader, ApplicationMessageReportDecoder applicationMessageReport) {
        currentState.onApplicationMessageReport(messageHeader, applicationMessageReport);
    }

}
