/*
 * Stand-in for React Native's bridge (com.facebook.react), the host of the native modules: its
 * native maps cannot load on a JVM. Only the members the app calls.
 *
 * The app's context as the modules see it. It keeps the lifecycle listeners, which the host's
 * onHostResume and onHostPause reach, and every event emitted to JS, in emittedEvents.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    /** An event as JS received it. */
    public static final class JSEvent {
        public final String name;
        public final Object data;

        JSEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final List<JSEvent> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    /** Hands out the device event emitter, the one JS module the app calls. */
    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> emittedEvents.add(new JSEvent(name, data));
        return jsInterface.cast(emitter);
    }

    public void onHostResume(Activity activity) {
        lifecycleEventListeners.forEach(LifecycleEventListener::onHostResume);
    }

    public void onHostPause() {
        lifecycleEventListeners.forEach(LifecycleEventListener::onHostPause);
    }
}
