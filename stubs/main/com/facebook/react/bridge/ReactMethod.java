/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * Marks a method that JS may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
