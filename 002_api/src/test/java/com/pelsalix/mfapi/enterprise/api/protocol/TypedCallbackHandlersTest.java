/*
 * Checks, for each typed callback handler interface, which receivable messages its default methods
 * reject and which it leaves abstract for the implementation. A dynamic proxy runs any default
 * method through its own body and records the name of each abstract method reached. Every message
 * callback of MessageHandler named in MESSAGES is then called with a fresh header and body. A
 * rejection shows up as an IllegalStateException, and the recorded names and the rejection count
 * must both match what the handler expects.
 */
package com.pelsalix.mfapi.enterprise.api.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.pelsalix.mfapi.enterprise.api.MessageHandler;
import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class TypedCallbackHandlersTest {
    /** The messages a session may receive beside the session-level ones. */
    private static final Set<String> MESSAGES = Set.of("onUserNotification", "onErrorReport", "onReject",
            "onBusinessMessageReject", "onMassQuote", "onQuoteResponse", "onOrderCancelReject", "onOrderTimeout",
            "onExecutionReport", "onExecutionAck", "onQuote", "onSecurityStatus", "onMarketDataRequestReject",
            "onMarketDataIncrementalRefresh", "onQuoteRequest", "onNewOrderMultileg", "onQuoteCancel", "onEndMarker",
            "onReplayedMessage", "onApplicationMessageReport");
    /**
     * These notices are expected by every handler except the replay-service one, on top of the
     * handler's own messages.
     */
    private static final String[] SESSION_NOTICES =
            {"onUserNotification", "onErrorReport", "onReject", "onBusinessMessageReject"};

    @Test
    void eachTypedHandlerRejectsTheMessagesItDoesNotExpectAndLeavesTheOthersToTheImplementation() throws Exception {
        assertExpects(OrdersCallbackHandler.class, "onExecutionReport", "onOrderCancelReject");
        assertExpects(PricingCallbackHandler.class,
                "onSecurityStatus", "onMarketDataRequestReject", "onMarketDataIncrementalRefresh", "onEndMarker");
        assertExpects(QuotePricingCallbackHandler.class, "onQuote", "onQuoteResponse", "onQuoteCancel", "onEndMarker");
        assertExpects(MakerCallbackHandler.class,
                "onQuoteResponse", "onOrderTimeout", "onExecutionAck", "onQuoteRequest", "onNewOrderMultileg");
        assertExpects(ESPMakerOrdersCallbackHandler.class, "onExecutionAck", "onNewOrderMultileg");
        assertExpects(ESPMakerPricingCallbackHandler.class, "onQuoteResponse", "onQuoteRequest");
        assertExpects(ReplayServiceCallbackHandler.class, "onReplayedMessage", "onApplicationMessageReport");
    }

    /** Expected messages reach the implementation; every other one is thrown out as unexpected. */
    private static void assertExpects(final Class<? extends CallbackHandler> type, final String... expected)
            throws Exception {
        final List<String> implemented = new ArrayList<>();
        final InvocationHandler implementation = (proxy, method, args) -> {
            // Default bodies run as written, so a rejecting default throws; reaching an abstract
            // method only records its name.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            implemented.add(method.getName());
            return null;
        };
        final Object handler = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, implementation);
        int rejected = 0;
        for (final Method method : MessageHandler.class.getMethods()) {
            if (MESSAGES.contains(method.getName())) {
                // The second parameter is the message's decoder type, built through its
                // no-argument constructor and never wrapped over a buffer.
                final Object body = method.getParameterTypes()[1].getDeclaredConstructor().newInstance();
                try {
                    method.invoke(handler, new MessageHeaderDecoder(), body);
                } catch (final InvocationTargetException unexpected) {
                    // Reflection wraps whatever the handler threw, so its cause is what must be an
                    // IllegalStateException.
                    assertInstanceOf(IllegalStateException.class, unexpected.getCause());
                    rejected++;
                }
            }
        }
        final Set<String> expectedSet = new TreeSet<>(List.of(expected));
        // The replay-service handler is the only one whose expected set leaves out the session
        // notices, so for it they count as rejections.
        if (type != ReplayServiceCallbackHandler.class) {
            expectedSet.addAll(List.of(SESSION_NOTICES));
        }
        assertEquals(expectedSet, new TreeSet<>(implemented), type.getSimpleName());
        // Every message not expected must have been rejected. For OrdersCallbackHandler, 20
        // messages minus its 2 plus the 4 notices leaves 14 rejections.
        assertEquals(MESSAGES.size() - expectedSet.size(), rejected, type.getSimpleName());
    }
}
