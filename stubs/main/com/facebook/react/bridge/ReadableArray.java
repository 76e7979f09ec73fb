/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * An array read from JS.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
