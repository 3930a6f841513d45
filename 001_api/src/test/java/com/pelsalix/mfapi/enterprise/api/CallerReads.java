package com.pelsalix.mfapi.enterprise.api;

import com.pelsalix.protocol.sbe4.HeartbeatDecoder;
import com.pelsalix.protocol.sbe4.LogoutDecoder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads each callback as a caller would, through the decoder the library hands over, before the
 * recorder's handler gets it: the callback's name and a Logout's text or a Heartbeat's testReqID.
 */
public final class CallerReads {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public <T> T handler(final Class<T> callbackType, final T recorded) {
        return callbackType.cast(Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType},
                (proxy, method, args) -> {
                    final Object message = args == null ? null : args[args.length - 1];
                    calls.add(method.getName() + (message instanceof LogoutDecoder logout ? " " + logout.text()
                            : message instanceof HeartbeatDecoder heartbeat ? " " + heartbeat.testReqID() : ""));
                    return method.invoke(recorded, args);
                }));
    }
}
