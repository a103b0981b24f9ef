/*
 * Implements ViewBinding over a RelativeLayout root, and getRoot hands back whatever the private
 * rootView field currently holds.
 */
package com.dradenor.doc_common.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ScanLayoutActivityImageClearMarkBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
