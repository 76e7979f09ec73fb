/*
 * Checks how AudioRoutesManagerModule reports, selects and forces routes and when it emits
 * changes, using Robolectric's shadowed AudioManager and Bluetooth adapter. Each test sets the
 * output devices through outputs, then reads results synchronously with Promises.settle. Routes
 * are compared as plain maps of type, name and uid.
 */
package com.fenlenia.features.consultation.audioroutes;

import static com.fenlenia.Promises.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class AudioRoutesManagerModuleTest {
    private ReactApplicationContext reactContext;
    private AudioManager audioManager;
    private AudioRoutesManagerModule module;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        audioManager = reactContext.getSystemService(AudioManager.class);
        module = new AudioRoutesManagerModule(reactContext);
    }

    /**
     * Replaces the shadow's output list with one device per type, in the given order; no arguments
     * leaves an empty list.
     */
    private void outputs(int... types) {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : types) {
            devices.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        }
        shadowOf(audioManager).setOutputDevices(devices);
    }

    /**
     * Map.of equality ignores key order, so this matches the map that toHashMap produces.
     */
    private static Map<String, Object> route(String type, String name, String uid) {
        return Map.of("type", type, "name", name, "uid", uid);
    }

    private Object currentRoute() {
        // Both helpers convert the resolved bridge value to plain Java collections so that
        // assertEquals can compare contents.
        return ((WritableMap) settle(module::getCurrentAudioRoute)).toHashMap();
    }

    private Object availableRoutes() {
        return ((WritableArray) settle(module::getAvailableAudioRoutes)).toArrayList();
    }

    @Test
    public void currentRouteIsSpeakerphoneThenHeadsetThenEarpiece() {
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADSET);
        // With a wired headset present, Headphones wins over the speaker. Its name and uid are
        // what the builder's device reports.
        assertEquals(route("Headphones", "robolectric", "0"), currentRoute());

        audioManager.setSpeakerphoneOn(true);
        // Speakerphone on outranks the headset, and this route uses a fixed uid with an empty
        // name.
        assertEquals(route("Speaker", "", "active_speaker"), currentRoute());

        audioManager.setSpeakerphoneOn(false);
        outputs(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        // With no headset among the outputs and the speakerphone off, the earpiece is current.
        assertEquals(route("Phone", "", "active_earpiece"), currentRoute());
    }

    @Test
    public void availableRoutesNameBluetoothOnlyWhileAProfileIsConnected() {
        outputs(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_HDMI);
        // Each output maps to one route in order; Bluetooth SCO reads Unknown while no Bluetooth
        // profile is connected, and HDMI is always Unknown here.
        assertEquals(List.of(route("Phone", "", "0"), route("Unknown", "robolectric", "0"), route("Unknown", "robolectric", "0")),
                availableRoutes());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // With the adapter enabled and A2DP connected, entry 1 (the SCO device) becomes Bluetooth.
        assertEquals(route("Bluetooth", "robolectric", "0"), ((List<?>) availableRoutes()).get(1));

        outputs();
        // An empty output list yields one placeholder route, not an empty array.
        assertEquals(List.of(route("Unknown", "No output route found", "none")), availableRoutes());
    }

    @Test
    public void selectingAndForcingRoutesSwitchTheSpeakerphone() {
        assertEquals(true, settle(promise -> module.selectAudioRoute("Speaker", promise)));
        assertTrue(audioManager.isSpeakerphoneOn());
        // Selecting Speaker also puts the audio mode into communication mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        settle(promise -> module.selectAudioRoute("Bluetooth", promise));
        assertFalse(audioManager.isSpeakerphoneOn());

        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        module.forceSpeaker();
        // forceSpeaker leaves the speakerphone off while wired headphones are listed, and turns it
        // on once they are gone.
        assertFalse("a plugged headset keeps its route", audioManager.isSpeakerphoneOn());
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        module.forceSpeaker();
        assertTrue(audioManager.isSpeakerphoneOn());
        module.forceEarpiece();
        assertFalse(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void routeChangesReachJsOnlyWhileTheHostIsResumed() {
        outputs(AudioDeviceInfo.TYPE_HDMI, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        // Resuming with a null activity is enough to let events through.
        reactContext.onHostResume(null);
        reactContext.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast receiver runs on the main looper, so idling it delivers the event before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reactContext.emittedEvents.size());
        assertEquals("AudioRouteChanged", reactContext.emittedEvents.get(0).name);
        // HDMI and speaker give a Speaker route whose uid is "0", unlike the fixed uid seen while
        // the speakerphone is on.
        assertEquals(route("Speaker", "", "0"), ((WritableMap) reactContext.emittedEvents.get(0).data).toHashMap());

        // a headset beside the built-in outputs that are listed first is the active route
        outputs(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADSET);
        reactContext.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        // The emitted route matches what getCurrentAudioRoute reports for the same outputs.
        assertEquals(currentRoute(), ((WritableMap) reactContext.emittedEvents.get(1).data).toHashMap());

        reactContext.onHostPause();
        reactContext.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        // After onHostPause the broadcast still arrives, but no third event is emitted.
        assertEquals(2, reactContext.emittedEvents.size());
    }
}
