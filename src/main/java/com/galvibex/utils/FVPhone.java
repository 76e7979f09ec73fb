/*
 * Static device-state checks: whether the keyguard is restricting input, and whether this process
 * currently ranks as foreground or visible.
 */
package com.galvibex.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

public final class FVPhone {
  public static Boolean isPhoneLocked(Context context) {
    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

    return keyguardManager.inKeyguardRestrictedInputMode();
  }

  public static Boolean isInForeground() {
    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
    // getMyMemoryState fills the passed object for the calling process; visible importance also
    // counts, so an app that is on screen but not focused still returns true.
    ActivityManager.getMyMemoryState(myProcess);

    return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
        myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
  }
}
