/*
 * View binding whose getRoot returns the layout's top LinearLayout, typed exactly so callers need
 * no cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemRecordHistoryBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
