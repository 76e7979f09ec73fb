/*
 * Stand-in for the NativeScript runtime's interface (the engine cannot be had here): a generated
 * Java shell hands the script Object's own hashCode and equals through it.
 */
package com.pelmeria;

public interface NativeScriptHashCodeProvider {
    int hashCode__super();

    boolean equals__super(Object other);
}
