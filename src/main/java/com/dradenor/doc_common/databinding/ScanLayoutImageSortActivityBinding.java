/*
 * Implements ViewBinding over a LinearLayout root, and getRoot hands back whatever the private
 * rootView field currently holds.
 */
package com.dradenor.doc_common.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ScanLayoutImageSortActivityBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
