/*
 * Callback through which a collected goal cell asks its host to show a reward toast.
 */
package com.meldelix.zooville.views.achievements;

import android.graphics.drawable.Drawable;

/**
 * An achievement has been collected
 */
public interface GoalCollectListener {
  void showToast(String title, Drawable resourceDrawable1, String resourceText1, Drawable resourceDrawable2, String resourceText2);
}
