/*
 * React Native module "RingtoneManager" that plays and stops the device's default ringtone for
 * JavaScript. A single Ringtone is resolved lazily and kept in a field, so stop acts on the same
 * instance that play started.
 */
package com.fenlenia.utils.device.audio;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RingtoneManagerModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private Ringtone defaultRingtone;

    public RingtoneManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RingtoneManager";
    }

    @ReactMethod
    public void playDefaultRingtone(Promise promise) {
        try {
            // Resolved only on the first play. If getRingtone returns null, the field stays null,
            // play throws and the promise is rejected, and the next call tries again.
            if (this.defaultRingtone == null) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                this.defaultRingtone = RingtoneManager.getRingtone(this.reactContext, notification);
            }

            // Repeated calls reuse the cached instance instead of creating a second ringtone.
            this.defaultRingtone.play();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("Play Default Ringtone Error", e);
        }
    }

    @ReactMethod
    public void stopDefaultRingtone(Promise promise) {
        // Stopping before any play resolves true, since there is nothing to stop.
        if (this.defaultRingtone == null) {
            promise.resolve(true);
            return;
        }

        try {
            this.defaultRingtone.stop();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("Stop Default Ringtone Error", e);
        }
    }
}
