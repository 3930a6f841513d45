/*
 * Logs the user off the venue while keeping the gateway session. On entry it sends a LogOffUser
 * request, then waits for the server's answer. A LoggedOff user notification tells the client and
 * moves on to disconnecting from the gateway. Any business message reject returns to the venue
 * logged-on state, and a lost connection goes to offline waiting.
 */
package com.pelsalix.mfapi.enterprise.api.state;

import com.pelsalix.protocol.sbe4.BusinessMessageRejectDecoder;
import com.pelsalix.protocol.sbe4.UserNotificationDecoder;
import com.pelsalix.protocol.sbe4.UserRequestType;
import com.pelsalix.protocol.sbe4.UserStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisconnectingFromVenueState extends AbstractState {
   private static final Logger LOG = LoggerFactory.getLogger(DisconnectingFromVenueState.class);
   private static final String NAME = "DisconnectingFromVenueState";

   protected DisconnectingFromVenueState(StateContext context) {
      super(context, NAME);
   }

   @Override
   public void onEnter() {
      context.sendUserRequestMessage(UserRequestType.LogOffUser, "Requested Disconnection from Venue");
   }

   @Override
   public void onUserNotification(long msgSeqNum, UserNotificationDecoder userNotification) {
      context.assertAndAddOneToNextExpectedSequenceNumber(msgSeqNum);
      // Any other user status leaves the session in this state, still waiting for a LoggedOff
      // notification.
      if (userNotification.userStatus() == UserStatus.LoggedOff) {
         context.notifyClientVenueLogoff();
         context.moveToDisconnectingFromGatewayState();
      } else {
         LOG.info("Unexpected response from server to our log off request. Staying connected. [response={}]", userNotification);
      }
   }

   @Override
   public void onDisconnection() {
      context.moveToOfflineWaitingState();
   }

   @Override
   public void onBusinessMessageReject(long msgSeqNum, BusinessMessageRejectDecoder message) {
      // Only a reject whose referenced type is "BE" is logged, but every reject returns to the
      // venue logged-on state; this handler does not advance the incoming sequence number.
      if (message.refMsgType().equals("BE")) {
         LOG.info("Received a BusinessMessageReject in response to the UserRequest#LoggedOff message. " +
               "There are likely open orders. Staying connected to venue. {}", message);
      }
      context.moveToLoggedOnToVenueState();
   }
}
