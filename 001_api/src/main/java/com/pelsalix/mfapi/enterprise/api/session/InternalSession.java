package com.pelsalix.mfapi.enterprise.api.session;

import com.pelsalix.mfapi.enterprise.api.Session;
import com.pelsalix.mfapi.enterprise.api.connection.MFDisconnectedException;
import com.pelsalix.mfapi.enterprise.api.sbe.MessageHandler;

/**
 * Interface to be used within the API itself.
 */
public interface InternalSession extends Session{

  /**
   * @return timestamp since epoch of last time message was received
   */
  long getLastReceivedMessageTimestampMs();

  /**
   * @return timestamp since epoch of last time a message was sent
   */
  long getLastSentMessageTimestampMs();

  /**
   * Sends Heartbeat to the server
   */
  void sendHeartbeatMessage(String testReqID);

  /**
   * Sends Test Request to the server
   */
  void sendTestRequestMessage(String testReqID);

  /**
   * Sends Logout Request to the server
   */
  void sendLogoutMessage(String reason);

  /**
   * In MFSession the text is placed as userText inside the logon's JSON details.
   */
  void sendLogonMessage(String text);

  void connect();

  /**
   * Closes the connection at once, on the calling thread.
   */
  void closeConnection();

  /**
   * Reads from the connection, then dispatches decoded messages to the handler; a disconnect
   * surfaces as MFDisconnectedException.
   */
  void read(MessageHandler messageHandler) throws MFDisconnectedException;

  /**
   * Asks the connection to write bytes still pending from earlier sends.
   */
  void writePending();

  /**
   * @return true if this is a REPLAY session
   */
  boolean isReplaySession();
}
