package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.connection.Connection;
import com.pelsalix.mfapi.enterprise.api.core.BackPressureNotificationHandler;
import com.pelsalix.protocol.sbe4.SessionType;

/**
 * Fluent builder: every setter returns a SessionFactory so calls chain, and build() creates the
 * Session from whatever was set before it.
 */
public interface SessionFactory {

  /**
   * Create a SessionFactory for the Protocol MF provides.
   * 
   * @param host the host.
   * @param port the port.
   * @return The protocol session factory.
   */
  static SessionFactory createProtocolSessionFactory(String host, int port) {
    // Only host and port are fixed here; credentials, sequence stores, handlers, buffer hints and
    // the connection are supplied by the chained calls before build().
    return ProtocolSessionFactory.createProtocolSession(host, port);
  }

  SessionFactory withCredentials(final String username, final String password);

  /**
   * There are three overloads named with. This two-argument one sets venue name and session type.
   * The one-argument ones take either sequence store, so a bare null argument needs a cast to pick
   * one.
   */
  SessionFactory with(final String venueName, final SessionType sessionType);

  /**
   * Set the next outgoing message sequence store.
   * 
   * @param store the store.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory with(NextOutgoingMessageSequenceNumberStore store);

  /**
   * Set the next expected sequence number store.
   * 
   * @param store the store.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory with(NextExpectedMessageSequenceNumberStore store);

  /**
   * Set the callback handler.
   * 
   * @param callbackHandler the {@code CallbackHandler} handler.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory withCallbackHandler(CallbackHandler callbackHandler);

  /**
   * Set the backpressure handler.
   * 
   * @param backpressureHandler the {@code BackPressureNotificationHandler} handler.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory setBackPressureNotificationHandler(BackPressureNotificationHandler backpressureHandler);

  /**
   * Sets the heartbeat interval.
   * 
   * @param heartbeatInterval the interval.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory setHeartbeatInterval(int heartbeatInterval);

  /**
   * Sets the reset sequence number.
   * 
   * @param resetSeqNum a boolean true/false.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory setResetSeqNum(boolean resetSeqNum);

  /**
   * Sets the Tcp buffer size suggestion.
   * 
   * @param send the requested size of the send buffer. (0 means ignore& use default).
   * @return the ProtocolSessionFactory.
   */
  SessionFactory setTcpSendBufferSizeHint(int send);

  /**
   * Sets the Tcp buffer size suggestion.
   * 
   * @param receive the requested size of the receive buffer. (0 means ignore & use default).
   * @return the ProtocolSessionFactory.
   */
  SessionFactory setTcpReceiveBufferSizeHint(int receive);

  /**
   * Sets the connection.
   * 
   * @param connection the connection.
   * @return the ProtocolSessionFactory.
   */
  SessionFactory withConnection(Connection connection);

  /**
   * Creates the underlying session object and returns it.
   * 
   * @return the protocol session.
   */
  Session build();
}
