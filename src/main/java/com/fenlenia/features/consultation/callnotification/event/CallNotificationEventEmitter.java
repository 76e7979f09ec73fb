/*
 * Singleton that delivers call notification events to JavaScript once a React context is attached,
 * and parks them in a per-event map while none is attached.
 */
package com.fenlenia.features.consultation.callnotification.event;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class CallNotificationEventEmitter {

    /**
     * Stays null until attachReactContext is called; sendEvent uses this to choose between
     * emitting and buffering.
     */
    private ReactApplicationContext reactContext;

    private static CallNotificationEventEmitter sharedInstance = new CallNotificationEventEmitter();


    /**
     * Keyed by event, so a later unsent event of the same kind replaces the earlier params: two
     * DISCONNECT events for appointments 7 and then 9 leave only 9.
     */
    private Map<CallNotificationEvents, WritableMap> unsentEvents = new HashMap<>();

    public Map<CallNotificationEvents, WritableMap> getUnsentEvents() {
        // Returns a snapshot and empties the buffer, so each stored event is handed out once.
        Map<CallNotificationEvents, WritableMap> unsentEventsCopy = new HashMap<>();
        unsentEventsCopy.putAll(this.unsentEvents);
        this.unsentEvents.clear();
        return unsentEventsCopy;
    }

    public void sendEvent(CallNotificationEvents event, WritableMap params) throws Exception {
        if (this.reactContext == null) {
            // The event is stored before the exception is thrown, so a caller that catches it
            // still has the event delivered later through getUnsentEvents.
            this.unsentEvents.put(event, params);
            throw new Exception("React context is not initialized, save event in unsentEvent map");
        }
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                     .emit(event.toString(), params);
    }

    public static CallNotificationEventEmitter getSharedInstance() {
        return sharedInstance;
    }

    public void attachReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }
}
