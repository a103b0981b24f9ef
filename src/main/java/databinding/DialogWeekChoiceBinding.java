/*
 * Binds the week choice dialog layout to four TextView fields under a LinearLayout root. Callers
 * either inflate a new tree with inflate, which hands it on to bind, or pass an existing tree
 * straight to bind. bind looks up each view by id, in the order the fields are declared. It throws
 * a NullPointerException naming the first id it cannot find, so no instance is ever built with a
 * view missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/dialog_week_choice.xml, written by hand in the form the generator gives. */
public final class DialogWeekChoiceBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvWeekOne;

  @NonNull
  public final android.widget.TextView tvWeekTwo;

  @NonNull
  public final android.widget.TextView tvWeekThree;

  @NonNull
  public final android.widget.TextView tvWeekCancel;

  /**
   * Private, so bind is the only way in, and each field holds a view that bind has already found.
   */
  private DialogWeekChoiceBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView tvWeekOne, android.widget.TextView tvWeekTwo, android.widget.TextView tvWeekThree, android.widget.TextView tvWeekCancel) {
    this.rootView = rootView;
    this.tvWeekOne = tvWeekOne;
    this.tvWeekTwo = tvWeekTwo;
    this.tvWeekThree = tvWeekThree;
    this.tvWeekCancel = tvWeekCancel;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWeekChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. The root joins the parent on the
    // next line, and only when attachToParent is true. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_week_choice, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static DialogWeekChoiceBinding bind(@NonNull View rootView) {
    // findViewById also checks rootView itself. The assignment to a TextView local casts the
    // result, so a view of an unrelated class with this id throws ClassCastException.
    android.widget.TextView tvWeekOne = rootView.findViewById(R.id.tv_week_one);
    if (tvWeekOne == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_week_one));
    android.widget.TextView tvWeekTwo = rootView.findViewById(R.id.tv_week_two);
    if (tvWeekTwo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_week_two));
    android.widget.TextView tvWeekThree = rootView.findViewById(R.id.tv_week_three);
    if (tvWeekThree == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_week_three));
    android.widget.TextView tvWeekCancel = rootView.findViewById(R.id.tv_week_cancel);
    if (tvWeekCancel == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_week_cancel));
    // The root must be a LinearLayout. Any other class makes this cast fail after all four lookups
    // have passed.
    return new DialogWeekChoiceBinding((android.widget.LinearLayout) rootView, tvWeekOne, tvWeekTwo, tvWeekThree, tvWeekCancel);
  }
}
