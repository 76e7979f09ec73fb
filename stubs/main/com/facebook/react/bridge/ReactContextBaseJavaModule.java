/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * The base of a module that keeps its context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    @Override
    public void initialize() {
    }
}
