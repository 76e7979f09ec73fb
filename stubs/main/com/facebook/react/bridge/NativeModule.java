/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * What a package hands to the host.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
