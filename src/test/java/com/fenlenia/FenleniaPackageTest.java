/*
 * Checks that the package registers its six modules by name, and that the device modules answer
 * correctly against Robolectric's shadowed keyguard, media player and camera. Each test gets a new
 * context and module list from setUp. Promise results are read with Promises.settle, which returns
 * the resolved value or "rejected: <message>". These assertions therefore hold only for calls that
 * settle before returning.
 */
package com.fenlenia;

import static com.fenlenia.Promises.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fenlenia.utils.device.DeviceManagerModule;
import com.fenlenia.utils.device.audio.RingtoneManagerModule;
import com.fenlenia.utils.device.flashlight.FlashlightManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FenleniaPackageTest {
    /**
     * Rebuilt before each test, so system-service shadows set in one test are applied to a fresh
     * context.
     */
    private ReactApplicationContext reactContext;
    private List<NativeModule> modules;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        modules = new FenleniaPackage().createNativeModules(reactContext);
    }

    /**
     * Throws NoSuchElementException if no module has that name, and ClassCastException if it has
     * another type.
     */
    private <T> T module(String name, Class<T> type) {
        return type.cast(modules.stream().filter(module -> module.getName().equals(name)).findFirst().orElseThrow());
    }

    @Test
    public void packageRegistersEveryModuleByName() {
        // The names are compared as sets, so the order in which the package lists its modules does
        // not matter.
        assertEquals(Set.of("AudioRoutesManager", "CallNotification", "DeviceManager", "RingtoneManager", "FlashlightManager", "PlacesModule"),
                modules.stream().map(NativeModule::getName).collect(Collectors.toSet()));
    }

    @Test
    public void isPhoneLockedFollowsTheKeyguard() {
        DeviceManagerModule deviceManager = module("DeviceManager", DeviceManagerModule.class);
        // The keyguard starts outside restricted input mode, so the promise resolves false;
        // turning that mode on flips it to true.
        assertEquals(false, settle(deviceManager::isPhoneLocked));
        shadowOf(reactContext.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        assertEquals(true, settle(deviceManager::isPhoneLocked));
    }

    @Test
    public void defaultRingtonePlaysAndStops() {
        RingtoneManagerModule ringtoneManager = module("RingtoneManager", RingtoneManagerModule.class);
        // Stopping before anything has played still resolves true.
        assertEquals("nothing to stop yet", true, settle(ringtoneManager::stopDefaultRingtone));

        // The media info and a non-zero ring volume are registered before play, mirroring the
        // device setup the host uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reactContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        reactContext.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created after this point. players.get(0) is the
        // player the module created, and it throws if the module created none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        assertEquals(true, settle(ringtoneManager::playDefaultRingtone));
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(true, settle(ringtoneManager::stopDefaultRingtone));
        assertFalse(players.get(0).isReallyPlaying());
    }

    @Test
    public void torchIsFoundAndSwitchedByLensDirection() {
        // A back camera "0" with a flash is the only camera, so lookups by lens direction have one
        // match.
        shadowOf(reactContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = reactContext.getSystemService(CameraManager.class);
        CameraCharacteristics backCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(backCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(backCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameraManager).addCamera("0", backCamera);
        FlashlightManagerModule flashlightManager = module("FlashlightManager", FlashlightManagerModule.class);

        assertEquals(true, settle(promise -> flashlightManager.hasTorch("back", promise)));
        // No front-facing camera exists, so this resolves false rather than rejecting.
        assertEquals(false, settle(promise -> flashlightManager.hasTorch("front", promise)));
        assertEquals(true, settle(promise -> flashlightManager.switchState(true, "back", promise)));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // This call's promise result is ignored; only the torch mode of camera "0" is checked.
        settle(promise -> flashlightManager.switchState(false, "back", promise));
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // switchState rejects on a missing torch, where hasTorch resolves false, and settle
        // renders the rejection as "rejected: " plus its message.
        assertEquals("rejected: Torch for position front does not exist",
                settle(promise -> flashlightManager.switchState(true, "front", promise)));
    }
}
