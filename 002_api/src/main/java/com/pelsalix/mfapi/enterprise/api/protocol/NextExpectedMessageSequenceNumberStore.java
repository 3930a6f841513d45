/*
 * Holds one long read by getNextExpected. Set overwrites it, while the compare-based updates take
 * an expected value and declare IllegalStateException.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

public interface NextExpectedMessageSequenceNumberStore {

    void set(long sequenceNumber);

    void compareAndSet(long expectedSequenceNumber, long newSequenceNumber) throws IllegalStateException;

    void compareAndIncrement(long expectedSequenceNumber) throws IllegalStateException;

    long getNextExpected();
}
