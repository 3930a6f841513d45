package example;

/**
 * Sequence number stores kept in memory, as a caller of either entry point supplies them. Each
 * class serves the builder API's and the protocol API's interface alike.
 */
public final class InMemorySequenceStores {
    private InMemorySequenceStores() {
    }

    /** Next outgoing message sequence number; starts at 1. */
    public static final class Outgoing implements com.pelsalix.mfapi.enterprise.api.NextOutgoingMessageSequenceNumberStore,
            com.pelsalix.mfapi.enterprise.api.protocol.NextOutgoingMessageSequenceNumberStore {
        private long next = 1;

        @Override
        public synchronized void set(final long sequenceNumber) {
            next = sequenceNumber;
        }

        @Override
        public synchronized long getAndIncrementNextMsgSequenceNumber() {
            return next++;
        }

        @Override
        public synchronized long getNextMsgSequenceNumber() {
            return next;
        }
    }

    /** Next expected message sequence number; starts at 1. */
    public static final class Expected implements com.pelsalix.mfapi.enterprise.api.NextExpectedMessageSequenceNumberStore,
            com.pelsalix.mfapi.enterprise.api.protocol.NextExpectedMessageSequenceNumberStore {
        private long next = 1;

        @Override
        public synchronized void set(final long sequenceNumber) {
            next = sequenceNumber;
        }

        @Override
        public synchronized void compareAndSet(final long expected, final long newValue) {
            if (next != expected) {
                throw new IllegalStateException(
                        String.format("Unexpected sequence number. [expected: %d, received: %d]", next, expected));
            }
            next = newValue;
        }

        @Override
        public void compareAndIncrement(final long expected) {
            compareAndSet(expected, expected + 1);
        }

        @Override
        public synchronized long getNextExpected() {
            return next;
        }
    }
}
