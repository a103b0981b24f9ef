/*
 * Implements ViewBinding over a plain View root, and getRoot returns the value stored in the
 * private rootView field.
 */
package com.dradenor.doc_common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PaperEditCropActivityLayoutBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
