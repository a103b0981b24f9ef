/*
 * View binding whose getRoot returns the layout's top CustomCoordinatorLayout, typed exactly so
 * callers need no cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera.widget.CustomCoordinatorLayout;

public final class AbsDefContentContainerBinding implements ViewBinding {
  private CustomCoordinatorLayout rootView;

  @Override
  public CustomCoordinatorLayout getRoot() {
    return rootView;
  }
}
