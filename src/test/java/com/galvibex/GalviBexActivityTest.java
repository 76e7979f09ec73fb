/*
 * Drives GalviBexActivity through Robolectric and checks which callbacks it forwards to the script
 * runtime, using the calls recorded in the static Runtime.CALLS list. The first test walks the
 * full lifecycle, including a new intent, saved state, an activity result and a permission result,
 * and compares the recorded method names in order. The second test checks that a call-answer
 * intent reaches the activity and that Back finishes it.
 */
package com.galvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.tns.Runtime;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalviBexActivityTest {

    @Test
    public void launcherIntentBringsTheShellThroughItsWholeLifecycle() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent for the package must resolve to this activity, so the manifest has to
        // keep it as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GalviBexActivity.class.getName(), launch.getComponent().getClassName());
        // CALLS is static and shared across tests; clearing it makes the list and index checks
        // below see only this test's calls.
        Runtime.CALLS.clear();

        ActivityController<GalviBexActivity> controller = Robolectric.buildActivity(GalviBexActivity.class, launch);
        // The lifecycle reaches RESUMED here, yet onResume is not in the expected list below, so
        // resume and pause are not recorded as forwarded calls.
        GalviBexActivity activity = controller.create().start().resume().visible().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull("AppCompat's onCreate ran", activity.getSupportActionBar());
        assertEquals("GalviBex", activity.getTitle().toString());

        Intent answer = new Intent(app, GalviBexActivity.class)
                .putExtra("data", "{\"appointmentId\":\"42\"}")
                .putExtra("notificationId", 1)
                .putExtra("showCallScreen", true)
                .putExtra("closeNotification", true);
        // Each of the next four calls should record exactly one forwarded callback, in this order,
        // between onStart and onStop.
        controller.newIntent(answer);
        controller.saveInstanceState(new Bundle());
        activity.onActivityResult(7, 0, null);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(8, new String[] {"android.permission.CAMERA"}, new int[] {0});
        controller.pause().stop().destroy();
        assertEquals(Lifecycle.State.DESTROYED, activity.getLifecycle().getCurrentState());

        // Keeps only the calls that target this activity, since other objects can record calls
        // into the same list.
        List<String> reached = Runtime.CALLS.stream().filter(call -> call.target == activity)
                .map(call -> call.methodName).collect(Collectors.toList());
        assertEquals(List.of("onCreate", "onStart", "onNewIntent", "onSaveInstanceState", "onActivityResult",
                "onRequestPermissionsResult", "onStop", "onDestroy"), reached);
        // This index reads the unfiltered list, so it holds only while the first three recorded
        // calls are onCreate, onStart and onNewIntent. Intent does not override equals, so the
        // check passes only if the very instance given to newIntent was forwarded.
        assertEquals(answer, Runtime.CALLS.get(2).args[0]);
    }

    @Test
    public void answerIntentStartsTheShellAndBackFinishesIt() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), GalviBexActivity.class)
                .putExtra("data", "{\"appointmentId\":\"42\"}")
                .putExtra("showCallScreen", true);
        // setup() runs create, start, postCreate, resume and visible in one step.
        GalviBexActivity activity = Robolectric.buildActivity(GalviBexActivity.class, answer).setup().get();
        assertEquals("{\"appointmentId\":\"42\"}", activity.getIntent().getStringExtra("data"));

        // Back on this activity must finish it rather than leave it running.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
