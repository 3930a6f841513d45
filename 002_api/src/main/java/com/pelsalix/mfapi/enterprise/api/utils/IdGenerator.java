/*
 * Builds an identifier by appending the current epoch-millisecond time to the prefix.
 */
package com.pelsalix.mfapi.enterprise.api.utils;

public final class IdGenerator {

    private IdGenerator() {
    }

    public static String generateWithPrefix(final String prefix) {
        return prefix + System.currentTimeMillis();
    }
}
