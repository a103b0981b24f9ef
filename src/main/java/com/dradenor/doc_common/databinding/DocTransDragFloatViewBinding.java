/*
 * View binding exposing only a FrameLayout root through getRoot, with no child view fields.
 */
package com.dradenor.doc_common.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DocTransDragFloatViewBinding implements ViewBinding {
  private FrameLayout root;

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
