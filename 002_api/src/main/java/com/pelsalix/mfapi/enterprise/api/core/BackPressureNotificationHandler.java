package com.pelsalix.mfapi.enterprise.api.core;

/**
 * Captures when backpressure between the client and server
 * is enabled and disabled.
 */
public interface BackPressureNotificationHandler {
    /**
     * Invoked once at the begin of backpressure.
     */
    void onBackPressureStart();

    /**
     * Invoked once at the end of backpressure.
     */
    void onBackPressureEnd();
}
