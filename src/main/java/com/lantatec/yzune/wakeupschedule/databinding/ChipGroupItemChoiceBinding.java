/*
 * View binding whose root is a single Chip; getRoot returns it typed as Chip, needing no cast.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;

public final class ChipGroupItemChoiceBinding implements ViewBinding {
  private Chip rootView;

  @Override
  public Chip getRoot() {
    return rootView;
  }
}
