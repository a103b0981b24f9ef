/*
 * Binds the download screen's layout, rooted at a LinearLayout, to typed fields for twelve child
 * views, among them the custom DcProgressBar. inflate builds the tree from the layout resource,
 * optionally adds it to a parent and hands it to bind, which resolves each required view by ID and
 * constructs the binding only once all are present; the first absent view raises a
 * NullPointerException carrying its resource name.
 */
package com.dradenor.doc_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dradenor.doc_common.R;
import com.dradenor.doc_common.ui.widget.DcProgressBar;

public final class DocTransLayoutDownloadActivityBinding implements ViewBinding {
  private final LinearLayout root;

  public final ImageView fileIcon;

  public final TextView fileName;

  public final TextView fileSize;

  public final TextView locationDesc;

  public final TextView openFile;

  public final DcProgressBar progressBar;

  public final TextView completedText;

  public final TextView locationText;

  public final TextView progressText;

  public final LinearLayout opsLayout;

  public final TextView downloadPcText;

  public final TextView shareText;

  /**
   * Private, so instances exist only after bind has found all twelve views.
   */
  private DocTransLayoutDownloadActivityBinding(LinearLayout rootView, ImageView fileIcon,
      TextView fileName, TextView fileSize, TextView locationDesc, TextView openFile,
      DcProgressBar progressBar, TextView completedText, TextView locationText,
      TextView progressText, LinearLayout opsLayout, TextView downloadPcText, TextView shareText) {
    this.root = rootView;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.locationDesc = locationDesc;
    this.openFile = openFile;
    this.progressBar = progressBar;
    this.completedText = completedText;
    this.locationText = locationText;
    this.progressText = progressText;
    this.opsLayout = opsLayout;
    this.downloadPcText = downloadPcText;
    this.shareText = shareText;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * No parent and no attachment: the returned tree is detached.
   */
  public static DocTransLayoutDownloadActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DocTransLayoutDownloadActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply layout parameters while attachment is done
    // separately, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.doc_trans_layout_download_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a lookup failure throws with the view already in the
    // parent.
    return bind(root);
  }

  public static DocTransLayoutDownloadActivityBinding bind(View rootView) {
    // id is updated before every lookup, leaving it at the failing view's ID when the block is
    // exited.
    int id;
    // Each failed lookup breaks out of this labeled block, bypassing the later lookups and the
    // constructor.
    missingId: {
      id = R.id.download_file_icon;
      ImageView fileIcon = rootView.findViewById(id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.download_file_name;
      TextView fileName = rootView.findViewById(id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.download_file_size;
      TextView fileSize = rootView.findViewById(id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.download_location_desc;
      TextView locationDesc = rootView.findViewById(id);
      if (locationDesc == null) {
        break missingId;
      }

      id = R.id.download_open_file;
      TextView openFile = rootView.findViewById(id);
      if (openFile == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      // findViewById is generic, so the same lookup yields the custom DcProgressBar type; a view
      // with this ID of another class would fail at this assignment with ClassCastException.
      DcProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.download_tv_completed;
      TextView completedText = rootView.findViewById(id);
      if (completedText == null) {
        break missingId;
      }

      id = R.id.download_tv_location;
      TextView locationText = rootView.findViewById(id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.download_tv_progress;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.ll_download_ops;
      LinearLayout opsLayout = rootView.findViewById(id);
      if (opsLayout == null) {
        break missingId;
      }

      id = R.id.tv_download_pc;
      TextView downloadPcText = rootView.findViewById(id);
      if (downloadPcText == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView shareText = rootView.findViewById(id);
      if (shareText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the layout's root to be a
      // LinearLayout.
      return new DocTransLayoutDownloadActivityBinding((LinearLayout) rootView, fileIcon, fileName,
          fileSize, locationDesc, openFile, progressBar, completedText, locationText, progressText,
          opsLayout, downloadPcText, shareText);
    }
    // The resource name, not the integer ID, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
