/*
 * Gives typed access to the import feedback layout: a title TextView and three further TextViews
 * under a LinearLayout root. inflate builds a new tree and passes it to bind. bind finds each view
 * by id, in the order feedbackTitle, correctButton, incorrectButton, closeButton. A missing id
 * ends bind with a NullPointerException naming that id, so the private constructor runs only when
 * all four views exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/layout_import_feedback.xml, written by hand in the form the generator gives. */
public final class ImportFeedbackBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView feedbackTitle;

  @NonNull
  public final android.widget.TextView correctButton;

  @NonNull
  public final android.widget.TextView incorrectButton;

  @NonNull
  public final android.widget.TextView closeButton;

  /**
   * Only bind calls this, once each view is known to be present, so the parameters are not checked
   * again.
   */
  private ImportFeedbackBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView feedbackTitle,
      android.widget.TextView correctButton, android.widget.TextView incorrectButton, android.widget.TextView closeButton) {
    this.rootView = rootView;
    this.feedbackTitle = feedbackTitle;
    this.correctButton = correctButton;
    this.incorrectButton = incorrectButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent's layout params apply to the root while
    // leaving the adding to the next line.
    View root = inflater.inflate(R.layout.layout_import_feedback, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static ImportFeedbackBinding bind(@NonNull View rootView) {
    // Assigning to a TextView local casts the found view, so a non-TextView with this id throws
    // ClassCastException.
    android.widget.TextView feedbackTitle = rootView.findViewById(R.id.feedback_title);
    if (feedbackTitle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.feedback_title));
    android.widget.TextView correctButton = rootView.findViewById(R.id.correct_button);
    if (correctButton == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.correct_button));
    android.widget.TextView incorrectButton = rootView.findViewById(R.id.incorrect_button);
    if (incorrectButton == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.incorrect_button));
    android.widget.TextView closeButton = rootView.findViewById(R.id.close_button);
    if (closeButton == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.close_button));
    // The root must be a LinearLayout, the type getRoot returns. Otherwise this cast throws after
    // every lookup has succeeded.
    return new ImportFeedbackBinding((android.widget.LinearLayout) rootView, feedbackTitle, correctButton, incorrectButton, closeButton);
  }
}
