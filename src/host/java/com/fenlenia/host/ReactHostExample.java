/*
 * Runs the app's native modules on a Robolectric device as React Native would drive them, and
 * prints what they give back. Launch.runOnRobolectric runs the nested Host class as a JUnit test
 * in a sandbox. Host fakes a device through shadows, then builds the modules from FenleniaPackage
 * keyed by name. It initialises the modules, resumes the host, calls each module once, and prints
 * every promise and callback outcome, then the events the context recorded. The device must be set
 * up before the modules are created. Autocomplete must finish before the details fetch, because
 * the place id comes from the first suggestion.
 */
package com.fenlenia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.fenlenia.FenleniaPackage;
import com.fenlenia.features.consultation.audioroutes.AudioRoutesManagerModule;
import com.fenlenia.features.consultation.callnotification.CallNotificationModule;
import com.fenlenia.utils.device.DeviceManagerModule;
import com.fenlenia.utils.device.audio.RingtoneManagerModule;
import com.fenlenia.utils.device.flashlight.FlashlightManagerModule;
import com.fenlenia.utils.places.PlacesModule;
import com.galvibex.host.Launch;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does React Native's part for the app's native modules, on Robolectric: creates the modules from
 * FenleniaPackage, initialises them, resumes the host, calls each module once on a device that
 * Robolectric's shadows set up, and prints what each promise, callback and event gave.
 */
public class ReactHostExample {
    /**
     * The exit code is 0 only when the sandboxed run succeeded and 1 otherwise; Launch prints
     * failure traces to stderr.
     */
    public static void main(String[] args) {
        System.exit(Launch.runOnRobolectric(Host.class) ? 0 : 1);
    }

    /**
     * The Robolectric runner gives this class the sandbox in which the Android classes used below
     * can run; JUnitCore picks the runner up from this annotation.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        /**
         * PromiseImpl takes a resolve and a reject callback, and each prints only its first
         * argument. For a rejection that argument is what the module rejected with, which
         * Promises.settle reads as a map holding a message.
         */
        private static Promise promise(String call) {
            return new PromiseImpl(value -> System.out.println(call + " resolved " + value[0]),
                    error -> System.out.println(call + " rejected " + error[0]));
        }

        /**
         * Prints only values[0], so any further callback arguments are dropped from the output.
         */
        private static Callback callback(String call, String name) {
            return values -> System.out.println(call + " " + name + " " + values[0]);
        }

        @Test
        public void run() {
            // Every module below shares this one context, and the events they emit are read back
            // from its emittedEvents at the end.
            ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
            // Runs before the modules are created or initialised, so the headset, ringer and
            // camera already exist when any module first looks at them.
            setUpDevice(reactContext);
            // Collectors.toMap throws IllegalStateException on a duplicate key, so two modules
            // with the same getName would stop the run here.
            Map<String, NativeModule> modules = new FenleniaPackage().createNativeModules(reactContext).stream()
                    .collect(Collectors.toMap(NativeModule::getName, module -> module));
            System.out.println("Modules: " + modules.keySet());
            // Every module is initialised before the host resumes, following the order React
            // Native uses.
            modules.values().forEach(NativeModule::initialize);
            // The activity is taken through create, start and resume before being handed over.
            // AudioRoutesManagerModuleTest shows route changes reach JS only while the host is
            // resumed, so the broadcast below depends on this call.
            reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());

            // The lookup uses the getName keys; a missing name gives null and a call on it throws,
            // while a wrong type throws ClassCastException.
            AudioRoutesManagerModule audioRoutes = (AudioRoutesManagerModule) modules.get("AudioRoutesManager");
            audioRoutes.getCurrentAudioRoute(promise("AudioRoutesManager.getCurrentAudioRoute()"));
            audioRoutes.getAvailableAudioRoutes(promise("AudioRoutesManager.getAvailableAudioRoutes()"));
            // Per AudioRoutesManagerModuleTest this turns the speakerphone on and sets
            // MODE_IN_COMMUNICATION; the forceEarpiece call that follows turns the speakerphone
            // off again.
            audioRoutes.selectAudioRoute("Speaker", promise("AudioRoutesManager.selectAudioRoute(Speaker)"));
            audioRoutes.forceEarpiece();
            // The receiver runs on the main looper, which is idled at the places calls below, so
            // the resulting AudioRouteChanged event is in emittedEvents by the end.
            reactContext.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

