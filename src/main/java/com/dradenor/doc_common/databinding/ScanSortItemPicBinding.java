/*
 * Implements ViewBinding over a ConstraintLayout root, and getRoot hands back whatever the private
 * rootView field currently holds.
 */
package com.dradenor.doc_common.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ScanSortItemPicBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
