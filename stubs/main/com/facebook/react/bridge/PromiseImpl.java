/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * A promise that settles through two callbacks: resolve gets the value, reject a map of "code"
 * and "message".
 */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage());
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message);
    }

    private void reject(String code, String message) {
        WritableMap error = new WritableNativeMap();
        error.putString("code", code);
        error.putString("message", message);
        reject.invoke(error);
    }
}
