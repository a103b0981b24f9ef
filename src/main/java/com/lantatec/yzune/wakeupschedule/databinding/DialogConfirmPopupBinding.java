/*
 * Holds the views of the confirm dialog layout: a title plus cancel and confirm buttons under a
 * LinearLayout root. inflate builds the layout without a parent and hands it to bind, which looks
 * up each view by id once so callers read them as fields.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lantatec.yzune.wakeupschedule.R;

/** Binding for layout dialog_confirm_popup. */
public final class DialogConfirmPopupBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView tvTitle;
  public final Button btnCancel;
  public final Button btnConfirm;

  private DialogConfirmPopupBinding(LinearLayout rootView, TextView tvTitle, Button btnCancel, Button btnConfirm) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogConfirmPopupBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.dialog_confirm_popup, null, false));
  }

  public static DialogConfirmPopupBinding bind(View rootView) {
    // The root must be a LinearLayout or the cast fails; an id missing from the layout leaves its
    // field null.
    return new DialogConfirmPopupBinding((LinearLayout) rootView, rootView.findViewById(R.id.tv_title),
        rootView.findViewById(R.id.btn_cancel), rootView.findViewById(R.id.btn_confirm));
  }
}
