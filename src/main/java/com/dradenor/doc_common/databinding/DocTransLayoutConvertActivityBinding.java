/*
 * Binds the conversion screen's layout, rooted at a ConstraintLayout, to typed fields for fifteen
 * child views. inflate builds the view tree from the layout resource, optionally adds it to a
 * parent, and passes it to bind, which looks up each required view by ID and creates the binding
 * only if every one is found. The first view that cannot be found ends the lookups and raises a
 * NullPointerException naming its resource.
 */
package com.dradenor.doc_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dradenor.doc_common.R;

public final class DocTransLayoutConvertActivityBinding implements ViewBinding {
  /**
   * Holds the view bind received, already cast; getRoot returns this same instance.
   */
  private final ConstraintLayout root;

  public final ImageView backButton;

  public final LinearLayout blowTextLayout;

  public final LinearLayout bottomBar;

  public final TextView completedText;

  public final LinearLayout copyTextLayout;

  public final TextView excelType;

  public final ImageView feedback;

  public final FrameLayout fragmentContainer;

  public final TextView textType;

  public final FrameLayout titleContainer;

  public final TextView wordType;

  public final ImageView blowIcon;

  public final ImageView copyIcon;

  public final TextView blowLabel;

  public final TextView copyLabel;

  /**
   * Private, so every instance comes from bind after all fifteen views have been found non-null.
   */
  private DocTransLayoutConvertActivityBinding(ConstraintLayout rootView, ImageView backButton,
      LinearLayout blowTextLayout, LinearLayout bottomBar, TextView completedText,
      LinearLayout copyTextLayout, TextView excelType, ImageView feedback,
      FrameLayout fragmentContainer, TextView textType, FrameLayout titleContainer,
      TextView wordType, ImageView blowIcon, ImageView copyIcon, TextView blowLabel,
      TextView copyLabel) {
    this.root = rootView;
    this.backButton = backButton;
    this.blowTextLayout = blowTextLayout;
    this.bottomBar = bottomBar;
    this.completedText = completedText;
    this.copyTextLayout = copyTextLayout;
    this.excelType = excelType;
    this.feedback = feedback;
    this.fragmentContainer = fragmentContainer;
    this.textType = textType;
    this.titleContainer = titleContainer;
    this.wordType = wordType;
    this.blowIcon = blowIcon;
    this.copyIcon = copyIcon;
    this.blowLabel = blowLabel;
    this.copyLabel = copyLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and no attachment, leaving the returned tree detached.
   */
  public static DocTransLayoutConvertActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DocTransLayoutConvertActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The attach flag is kept from the inflater: a non-null parent with false still lends its
    // layout parameters, and attaching happens in the next step, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.doc_trans_layout_convert_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view throws with the tree already added to the
    // parent.
    return bind(root);
  }

  public static DocTransLayoutConvertActivityBinding bind(View rootView) {
    // id always holds the ID of the lookup under way, so after a break it identifies the view that
    // was absent.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the remaining lookups and the
    // constructor and landing on the error path below.
    missingId: {
      id = R.id.convert_back;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.convert_blow_text;
      LinearLayout blowTextLayout = rootView.findViewById(id);
      if (blowTextLayout == null) {
        break missingId;
      }

      id = R.id.convert_bottom;
      LinearLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.convert_completed;
      TextView completedText = rootView.findViewById(id);
      if (completedText == null) {
        break missingId;
      }

      id = R.id.convert_copy_text;
      LinearLayout copyTextLayout = rootView.findViewById(id);
      if (copyTextLayout == null) {
        break missingId;
      }

      id = R.id.convert_excel_type;
      TextView excelType = rootView.findViewById(id);
      if (excelType == null) {
        break missingId;
      }

      id = R.id.convert_feedback;
      ImageView feedback = rootView.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.convert_fragment;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.convert_text_type;
      TextView textType = rootView.findViewById(id);
      if (textType == null) {
        break missingId;
      }

      id = R.id.convert_title;
      FrameLayout titleContainer = rootView.findViewById(id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.convert_word_type;
      TextView wordType = rootView.findViewById(id);
      if (wordType == null) {
        break missingId;
      }

      id = R.id.iv_blow;
      ImageView blowIcon = rootView.findViewById(id);
      if (blowIcon == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      ImageView copyIcon = rootView.findViewById(id);
      if (copyIcon == null) {
        break missingId;
      }

      id = R.id.tv_blow;
      TextView blowLabel = rootView.findViewById(id);
      if (blowLabel == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView copyLabel = rootView.findViewById(id);
      if (copyLabel == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast assumes the layout's root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new DocTransLayoutConvertActivityBinding((ConstraintLayout) rootView, backButton,
          blowTextLayout, bottomBar, completedText, copyTextLayout, excelType, feedback,
          fragmentContainer, textType, titleContainer, wordType, blowIcon, copyIcon, blowLabel,
          copyLabel);
    }
    // Converts the numeric ID into its resource name, so a missing tv_copy, say, is reported by
    // name rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
