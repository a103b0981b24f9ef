/*
 * View binding whose getRoot returns the layout's top LinearLayoutCompat, typed exactly so callers
 * avoid a cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class ItemTimeDetailBinding implements ViewBinding {
  private LinearLayoutCompat rootView;

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }
}
