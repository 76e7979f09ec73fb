package com.galvibex.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start on Robolectric, Android's host here: as the launcher does, it resolves the
 * launcher intent from the manifest and brings its activity up through create, start and resume,
 * then prints what came up.
 */
public class Launch {
    public static void main(String[] args) {
        System.exit(runOnRobolectric(Launcher.class) ? 0 : 1);
    }

    /** Runs a host class in a Robolectric sandbox, as JUnit would, and prints its failures. */
    public static boolean runOnRobolectric(Class<?> host) {
        Result result = JUnitCore.runClasses(host);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        return result.wasSuccessful();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() throws ClassNotFoundException {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
            Activity activity = controller.create().start().resume().visible().get();
            System.out.println("Launched " + activity.getClass().getName()
                    + ", title \"" + activity.getTitle() + "\""
                    + ", state " + ((LifecycleOwner) activity).getLifecycle().getCurrentState());
        }
    }
}
