/*
 * Defines the default behaviour that every session state inherits, holding the shared state
 * context and the state's name. Connection loss moves to the offline connecting state, and a
 * client disconnection request disconnects and then waits offline. Six inbound message handlers
 * (test request, logon response, logout response, heartbeat, user notification and gap fill) throw
 * by default, so a subclass must override any of them it expects. Logout, business reject, error
 * report, timer and client logon/logout requests are ignored unless overridden.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.mfapi.enterprise.api.MFRuntimeException;
import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.ErrorReportDecoder;
import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogonResponseDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;
import com.pelsalix.protocol.sbe4.LogoutResponseDecoder;
import com.pelsalix.protocol.sbe4.SequenceResetGapFillDecoder;
import com.pelsalix.protocol.sbe4.TestRequestDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;

import org.agrona.sbe.MessageDecoderFlyweight;

/**
 * Superclass implementing common capabilities of all state objects.
 */
abstract class AbstractState implements State {
   /**
    * Added by subclasses to a heartbeat interval to get their wait limits, for example 30 s
    * becomes 31000 ms.
    */
   protected static final long MAX_TRANSMISSION_DELAY_MS = 1000L;
   protected final StateContext context;
   protected final String stateName;

   AbstractState(StateContext context, String stateName) {
      this.context = context;
      this.stateName = stateName;
   }

   @Override
   public String getStateName() {
      return stateName;
   }

   @Override
   public void onEnter() {
   }

   /**
    * Default reaction to a lost connection is to return to the connecting state, which states that
    * must stay offline override.
    */
   @Override
   public void onDisconnection() {
      context.moveToOfflineConnectingState();
   }

   @Override
   public void onConnection() {
      // Most state do nothing when a connection has
      // completed since we only care about the
      // LoginResponse(s).
   }

   @Override
   public void onClientRequestedLogon() {
   }

   @Override
   public void onClientRequestedLogout() {
   }

   /**
    * The socket is closed first so that the waiting state is entered with no live connection.
    */
   @Override
   public void onClientRequestedDisconnection() {
      context.disconnect();
      context.moveToOfflineWaitingState();
   }

   @Override
   public void onTimer(long currentTimestampMs) {
   }


   // Most states throw MFRuntimeException if one of these methods is called.
   @Override
   public void onLogout(long msgSeqNum, LogoutDecoder message) {
   }

   @Override
   public void onTestRequest(long msgSeqNum, TestRequestDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onLogonResponse(long msgSeqNum, LogonResponseDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onLogoutResponse(long msgSeqNum, LogoutResponseDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onHeartbeat(long msgSeqNum, HeartbeatDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onUserNotification(long msgSeqNum, UserNotificationDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onSequenceResetGapFill(long msgSeqNum, SequenceResetGapFillDecoder message) {
      handleUnexpectedMessage(msgSeqNum, message);
   }

   @Override
   public void onBusinessMessageReject(long msgSeqNum, BusinessMessageRejectDecoder message) {
   }

   @Override
   public void onErrorReport(long msgSeqNum, ErrorReportDecoder message) {
   }

   /**
    * Raises MFRuntimeException naming the state, sequence number and message, so an unhandled
    * message stops processing instead of being silently consumed.
    */
   private void handleUnexpectedMessage(long msgSeqNum, MessageDecoderFlyweight message) {
      throw new MFRuntimeException(String.format("%s unexpected message received msgSeqNum: %d, message: %s. " +
            "Cannot process or ignore.", stateName, msgSeqNum, message));
   }
}
