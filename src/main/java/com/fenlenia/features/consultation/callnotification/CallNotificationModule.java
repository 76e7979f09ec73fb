/*
 * Exposes the call notification event emitter to React Native under the name "CallNotification".
 * When React initializes the module, it hands its context to the shared emitter, so later events
 * go straight to JavaScript. Events raised before that are buffered by the emitter, and JavaScript
 * collects them through getUnsentEvents. The two empty listener methods let JavaScript build an
 * event emitter on this module.
 */
package com.fenlenia.features.consultation.callnotification;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.fenlenia.features.consultation.callnotification.event.CallNotificationEventEmitter;
import com.fenlenia.features.consultation.callnotification.event.CallNotificationEvents;

import java.util.Map;

import org.json.JSONObject;

public class CallNotificationModule extends ReactContextBaseJavaModule {

  @Override
  public void initialize() {
    super.initialize();
    // Until this runs, the shared emitter has no context, so every sendEvent is buffered instead
    // of emitted.
    CallNotificationEventEmitter.getSharedInstance().attachReactContext(this.getReactApplicationContext());
  }

  public CallNotificationModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void addListener(String eventName) {
    // Keep: Required for RN built in Event Emitter Calls.
  }

  @ReactMethod
  public void removeListeners(Integer count) {
    // Keep: Required for RN built in Event Emitter Calls.
  }

    @Override
    public String getName() {
      return "CallNotification";
    }

    @ReactMethod
    public void getUnsentEvents(Promise promise) {
      try {
        WritableMap map = new WritableNativeMap();

        // Reading the buffer also clears it, so a second call resolves an empty map unless new
        // events were buffered in between.
        for (Map.Entry<CallNotificationEvents, WritableMap>  entry : CallNotificationEventEmitter.getSharedInstance().getUnsentEvents().entrySet()) {
          // Each value is serialised to a JSON string and keyed by the event's wire name, e.g. key
          // "disconnect" with value {"appointmentId":42}.
          map.putString(entry.getKey().toString(), new JSONObject(entry.getValue().toHashMap()).toString());
        }

        promise.resolve(map);
      } catch (Exception e) {
        promise.reject("Get Unsent Events Error", e);
      }
    }
}
