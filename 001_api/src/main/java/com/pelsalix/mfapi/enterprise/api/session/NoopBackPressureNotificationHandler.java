/*
 * Answers both back-pressure callbacks with empty methods, for use where no reaction to back
 * pressure starting or ending is wanted.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import com.pelsalix.mfapi.enterprise.api.BackPressureNotificationHandler;

/**
 * A BackPressureNotificationHandler that does nothing
 */
public class NoopBackPressureNotificationHandler implements BackPressureNotificationHandler {
  @Override
  public void onBackPressureStart() {
    /* no-op */
  }

  @Override
  public void onBackPressureEnd() {
    /* no-op */
  }

}
