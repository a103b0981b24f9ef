/*
 * View binding whose getRoot returns the layout's top ConstraintLayout, typed exactly so callers
 * can use it without a cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WidgetHistoryEditBottmViewBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
