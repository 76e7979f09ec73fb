/*
 * Wraps one Android SharedPreferences file opened in private mode, reading booleans and writing
 * ints and strings. Each write makes its own editor and commits it with apply, so the change is
 * queued for disk in the background rather than written before the method returns.
 */
package com.galvibex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class FVSharedPreferences {
  private SharedPreferences  sharedPreferences;

  public FVSharedPreferences(Context context, String directory) {
    sharedPreferences = context.getSharedPreferences(directory, Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  public void setInt(String key, int value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public void setString(String key, String str) {
    SharedPreferences.Editor editor = sharedPreferences.edit();

    editor.putString(key, str);
    editor.apply();
  }
}
