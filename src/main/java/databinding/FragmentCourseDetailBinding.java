/*
 * Gives typed access to the course detail fragment layout, whose root is a NestedScrollView. bind
 * looks up twenty-one child views by id, and inflate reaches bind after building a new tree. The
 * twenty-second field, scrollView, is the root itself rather than a looked-up child. Each lookup
 * that comes back null ends bind with a NullPointerException naming that id, so an instance exists
 * only when every view was found. Some fields are typed plain View, which accepts any view class
 * with that id. The others are cast to TextView, EditText or LinearLayout when looked up.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/fragment_course_detail.xml, written by hand in the form the generator gives. */
public final class FragmentCourseDetailBinding implements ViewBinding {
  /**
   * The same object as scrollView; bind passes one NestedScrollView for both.
   */
  @NonNull
  private final androidx.core.widget.NestedScrollView rootView;

  @NonNull
  public final android.widget.TextView tvWeekDetail;

  /**
   * Typed plain View, like ivMore, llNote, llTeacher, llRoom, llWeek, llTime, viewTitleAccent and
   * llCredit. No cast happens at lookup, so the layout may use any view class here, but callers
   * get only View methods.
   */
  @NonNull
  public final android.view.View llConflictTitle;

  /**
   * Must be a LinearLayout or a subclass of it in the layout, or the lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final android.widget.LinearLayout llConflicts;

  @NonNull
  public final android.widget.TextView tvDelete;

  @NonNull
  public final android.widget.TextView tvEdit;

  @NonNull
  public final android.view.View ivMore;

  @NonNull
  public final android.view.View llNote;

  @NonNull
  public final android.widget.TextView tvNoteOnce;

  @NonNull
  public final android.widget.TextView tvNoteAll;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.view.View llTeacher;

  @NonNull
  public final android.view.View llRoom;

  @NonNull
  public final android.view.View llWeek;

  @NonNull
  public final android.view.View llTime;

  /**
   * The only field typed EditText. A plain TextView under this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final android.widget.EditText etNote;

  /**
   * Typed TextView, so any TextView, including an EditText, binds here.
   */
  @NonNull
  public final android.widget.TextView etTime;

  /**
   * Not looked up by id. Callers that hold this field and callers of getRoot reach the same
   * NestedScrollView.
   */
  @NonNull
  public final androidx.core.widget.NestedScrollView scrollView;

  @NonNull
  public final android.view.View viewTitleAccent;

  @NonNull
  public final android.view.View llCredit;

  @NonNull
  public final android.widget.TextView tvCredit;

  @NonNull
  public final android.widget.TextView tvTeacher;

  @NonNull
  public final android.widget.TextView tvRoom;

  /**
   * Private and reached only from bind, which has already checked every argument. The root is
   * passed twice, as rootView and as scrollView.
   */
  private FragmentCourseDetailBinding(@NonNull androidx.core.widget.NestedScrollView rootView, android.widget.TextView tvWeekDetail, android.view.View llConflictTitle, android.widget.LinearLayout llConflicts, android.widget.TextView tvDelete, android.widget.TextView tvEdit, android.view.View ivMore, android.view.View llNote, android.widget.TextView tvNoteOnce, android.widget.TextView tvNoteAll, android.widget.TextView tvTitle, android.view.View llTeacher, android.view.View llRoom, android.view.View llWeek, android.view.View llTime, android.widget.EditText etNote, android.widget.TextView etTime, androidx.core.widget.NestedScrollView scrollView, android.view.View viewTitleAccent, android.view.View llCredit, android.widget.TextView tvCredit, android.widget.TextView tvTeacher, android.widget.TextView tvRoom) {
    this.rootView = rootView;
    this.tvWeekDetail = tvWeekDetail;
    this.llConflictTitle = llConflictTitle;
    this.llConflicts = llConflicts;
    this.tvDelete = tvDelete;
    this.tvEdit = tvEdit;
    this.ivMore = ivMore;
    this.llNote = llNote;
    this.tvNoteOnce = tvNoteOnce;
    this.tvNoteAll = tvNoteAll;
    this.tvTitle = tvTitle;
    this.llTeacher = llTeacher;
    this.llRoom = llRoom;
    this.llWeek = llWeek;
    this.llTime = llTime;
    this.etNote = etNote;
    this.etTime = etTime;
    this.scrollView = scrollView;
    this.viewTitleAccent = viewTitleAccent;
    this.llCredit = llCredit;
    this.tvCredit = tvCredit;
    this.tvTeacher = tvTeacher;
    this.tvRoom = tvRoom;
  }

