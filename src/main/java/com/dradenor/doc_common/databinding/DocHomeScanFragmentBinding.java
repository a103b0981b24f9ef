/*
 * View binding exposing only a LinearLayout root through getRoot, with no child view fields.
 */
package com.dradenor.doc_common.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DocHomeScanFragmentBinding implements ViewBinding {
  private LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
