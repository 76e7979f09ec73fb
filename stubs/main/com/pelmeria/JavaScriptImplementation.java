/*
 * Stand-in for the NativeScript runtime's annotation (the engine cannot be had here): it names the
 * script that implements the annotated Java shell.
 */
package com.pelmeria;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JavaScriptImplementation {
    String javaScriptFile();
}
