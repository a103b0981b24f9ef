/*
 * Gives typed access to the calendar course detail layout: a LinearLayout root holding a TextView,
 * a LinearLayoutCompat and a FrameLayout. inflate builds a new view tree and passes it to bind.
 * bind looks up the three child views by id and throws a NullPointerException naming the first one
 * it cannot find. Only after every lookup passes does bind call the private constructor, so every
 * public field of a built instance holds a view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/calendar_course_detail.xml, written by hand in the form the generator gives. */
public final class CalendarCourseDetailBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvTimeConflictCourses;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat rgTimeConflictCourses;

  @NonNull
  public final android.widget.FrameLayout flContent;

  /**
   * Only bind calls this, and only after checking each view, so the parameters need no null checks
   * of their own.
   */
  private CalendarCourseDetailBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView tvTimeConflictCourses, androidx.appcompat.widget.LinearLayoutCompat rgTimeConflictCourses, android.widget.FrameLayout flContent) {
    this.rootView = rootView;
    this.tvTimeConflictCourses = tvTimeConflictCourses;
    this.rgTimeConflictCourses = rgTimeConflictCourses;
    this.flContent = flContent;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarCourseDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply layout params for the
    // root without adding it. Adding is left to the next line.
    View root = inflater.inflate(R.layout.calendar_course_detail, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static CalendarCourseDetailBinding bind(@NonNull View rootView) {
    // findViewById searches the whole tree under rootView. A view of another class under this id
    // makes the typed assignment throw ClassCastException.
    android.widget.TextView tvTimeConflictCourses = rootView.findViewById(R.id.tv_time_conflict_courses);
    if (tvTimeConflictCourses == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_time_conflict_courses));
    androidx.appcompat.widget.LinearLayoutCompat rgTimeConflictCourses = rootView.findViewById(R.id.rg_time_conflict_courses);
    if (rgTimeConflictCourses == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.rg_time_conflict_courses));
    android.widget.FrameLayout flContent = rootView.findViewById(R.id.fl_content);
    if (flContent == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.fl_content));
    // The cast throws ClassCastException unless the root is a LinearLayout, which is the type
    // getRoot returns.
    return new CalendarCourseDetailBinding((android.widget.LinearLayout) rootView, tvTimeConflictCourses, rgTimeConflictCourses, flContent);
  }
}
