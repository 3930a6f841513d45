package com.pelsalix.mfapi.enterprise.api.protocol;

import com.pelsalix.mfapi.enterprise.api.core.BackPressureNotificationHandler;

/**
 * For use where the start and end of back-pressure need no reaction; both callbacks do nothing.
 */
public class NoopBackPressureNotificationHandler implements BackPressureNotificationHandler {

    @Override
    public void onBackPressureStart() {
        //this callback handler intentionally does nothing
    }

    @Override
    public void onBackPressureEnd() {
        //this callback handler intentionally does nothing
    }
}
