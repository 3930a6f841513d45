package example;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.LongBinaryOperator;

import org.agrona.sbe.MessageDecoderFlyweight;

/**
 * Callback handler for either entry point that prints each callback it receives, with the message
 * it carries, and keeps them in order so that a caller can wait for one.
 */
public final class CallbackRecorder {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final LongBinaryOperator replayRequest;

    /**
     * @param replayRequest answers onReplayRequest(first missing, next outgoing); for the protocol
     *                      API it returns the next sequence number still to replay
     */
    public CallbackRecorder(final LongBinaryOperator replayRequest) {
        this.replayRequest = replayRequest;
    }

    /** A handler of the given callback interface that records every call made to it. */
    public <T> T handler(final Class<T> callbackType) {
        return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType},
                (proxy, method, args) -> {
                    final String event = method.getName() + (args == null ? ""
                            : args.length == 2 && args[1] instanceof MessageDecoderFlyweight ? " " + args[1]
                            : " " + Arrays.toString(args));
                    System.out.println("callback: " + event);
                    events.add(event);
                    if (method.getName().equals("onReplayRequest")) {
                        final long next = replayRequest.applyAsLong((Long) args[0], (Long) args[1]);
                        return method.getReturnType() == long.class ? next : null;
                    }
                    return null;
                }));
    }

    /**
     * Runs pump whenever no callback is waiting, until a callback whose text starts with prefix
     * arrives, and returns that text; earlier callbacks are passed over.
     */
    public String await(final String prefix, final Runnable pump) throws InterruptedException {
        final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < deadline) {
            final String event = events.poll(5, TimeUnit.MILLISECONDS);
            if (event == null) {
                pump.run();
            } else if (event.startsWith(prefix)) {
                return event;
            }
        }
        throw new IllegalStateException("No " + prefix + " callback");
    }
}