  /**
   * Returns the NestedScrollView root, the same object as scrollView.
   */
  @Override
  @NonNull
  public androidx.core.widget.NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the parent only supplies layout params for the new root.
    View root = inflater.inflate(R.layout.fragment_course_detail, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static FragmentCourseDetailBinding bind(@NonNull View rootView) {
    // Lookups run in a fixed order and stop at the first missing id. When several ids are absent,
    // the exception names only the earliest one.
    android.widget.TextView tvWeekDetail = rootView.findViewById(R.id.tv_week_detail);
    if (tvWeekDetail == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_week_detail));
    // A View-typed local needs no cast, so any view with this id passes. Only absence fails.
    android.view.View llConflictTitle = rootView.findViewById(R.id.ll_conflict_title);
    if (llConflictTitle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_conflict_title));
    android.widget.LinearLayout llConflicts = rootView.findViewById(R.id.ll_conflicts);
    if (llConflicts == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_conflicts));
    android.widget.TextView tvDelete = rootView.findViewById(R.id.tv_delete);
    if (tvDelete == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_delete));
    android.widget.TextView tvEdit = rootView.findViewById(R.id.tv_edit);
    if (tvEdit == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_edit));
    android.view.View ivMore = rootView.findViewById(R.id.iv_more);
    if (ivMore == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_more));
    android.view.View llNote = rootView.findViewById(R.id.ll_note);
    if (llNote == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_note));
    android.widget.TextView tvNoteOnce = rootView.findViewById(R.id.tv_note_once);
    if (tvNoteOnce == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_note_once));
    android.widget.TextView tvNoteAll = rootView.findViewById(R.id.tv_note_all);
    if (tvNoteAll == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_note_all));
    android.widget.TextView tvTitle = rootView.findViewById(R.id.tv_title);
    if (tvTitle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_title));
    android.view.View llTeacher = rootView.findViewById(R.id.ll_teacher);
    if (llTeacher == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_teacher));
    android.view.View llRoom = rootView.findViewById(R.id.ll_room);
    if (llRoom == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_room));
    android.view.View llWeek = rootView.findViewById(R.id.ll_week);
    if (llWeek == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_week));
    android.view.View llTime = rootView.findViewById(R.id.ll_time);
    if (llTime == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_time));
    // The EditText local casts the result of the lookup. A view of another class here throws
    // ClassCastException, not a NullPointerException.
    android.widget.EditText etNote = rootView.findViewById(R.id.et_note);
    if (etNote == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.et_note));
    android.widget.TextView etTime = rootView.findViewById(R.id.et_time);
    if (etTime == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.et_time));
    android.view.View viewTitleAccent = rootView.findViewById(R.id.view_title_accent);
    if (viewTitleAccent == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.view_title_accent));
    android.view.View llCredit = rootView.findViewById(R.id.ll_credit);
    if (llCredit == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ll_credit));
    android.widget.TextView tvCredit = rootView.findViewById(R.id.tv_credit);
    if (tvCredit == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_credit));
    android.widget.TextView tvTeacher = rootView.findViewById(R.id.tv_teacher);
    if (tvTeacher == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_teacher));
    android.widget.TextView tvRoom = rootView.findViewById(R.id.tv_room);
    if (tvRoom == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_room));
    // rootView is cast twice, once for the root and once for scrollView. A root that is not a
    // NestedScrollView fails here, after all twenty-one lookups have passed.
    return new FragmentCourseDetailBinding((androidx.core.widget.NestedScrollView) rootView, tvWeekDetail, llConflictTitle, llConflicts, tvDelete, tvEdit, ivMore, llNote, tvNoteOnce, tvNoteAll, tvTitle, llTeacher, llRoom, llWeek, llTime, etNote, etTime, (androidx.core.widget.NestedScrollView) rootView, viewTitleAccent, llCredit, tvCredit, tvTeacher, tvRoom);
  }
}
