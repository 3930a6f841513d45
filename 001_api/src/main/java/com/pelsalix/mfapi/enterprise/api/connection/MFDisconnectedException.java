/*
 * Checked exception thrown by read when the peer ends the stream.
 */
package com.pelsalix.mfapi.enterprise.api.connection;

public class MFDisconnectedException extends Exception {
    public MFDisconnectedException(final String message) {
        super(message);
    }
}
