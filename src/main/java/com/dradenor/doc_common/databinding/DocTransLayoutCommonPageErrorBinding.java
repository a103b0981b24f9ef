/*
 * View binding for an error-page layout, exposing only its ConstraintLayout root through getRoot
 * and no child views.
 */
package com.dradenor.doc_common.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DocTransLayoutCommonPageErrorBinding implements ViewBinding {
  private ConstraintLayout root;

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
