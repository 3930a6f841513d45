/*
 * Records back-pressure notifications as "start" and "end" in the order they arrive, and
 * implements both handler interfaces, so one recorder serves the builder API and the core API
 * alike.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

import java.util.ArrayList;
import java.util.List;

/** Records back-pressure notifications of either entry point as "start" and "end". */
public class BackPressureRecorder implements com.pelsalix.mfapi.enterprise.api.BackPressureNotificationHandler,
        com.pelsalix.mfapi.enterprise.api.core.BackPressureNotificationHandler {
    public final List<String> events = new ArrayList<>();

    @Override
    public void onBackPressureStart() {
        events.add("start");
    }

    @Override
    public void onBackPressureEnd() {
        events.add("end");
    }
}
