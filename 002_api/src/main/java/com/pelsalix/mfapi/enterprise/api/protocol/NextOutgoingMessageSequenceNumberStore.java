package com.pelsalix.mfapi.enterprise.api.protocol;

public interface NextOutgoingMessageSequenceNumberStore {
    void set(long sequenceNumber);

    /**
     * Returns the next outgoing sequence number and advances the counter.
     */
    long getAndIncrementNextMsgSequenceNumber();

    /**
     * Reads the next number without advancing it, unlike getAndIncrementNextMsgSequenceNumber.
     */
    long getNextMsgSequenceNumber();
}
