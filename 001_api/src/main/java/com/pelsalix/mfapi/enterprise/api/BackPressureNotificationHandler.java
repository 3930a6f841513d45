package com.pelsalix.mfapi.enterprise.api;

/**
 * Allows clients to react to send back pressure caused by a slow connection (back pressure caused
 * by application code exceeding buffer size is not signalled via this interface).
 */
public interface BackPressureNotificationHandler {
    /**
     * Called when a send leaves bytes unwritten and none were pending before.
     */
    void onBackPressureStart();

    /**
     * Called once a later write drains all pending bytes.
     */
    void onBackPressureEnd();
}
