/*
 * Picasso load callback that keeps the target ImageView; both handlers are empty here, and the
 * protected field lets a subclass reach the view.
 */
package com.galvibex.picasso;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class FVCallback implements Callback {
  protected ImageView image;

  public FVCallback(ImageView imageView) {
    this.image = imageView;
  }

  public void onSuccess() {
  }

  public void onError(Exception e) {
  }
}
