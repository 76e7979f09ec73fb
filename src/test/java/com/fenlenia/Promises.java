package com.fenlenia;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

import java.util.function.Consumer;

/** Settles a module's promise as JS would see it: the resolved value, or "rejected: <message>". */
public final class Promises {
    private Promises() {
    }

    public static Object settle(Consumer<Promise> call) {
        Object[] outcome = new Object[1];
        call.accept(new PromiseImpl(args -> outcome[0] = args[0],
                args -> outcome[0] = "rejected: " + ((WritableMap) args[0]).getString("message")));
        return outcome[0];
    }
}
