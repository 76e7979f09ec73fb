/*
 * Connects Android audio output routing to React Native JavaScript. It reports the current route
 * and the available routes as maps with type, name and uid strings, switches between speakerphone
 * and earpiece, and emits an AudioRouteChanged event when the system sends a route-related
 * broadcast. Output devices from AudioManager are translated to Headphones, Bluetooth, Phone,
 * Speaker or Unknown, either by mapDeviceToRoute or by a parallel switch in
 * getAvailableAudioRoutes that also checks the Bluetooth profile state. The broadcast receiver is
 * registered on host resume and unregistered on pause or destroy, and receiverRegistered keeps
 * those calls balanced.
 */
package com.fenlenia.features.consultation.audioroutes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AudioRoutesManagerModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Kept for three jobs: emitting JS events, registering the broadcast receiver and looking up
     * the Bluetooth service.
     */
    private final ReactApplicationContext reactContext;
    private final AudioManager audioManager;
    /**
     * True only while audioRouteReceiver is registered. Two resumes in a row therefore register it
     * only once, and a pause followed by destroy unregisters it only once.
     */
    private boolean receiverRegistered = false;

    public AudioRoutesManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);

        // This listener is the only thing that registers the receiver, through onHostResume. Route
        // broadcasts are therefore handled only between a resume and the next pause or destroy.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact name, so changing it breaks the JS side.
        return "AudioRoutesManager";
    }

    // Emit event to JS
    private void emitCurrentRoute() {
        // The emitted route is the first wired or Bluetooth output, as in getCurrentAudioRoute, else
        // the first output, in getDevices order, whose type maps to a known value. If there is
        // none, the Unknown defaults are sent. If anything throws, no event is sent.
        try {
            WritableMap routeMap = Arguments.createMap();
            routeMap.putString("type", "Unknown");
            routeMap.putString("name", "Unknown");
            routeMap.putString("uid", "unknown");

            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo deviceInfo : devices) {
                WritableMap mapped = mapDeviceToRoute(deviceInfo);
                String type = mapped.getString("type");
                // Example: outputs [earpiece, speaker] yield the earpiece route, because only the
                // first known type replaces the defaults. Outputs [earpiece, speaker, Bluetooth
                // A2DP] yield the Bluetooth route through the break below.
                if (!"Unknown".equals(type) && "Unknown".equals(routeMap.getString("type"))) {
                    routeMap = mapped;
                }
                // Built-in outputs are listed first, but an external one is the active route.
                if ("Bluetooth".equals(type) || "Headphones".equals(type)) {
                    routeMap = mapped;
                    break;
                }
            }

            // JS listeners subscribe through the device event emitter using this exact event name.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("AudioRouteChanged", routeMap);

        } catch (Exception e) {
        }
    }

    /**
     * The intent is never inspected, so every filtered action leads to the same fresh scan and
     * emit.
     */
    private final BroadcastReceiver audioRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            emitCurrentRoute();
        }
    };

    private void registerReceiverIfNeeded() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to leave a headset, so
        // unplugging one triggers an emit. The two Bluetooth link actions cover Bluetooth devices
        // connecting and disconnecting.
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        reactContext.registerReceiver(audioRouteReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterReceiverIfNeeded() {
        if (receiverRegistered) {
            try {
                // Errors from unregistering are swallowed and the flag is cleared anyway, so a
                // later resume can register again.
                reactContext.unregisterReceiver(audioRouteReceiver);
            } catch (Exception ignored) {}
            receiverRegistered = false;
        }
    }

    // ---------------- Lifecycle ----------------
    @Override
    public void onHostResume() {
        registerReceiverIfNeeded();
    }

    @Override
    public void onHostPause() {
        // Route changes that happen while the host is paused produce no event, and resuming does
        // not emit one either.
        unregisterReceiverIfNeeded();
    }

    @Override
    public void onHostDestroy() {
        unregisterReceiverIfNeeded();
    }

    // Map Android audio devices to your JS route format
    private WritableMap mapDeviceToRoute(AudioDeviceInfo deviceInfo) {
        WritableMap route = Arguments.createMap();
        String type = "Unknown";
        // External devices keep their product name, while the built-in earpiece and speaker have
        // it blanked below. The uid is the device id as a decimal string, so id 7 gives "7".
        String name = deviceInfo.getProductName() != null ? deviceInfo.getProductName().toString() : "Unknown";
        String uid = String.valueOf(deviceInfo.getId());

        // Both Bluetooth types map to Bluetooth here without checking the profile connection
        // state, unlike getAvailableAudioRoutes. Every type not listed, such as USB or HDMI
        // outputs, becomes Unknown.
        switch (deviceInfo.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                type = "Headphones";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                type = "Bluetooth";
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                type = "Phone";
                name = "";
                break;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                type = "Speaker";
                name = "";
                break;
            default:
                type = "Unknown";
        }

        route.putString("type", type);
        route.putString("name", name);
        route.putString("uid", uid);
        return route;
    }

    @ReactMethod
    public void forceSpeaker() {
        // Check if external device is connected (headphone, bluetooth, etc.)
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        boolean externalConnected = false;

        for (AudioDeviceInfo dev : devices) {
            int type = dev.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                externalConnected = true;
                break;
            }
        }

        // If a headset/Bluetooth is connected, don't override device
        if (externalConnected) {
            // Returns with no change and no result to JS. A call made while a headset or Bluetooth
            // output is listed leaves the current route as it is.
            return;
        }

        // The communication mode is set before the speakerphone flag. Neither change is undone by
        // this module except through another route call.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    @ReactMethod
    public void forceEarpiece() {
        // Unlike forceSpeaker, this applies whether or not an external output is connected.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Returns true if any device is connected on the headset or A2DP profile. Returns false when
     * there is no adapter, Bluetooth is off or the Bluetooth service is unavailable. The answer is
     * per adapter, not per output device.
     */
    private boolean isBluetoothDeviceConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return false;

        BluetoothManager manager = (BluetoothManager) reactContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return false;

        int headsetState = manager.getAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dpState = manager.getAdapter().getProfileConnectionState(BluetoothProfile.A2DP);

        return headsetState == BluetoothProfile.STATE_CONNECTED
                || a2dpState == BluetoothProfile.STATE_CONNECTED;
    }

    @ReactMethod
    public void getCurrentAudioRoute(Promise promise) {
        try {
            WritableMap currentRoute = Arguments.createMap();
            currentRoute.putString("type", "Unknown");
            currentRoute.putString("name", "Unknown");
            currentRoute.putString("uid", "unknown");

            // Speaker wins whenever speakerphone is on, even with headphones attached. Its uid is
            // a fixed marker, not a device id.
            if (audioManager.isSpeakerphoneOn()) {
                currentRoute.putString("type", "Speaker");
                currentRoute.putString("name", "");
                currentRoute.putString("uid", "active_speaker");
                promise.resolve(currentRoute);
                return;
            }

            // check external devices
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            // The first wired or Bluetooth output in getDevices order is returned, with its real
            // device id as uid. Built-in and Unknown outputs are skipped.
            for (AudioDeviceInfo device : devices) {
                WritableMap mapped = mapDeviceToRoute(device);
                if (mapped == null) continue;

                String type = mapped.getString("type");
                if (type == null || "Unknown".equals(type)) continue;

                if ("Bluetooth".equals(type) || "Headphones".equals(type)) {
                    promise.resolve(mapped);
                    return;
                }
            }

            // fallback default earpiece
            currentRoute.putString("type", "Phone");
            currentRoute.putString("name", "");
            currentRoute.putString("uid", "active_earpiece");
            promise.resolve(currentRoute);

        } catch (Exception e) {
            // JS receives this error code, with the exception as the cause.
            promise.reject("ERROR_DETECTING_AUDIO_ROUTE", e);
        }
    }

    @ReactMethod
    public void getAvailableAudioRoutes(Promise promise) {
        WritableArray availableRoutes = Arguments.createArray();

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            WritableMap routeMap = Arguments.createMap();
            String name = device.getProductName() != null ? device.getProductName().toString() : "Unknown";
            String uid = String.valueOf(device.getId());
            String type = "Unknown";

            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    type = "Headphones";
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    // Make sure a Bluetooth headset or A2DP profile is actually connected
                    if (isBluetoothDeviceConnected()) {
                        type = "Bluetooth";
                    } else {
                        type = "Unknown"; // reported as Unknown if not connected
                    }
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    type = "Phone";
                    name = "";
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    type = "Speaker";
                    name = "";
                    break;
                default:
                    type = "Unknown";
            }

            routeMap.putString("type", type);
            routeMap.putString("name", name);
            routeMap.putString("uid", uid);

            // The type is always set above, so every output is pushed, Unknown ones included.
            if (routeMap.getString("type") != null) {
                availableRoutes.pushMap(routeMap);
            }
        }

        // The fallback is therefore sent only when getDevices returns no outputs at all.
        if (availableRoutes.size() == 0) {
            WritableMap fallback = Arguments.createMap();
            fallback.putString("type", "Unknown");
            fallback.putString("name", "No output route found");
            fallback.putString("uid", "none");
            availableRoutes.pushMap(fallback);
        }

        // Resolves with one entry per output, in getDevices order. If a headset shows up as both
        // an SCO and an A2DP output, it gives two Bluetooth entries with different uids.
        promise.resolve(availableRoutes);
    }

    @ReactMethod
    public void selectAudioRoute(String route, Promise promise) {
        try {
            // AUDIO MODE
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            // Any route other than Speaker, including Phone, Headphones, Bluetooth, null or an
            // unknown string, only turns speakerphone off. No specific wired or Bluetooth device
            // is chosen, and true is resolved without reading back the resulting route.
            if ("Speaker".equals(route)) {
                audioManager.setSpeakerphoneOn(true);
            } else if ("Phone".equals(route)) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                // For wired headphones or Bluetooth
                audioManager.setSpeakerphoneOn(false);
            }

            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("ERROR_SELECTING_ROUTE", e);
        }
    }

}
