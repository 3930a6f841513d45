package com.pelsalix.mfapi.enterprise.api;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.GatewayStandIn;

/**
 * The gateway stand-in that all tests of this JVM share, on a free loopback port, so that no
 * builder session is left reconnecting to a closed one.
 */
public final class TestGateway {
    /** The builder API's engine thread does the work: nothing to pump. */
    public static final Runnable ENGINE = () -> { };
    private static GatewayStandIn standIn;

    private TestGateway() {
    }

    public static synchronized int port() {
        try {
            if (standIn == null) {
                standIn = new GatewayStandIn(0);
            }
            return standIn.port();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
