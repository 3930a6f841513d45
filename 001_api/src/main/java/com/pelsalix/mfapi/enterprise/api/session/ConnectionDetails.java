/*
 * Immutable holder of the settings a session needs to log on: credentials, venue, session type,
 * heartbeat interval and whether to reset sequence numbers. MFSession reads them when it builds
 * logon and heartbeat messages, and when it decides whether it is a replay session.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import com.pelsalix.protocol.sbe4.SessionType;

class ConnectionDetails {

  private final String username;
  private final String password;
  private final String venue;
  private final SessionType sessionType;
  /**
   * Passed unchanged into the logon's heartBtInt field.
   */
  private final short heartbeatIntervalSeconds;
  /**
   * Mapped to the protocol's own True or False reset flag in the logon.
   */
  private final boolean resetSeqNum;

  public ConnectionDetails(final String username, final String password, final String venue,
                           final SessionType sessionType, final short heartbeatIntervalSeconds,
                           final boolean resetSeqNum) {
    this.username = username;
    this.password = password;
    this.venue = venue;
    this.sessionType = sessionType;
    this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
    this.resetSeqNum = resetSeqNum;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getVenue() {
    return venue;
  }

  public SessionType getSessionType() {
    return sessionType;
  }

  public short getHeartbeatIntervalSeconds() {
    return heartbeatIntervalSeconds;
  }

  public boolean isResetSeqNum() {
    return resetSeqNum;
  }

}
