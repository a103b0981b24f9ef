/*
 * View binding whose getRoot returns the layout's top RelativeLayout, typed so callers need no
 * cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class SearchSingleEmptyBBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
