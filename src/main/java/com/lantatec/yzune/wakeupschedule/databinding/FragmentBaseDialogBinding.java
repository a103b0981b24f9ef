/*
 * View binding whose root is a MaterialCardView; getRoot returns it with that type, so callers
 * avoid a cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

public final class FragmentBaseDialogBinding implements ViewBinding {
  private MaterialCardView rootView;

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }
}
