package com.pelsalix.mfapi.enterprise.api;

import com.pelsalix.mfapi.enterprise.api.session.SessionBuilderFactory;
import com.pelsalix.protocol.sbe4.SessionType;

/**
 * {@link Session} Builder used to configure the manner in which the session
 * is managed.
 * <p>
 * You need to set session credentials and callback handler to receive messages.
 * {@link NextOutgoingMessageSequenceNumberStore} can optionally be provided to
 * track and synchronise sequence numbers.
 */
public interface SessionBuilder {

    /**
     * Returns a {@link SessionBuilder}
     *
     * @return a {@link SessionBuilder}
     */
    static SessionBuilder createSessionBuilder() {
        // The concrete builder comes from SessionBuilderFactory, so every call returns whatever
        // builder that factory currently supplies.
        return SessionBuilderFactory.get().createSessionBuilder();
    }

    /**
     * Sets the host name and port.
     * This can be set more conveniently using {@link #withVenue(String, SessionType)}.
     *
     * @param hostname server hostname
     * @param port     server port
     * @return this builder
     */
    SessionBuilder withHost(String hostname, int port);

    /**
     * Sets the username and password.
     *
     * @param username          the username
     * @param cleartextPassword the password
     * @return this builder
     */
    SessionBuilder withCredentials(String username, String cleartextPassword);

    /**
     * Set host and port to the default host and port used by the specified venue.
     *
     * @param venueName       The name of the venue.
     * @param sessionType     The type of session.
     * @return this builder
     */
    SessionBuilder withVenue(String venueName, SessionType sessionType);

    /**
     * Sets a {@link NextOutgoingMessageSequenceNumberStore}. This is optional - if sequence number
     * are managed using this API, they can optionally be synchronised to the venue by providing a store
     * via this method.
     *
     * @param nextOutgoingMessageSequenceNumberStore The store used to track next outgoing message sequence number.
     * @return this builder
     */
    SessionBuilder withNextOutgoingMessageSequenceNumberStore(NextOutgoingMessageSequenceNumberStore nextOutgoingMessageSequenceNumberStore);

    /**
     * Sets a {@link NextExpectedMessageSequenceNumberStore}. This is optional - if sequence number
     * are managed using this API, they can optionally be synchronised to the venue by providing a store
     * via this method.
     *
     * @param nextExpectedMessageSequenceNumberStore The store used to track the next expected message sequence number.
     * @return this builder
     */
    SessionBuilder withNextExpectedMessageSequenceNumberStore(NextExpectedMessageSequenceNumberStore nextExpectedMessageSequenceNumberStore);

    /**
     * Sets the generic message callback handler.
     *
     * @param callbackHandler Called for all supported message callbacks.
     * @return this builder
     */
    SessionBuilder withCallbackHandler(CallbackHandler callbackHandler);

    /**
     * Sets the handler notified of send back pressure.
     *
     * @param backPressureNotificationHandler the handler
     * @return this builder
     */
    SessionBuilder withBackPressureNotificationHandler(BackPressureNotificationHandler backPressureNotificationHandler);

    /**
     * Edit the session's default heartbeat interval.
     * After an inactivity period of this much time, a heartbeat is sent in order to keep the connection open.
     *
     * @param heartbeatInterval Heartbeat interval.
     * @return this builder
     */
    SessionBuilder withHeartbeatInterval(final int heartbeatInterval);

    /**
     * Edit the session's default resetSeqNum flag.
     * Set to false only if a continuation of a session is required.
     *
     * @param resetSeqNumOnStartup whether sequence numbers are reset
     * @return this builder
     */
    SessionBuilder withResetSeqNum(final boolean resetSeqNumOnStartup);

    /**
     * Set the default socket send buffer size (in bytes).
     *
     * @param sendBufferSizeHint Size in bytes.
     * @return this builder
     */
    SessionBuilder withTcpSendBufferSizeHint(final int sendBufferSizeHint);

    /**
     * Set the default socket receive buffer size (in bytes).
     *
     * @param receiveBufferSizeHint Size in bytes.
     * @return this builder
     */
    SessionBuilder withTcpReceiveBufferSizeHint(final int receiveBufferSizeHint);

    /**
     * Per the type documentation, credentials and a callback handler need to be set before
     * building. Host, port and the optional stores and handlers come from the earlier calls.
     */
    Session build();
}
