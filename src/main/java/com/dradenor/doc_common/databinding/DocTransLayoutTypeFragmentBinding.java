/*
 * Wraps the view tree of the doc_trans_layout_type_fragment layout in a ViewBinding so that
 * callers get typed, non-null references to its ten child views and its FrameLayout root. Both
 * inflate overloads end in bind. bind looks up every required child by id and fails with an
 * exception naming the first one it cannot find. Instances can only be built through bind, so a
 * binding never holds a null view.
 */
package com.dradenor.doc_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.syronix.widget.CacheHybridWebView;
import com.dradenor.doc_common.R;

public final class DocTransLayoutTypeFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout convertFailure;

  @NonNull
  public final FrameLayout convertLoading;

  @NonNull
  public final LinearLayout convertNoExcel;

  @NonNull
  public final TextView convertRetry;

  @NonNull
  public final TextView failReason;

  @NonNull
  public final View inputHeightView;

  @NonNull
  public final ComposeView loadingImages;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final LinearLayout webContainer;

  @NonNull
  public final CacheHybridWebView webView;

  /**
   * Private, so every instance comes from bind, which has already checked each argument against
   * the view tree.
   */
  private DocTransLayoutTypeFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout convertFailure, @NonNull FrameLayout convertLoading,
      @NonNull LinearLayout convertNoExcel, @NonNull TextView convertRetry,
      @NonNull TextView failReason, @NonNull View inputHeightView, @NonNull ComposeView loadingImages,
      @NonNull TextView loadingText, @NonNull LinearLayout webContainer,
      @NonNull CacheHybridWebView webView) {
    this.rootView = rootView;
    this.convertFailure = convertFailure;
    this.convertLoading = convertLoading;
    this.convertNoExcel = convertNoExcel;
    this.convertRetry = convertRetry;
    this.failReason = failReason;
    this.inputHeightView = inputHeightView;
    this.loadingImages = loadingImages;
    this.loadingText = loadingText;
    this.webContainer = webContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocTransLayoutTypeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocTransLayoutTypeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and attaches afterwards, so that root is the
    // inflated layout itself and not the parent. If attachToParent is true, parent must not be
    // null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.doc_trans_layout_type_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocTransLayoutTypeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before calling findViewById, so any break leaves id holding the first
    // missing view. For example, if only loading_text is absent, the seven checks before it pass
    // and id ends up as R.id.loading_text.
    missingId: {
      id = R.id.convert_failure;
      LinearLayout convertFailure = rootView.findViewById(id);
      if (convertFailure == null) {
        break missingId;
      }

      id = R.id.convert_loading;
      FrameLayout convertLoading = rootView.findViewById(id);
      if (convertLoading == null) {
        break missingId;
      }

      id = R.id.convert_no_excel;
      LinearLayout convertNoExcel = rootView.findViewById(id);
      if (convertNoExcel == null) {
        break missingId;
      }

      id = R.id.convert_retry;
      TextView convertRetry = rootView.findViewById(id);
      if (convertRetry == null) {
        break missingId;
      }

      id = R.id.fail_reason;
      TextView failReason = rootView.findViewById(id);
      if (failReason == null) {
        break missingId;
      }

      id = R.id.input_height_view;
      View inputHeightView = rootView.findViewById(id);
      if (inputHeightView == null) {
        break missingId;
      }

      id = R.id.loading_images;
      ComposeView loadingImages = rootView.findViewById(id);
      if (loadingImages == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.web_container;
      LinearLayout webContainer = rootView.findViewById(id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.web_view;
      CacheHybridWebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout, or this cast throws ClassCastException even when
      // every child view was found.
      return new DocTransLayoutTypeFragmentBinding((FrameLayout) rootView, convertFailure,
          convertLoading, convertNoExcel, convertRetry, failReason, inputHeightView, loadingImages,
          loadingText, webContainer, webView);
    }
    // Converts the numeric id into its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
