/*
 * Hands React Native the six native modules the app exposes, each built on the same
 * ReactApplicationContext.
 */
package com.fenlenia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fenlenia.features.consultation.audioroutes.AudioRoutesManagerModule;
import com.fenlenia.features.consultation.callnotification.CallNotificationModule;
import com.fenlenia.utils.device.DeviceManagerModule;
import com.fenlenia.utils.device.audio.RingtoneManagerModule;
import com.fenlenia.utils.device.flashlight.FlashlightManagerModule;
import com.fenlenia.utils.places.PlacesModule;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with React Native.
 */
public class FenleniaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds fresh instances. Arrays.asList returns a fixed-size list, so a caller
        // can replace entries but not add or remove them. FenleniaPackageTest checks the six
        // names.
        return Arrays.asList(
                new AudioRoutesManagerModule(reactContext),
                new CallNotificationModule(reactContext),
                new DeviceManagerModule(reactContext),
                new RingtoneManagerModule(reactContext),
                new FlashlightManagerModule(reactContext),
                new PlacesModule(reactContext));
    }
}
