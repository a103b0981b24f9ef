/*
 * View binding exposing only a TextView root through getRoot, with no child view fields.
 */
package com.dradenor.doc_common.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class DocTransLayoutPreviewTipsItemBinding implements ViewBinding {
  private TextView root;

  @Override
  public TextView getRoot() {
    return root;
  }
}
