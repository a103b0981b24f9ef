/*
 * Binds one conflict row of the layout: a name TextView and an AppCompatImageView under a
 * LinearLayout root. inflate builds the row and hands it to bind. bind looks up both views by id
 * and throws a NullPointerException naming the first missing one, so a built instance always holds
 * both.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** View binding of layout/item_conflict.xml, written by hand in the form the generator gives. */
public final class ItemConflictBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvConflictName;

  /**
   * The lookup casts to AppCompatImageView. A plain ImageView under this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivConflictRadio;

  /**
   * Private, so bind, with its checks, is the only path to an instance.
   */
  private ItemConflictBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView tvConflictName, androidx.appcompat.widget.AppCompatImageView ivConflictRadio) {
    this.rootView = rootView;
    this.tvConflictName = tvConflictName;
    this.ivConflictRadio = ivConflictRadio;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConflictBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the parent only supplies layout params. The next line adds the
    // row when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_conflict, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static ItemConflictBinding bind(@NonNull View rootView) {
    android.widget.TextView tvConflictName = rootView.findViewById(R.id.tv_conflict_name);
    if (tvConflictName == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_conflict_name));
    androidx.appcompat.widget.AppCompatImageView ivConflictRadio = rootView.findViewById(R.id.iv_conflict_radio);
    if (ivConflictRadio == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_conflict_radio));
    // The row root must be a LinearLayout, or this cast throws ClassCastException.
    return new ItemConflictBinding((android.widget.LinearLayout) rootView, tvConflictName, ivConflictRadio);
  }
}
