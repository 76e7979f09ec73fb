/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * A JS function handed to native code.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
