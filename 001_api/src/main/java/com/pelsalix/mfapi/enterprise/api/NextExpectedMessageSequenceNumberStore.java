package com.pelsalix.mfapi.enterprise.api;

/**
 * Allows the library to manage the incoming sequence number state of the session.
 */
public interface NextExpectedMessageSequenceNumberStore {
    /**
     * Set the next expected message sequence number
     *
     * @param nextExpectedMessageSequenceNumber The sequence number being set
     */
    void set(long nextExpectedMessageSequenceNumber);

    /**
     * Sets the next expected message sequence number, throwing an {@link IllegalStateException}
     * if the stored value does not match the current expected message sequence number.
     *
     * @param currentExpectedMessageSequenceNumber the value the store is expected to hold
     * @param nextExpectedMessageSequenceNumber    the value to set
     * @throws IllegalStateException if the stored value does not match
     */
    void compareAndSet(long currentExpectedMessageSequenceNumber, long nextExpectedMessageSequenceNumber) throws IllegalStateException;

    /**
     * Increments the message sequence number but throws an {@link IllegalStateException}
     * if the expected message sequence number has been changed externally.
     *
     * @param currentExpectedMessageSequenceNumber the value the store is expected to hold
     * @throws IllegalStateException if trying to increment to an unexpected sequence number
     */
    void compareAndIncrement(long currentExpectedMessageSequenceNumber) throws IllegalStateException;

    /**
     * Returns the stored value that compareAndSet and compareAndIncrement check their first
     * argument against. A mismatch there throws IllegalStateException.
     */
    long getNextExpected();
}
