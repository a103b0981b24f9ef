/*
 * Gives typed access to the course popup menu layout: two TextViews under a LinearLayout root.
 * inflate builds the menu tree and passes it to bind. bind finds tvCopyAll, then tvCopyNote, and
 * throws a NullPointerException naming the first id it cannot find, so a built instance always
 * holds both views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/popup_course_menu.xml, written by hand in the form the generator gives. */
public final class PopupCourseMenuBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvCopyAll;

  @NonNull
  public final android.widget.TextView tvCopyNote;

  private PopupCourseMenuBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView tvCopyAll, android.widget.TextView tvCopyNote) {
    this.rootView = rootView;
    this.tvCopyAll = tvCopyAll;
    this.tvCopyNote = tvCopyNote;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCourseMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params without adding the
    // root yet.
    View root = inflater.inflate(R.layout.popup_course_menu, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static PopupCourseMenuBinding bind(@NonNull View rootView) {
    android.widget.TextView tvCopyAll = rootView.findViewById(R.id.tv_copy_all);
    if (tvCopyAll == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_copy_all));
    android.widget.TextView tvCopyNote = rootView.findViewById(R.id.tv_copy_note);
    if (tvCopyNote == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_copy_note));
    // A root of any class other than LinearLayout makes this cast throw ClassCastException.
    return new PopupCourseMenuBinding((android.widget.LinearLayout) rootView, tvCopyAll, tvCopyNote);
  }
}