            ((CallNotificationModule) modules.get("CallNotification")).getUnsentEvents(promise("CallNotification.getUnsentEvents()"));
            ((DeviceManagerModule) modules.get("DeviceManager")).isPhoneLocked(promise("DeviceManager.isPhoneLocked()"));

            RingtoneManagerModule ringtone = (RingtoneManagerModule) modules.get("RingtoneManager");
            // Playback works only because setUpDevice registered media info for the default
            // ringtone URI; without it the shadowed MediaPlayer could not prepare that source.
            ringtone.playDefaultRingtone(promise("RingtoneManager.playDefaultRingtone()"));
            ringtone.stopDefaultRingtone(promise("RingtoneManager.stopDefaultRingtone()"));

            FlashlightManagerModule flashlight = (FlashlightManagerModule) modules.get("FlashlightManager");
            flashlight.hasTorch("back", promise("FlashlightManager.hasTorch(back)"));
            flashlight.switchState(true, "back", promise("FlashlightManager.switchState(true, back)"));
            // Only a back camera exists, so per FenleniaPackageTest this rejects with "Torch for
            // position front does not exist".
            flashlight.switchState(true, "front", promise("FlashlightManager.switchState(true, front)"));

            PlacesModule places = (PlacesModule) modules.get("PlacesModule");
            // Must come before either fetch, which both rely on the initialised client.
            places.initializePlaces("example-api-key");
            WritableArray countries = Arguments.createArray();
            countries.pushString("CA");
            // A lambda can capture only effectively final locals, so the success callback passes
            // the id out through this one-element array.
            String[] firstPlaceId = new String[1];
            places.fetchAutocompleteSuggestions("main st", countries, values -> {
                callback("PlacesModule.fetchAutocompleteSuggestions(main st, [CA])", "onSuccess").invoke(values);
                // values[0] is an array of suggestion maps, and get(0) throws when it is empty. If
                // onError fires instead, the id stays null and the details call receives null.
                firstPlaceId[0] = (String) ((Map<?, ?>) ((WritableArray) values[0]).toArrayList().get(0)).get("placeId");
            }, callback("PlacesModule.fetchAutocompleteSuggestions(main st, [CA])", "onError"));
            // The fetch answers on the main looper, so the queued callbacks must run before
            // firstPlaceId is read.
            shadowOf(Looper.getMainLooper()).idle();
            String details = "PlacesModule.fetchPlaceDetails(" + firstPlaceId[0] + ")";
            // Per PlacesModuleTest, details need a session begun by autocomplete, and a second
            // details call without a new autocomplete fails with ERROR_SESSION_TOKEN_NULL, so this
            // call must follow the autocomplete once.
            places.fetchPlaceDetails(firstPlaceId[0], callback(details, "onSuccess"), callback(details, "onError"));
            shadowOf(Looper.getMainLooper()).idle();

            // Prints every event the calls above emitted through the shared context, in the order
            // they were sent.
            reactContext.emittedEvents.forEach(event -> System.out.println("Event to JS: " + event));
        }

        /** A phone with a wired headset, a ringer that is on and a back camera with a flash. */
        private static void setUpDevice(ReactApplicationContext context) {
            AudioManager audioManager = context.getSystemService(AudioManager.class);
            // A wired headset beside the speaker makes the current route Headphones, as
            // AudioRoutesManagerModuleTest expects for these outputs.
            shadowOf(audioManager).setOutputDevices(List.of(
                    AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(),
                    AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
            // Ring volume 5 with no flags, as the ringtone test also sets before it expects the
            // ringtone to play.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            // MediaInfo gives a duration of 30000 ms and no preparation delay, so the player
            // prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));

            // The flash feature and a back camera "0" with a flash make hasTorch("back") resolve
            // true.
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
            CameraCharacteristics backCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(backCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadowOf(backCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", backCamera);
        }
    }
}
