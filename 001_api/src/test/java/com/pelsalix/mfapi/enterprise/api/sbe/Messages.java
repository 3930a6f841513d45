package com.pelsalix.mfapi.enterprise.api.sbe;

import com.pelsalix.protocol.sbe4.MessageHeaderDecoder;
import com.pelsalix.protocol.sbe4.MessageHeaderEncoder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.agrona.MutableDirectBuffer;
import org.agrona.sbe.MessageDecoderFlyweight;

/**
 * Writes bare messages (header and a zeroed body) and records what a decoder provider dispatches.
 */
public final class Messages {
    /** Every template id the decoder providers dispatch. */
    public static final int[] DISPATCHED_TEMPLATE_IDS =
            {2, 3, 4, 5, 6, 7, 8, 104, 106, 107, 202, 203, 204, 205, 207, 208, 209, 210, 211, 301, 304, 305, 306, 307, 402, 403};

    private Messages() {
    }

    /**
     * Writes a message of the given template with a zeroed body of bodyLength bytes; returns its
     * whole length. A UserNotification gets the LoggedOn status, so that it can be printed.
     */
    public static int write(final MutableDirectBuffer buffer, final int offset, final int templateId, final int bodyLength) {
        new MessageHeaderEncoder().wrap(buffer, offset)
                .messageStart(1179469389).messageLength(28 + bodyLength).blockLength(0).templateId(templateId)
                .schemaId(5).version(19457).msgSeqNum(1).sendingTime(0);
        buffer.setMemory(offset + 28, bodyLength, (byte) 0);
        if (templateId == 106) {
            buffer.putByte(offset + 28, (byte) 1);
        }
        return 28 + bodyLength;
    }

    /** A handler of the given interface that adds each message body it receives to bodies. */
    public static <T> T recorder(final Class<T> handlerType, final List<MessageDecoderFlyweight> bodies) {
        return handlerType.cast(Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[]{handlerType},
                (proxy, method, args) -> {
                    if (args != null && args.length == 2 && args[0] instanceof MessageHeaderDecoder) {
                        bodies.add((MessageDecoderFlyweight) args[1]);
                    }
                    return null;
                }));
    }

    /** Template ids of the bodies, in the order they were dispatched. */
    public static List<Integer> templateIds(final List<MessageDecoderFlyweight> bodies) {
        final List<Integer> ids = new ArrayList<>();
        bodies.forEach(body -> ids.add(body.sbeTemplateId()));
        return ids;
    }
}
