package com.pelsalix.mfapi.enterprise.api;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What is written to System.err, where the tests' logger writes, while an action runs.
 */
public final class StandardError {
    private StandardError() {
    }

    public static String during(final Runnable action) {
        final PrintStream original = System.err;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        System.setErr(new PrintStream(written, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return written.toString();
    }
}
