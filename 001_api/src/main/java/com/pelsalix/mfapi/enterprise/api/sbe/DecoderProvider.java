/*
 * Its dispatch call feeds messages to the given MessageHandler's callbacks.
 */
package com.pelsalix.mfapi.enterprise.api.sbe;

public interface DecoderProvider {
    void dispatch(MessageHandler messageHandler);
}
