/*
 * Implements ViewBinding over a FrameLayout root, and getRoot returns whatever the private
 * rootView field holds.
 */
package com.dradenor.doc_common.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DocTransToastBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
