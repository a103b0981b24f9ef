/*
 * Binds the index screen's layout, rooted at a ConstraintLayout, to one child, a FrameLayout
 * record container; inflate creates the view tree, optionally adds it to a parent, then calls
 * bind.
 */
package com.dradenor.doc_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dradenor.doc_common.R;

public final class DocTransLayoutIndexActivityBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final FrameLayout recordContainer;

  private DocTransLayoutIndexActivityBinding(ConstraintLayout rootView,
      FrameLayout recordContainer) {
    this.root = rootView;
    this.recordContainer = recordContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static DocTransLayoutIndexActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DocTransLayoutIndexActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here; it must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.doc_trans_layout_index_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DocTransLayoutIndexActivityBinding bind(View rootView) {
    // With only one required view there is no labeled block: a missing record_container throws
    // straight away, its resource name in the message.
    FrameLayout recordContainer = rootView.findViewById(R.id.record_container);
    if (recordContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.record_container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout root is a ConstraintLayout.
    return new DocTransLayoutIndexActivityBinding((ConstraintLayout) rootView, recordContainer);
  }
}
