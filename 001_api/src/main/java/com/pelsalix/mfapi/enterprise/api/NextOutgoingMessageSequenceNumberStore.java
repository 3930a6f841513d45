package com.pelsalix.mfapi.enterprise.api;

/**
 * Allows the library to manage the outgoing sequence number state of the session.
 */
public interface NextOutgoingMessageSequenceNumberStore {

    /**
     * Set the next outgoing message sequence number
     *
     * @param nextOutgoingMessageSequenceNumber The sequence number being set
     */
    void set(long nextOutgoingMessageSequenceNumber);

    /**
     * Increments the message sequence number, setting the new value in the store.
     *
     * @return the current msg sequence number before the increment
     */
    long getAndIncrementNextMsgSequenceNumber();

    /**
     * Provides the current value of the message sequence number without incrementing it.
     *
     * @return the current msg sequence number
     */
    long getNextMsgSequenceNumber();


}
