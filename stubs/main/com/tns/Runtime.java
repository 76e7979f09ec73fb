/*
 * Stand-in for the NativeScript runtime's com.tns.Runtime, whose engine cannot run here (the
 * build takes the runtime's other types from its npm package @nativescript/android). No script runs. callJSMethod records each call (object, method name, arguments) in CALLS, then
 * runs the Java superclass's method of that name with those arguments where there is one, as the
 * script would by calling super, and returns its result; otherwise it returns the return type's
 * default.
 */
package com.tns;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Runtime {
    /** One call that reached the runtime. */
    public static final class Call {
        public final Object target;
        public final String methodName;
        public final Object[] args;

        Call(Object target, String methodName, Object[] args) {
            this.target = target;
            this.methodName = methodName;
            this.args = args;
        }
    }

    public static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());

    private Runtime() {
    }

    /** Binds a Java shell to its script object; the stand-in has none to bind. */
    public static void initInstance(Object instance) {
    }

    public static Object callJSMethod(Object target, String methodName, Class<?> returnType, Object... args) {
        CALLS.add(new Call(target, methodName, args));
        Class<?> shell = target.getClass();
        Method superMethod = findSuperMethod(shell.getSuperclass(), methodName, args);
        try {
            if (superMethod == null) {
                return returnType == void.class ? null : MethodHandles.zero(returnType).invoke();
            }
            return MethodHandles.privateLookupIn(shell, MethodHandles.lookup())
                    .unreflectSpecial(superMethod, shell)
                    .bindTo(target)
                    .invokeWithArguments(args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static Method findSuperMethod(Class<?> type, String name, Object[] args) {
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                boolean inherited = (method.getModifiers() & (Modifier.STATIC | Modifier.PRIVATE | Modifier.ABSTRACT)) == 0;
                if (inherited && method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = MethodType.methodType(parameterTypes[i]).wrap().returnType();
            if (args[i] == null ? parameterTypes[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
