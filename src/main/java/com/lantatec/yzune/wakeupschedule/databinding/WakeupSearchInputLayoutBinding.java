/*
 * View binding whose getRoot returns the layout's top FrameLayout, typed exactly so callers need
 * no cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class WakeupSearchInputLayoutBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
