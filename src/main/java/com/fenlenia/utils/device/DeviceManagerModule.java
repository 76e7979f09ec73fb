/*
 * React Native module "DeviceManager" that lets JavaScript ask whether the lock screen is
 * currently restricting input.
 */
package com.fenlenia.utils.device;

import android.app.KeyguardManager;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceManagerModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public DeviceManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "DeviceManager";
    }

    @ReactMethod
    public void isPhoneLocked(Promise promise) {
        try {
            KeyguardManager km = (KeyguardManager) reactContext.getSystemService(Context.KEYGUARD_SERVICE);

            // Resolves true while the keyguard restricts input; if the service lookup or the call
            // throws, the promise is rejected instead.
            promise.resolve(km.inKeyguardRestrictedInputMode());
        } catch (Exception e) {
            promise.reject("Is Phone Locked Error", e);
        }
    }
}
