/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * An array handed to JS.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(WritableMap map);

    ArrayList<Object> toArrayList();
}
