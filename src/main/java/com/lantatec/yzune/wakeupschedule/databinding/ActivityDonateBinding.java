/*
 * Binds a layout whose root is a LinearLayoutCompat: bind looks up three required children by id
 * and one button, and the private constructor stores them with the root in final fields. Lookups
 * run in a fixed order and stop at the first missing view, whose resource name is put into a
 * NullPointerException.
 */
package com.lantatec.yzune.wakeupschedule.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

public final class ActivityDonateBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat layoutFirst;

  @NonNull
  public final LinearLayoutCompat layoutFourth;

  @NonNull
  public final LinearLayoutCompat layoutSecond;

  @NonNull
  public final LinearLayoutCompat layoutThird;

  @NonNull
  public final MaterialButton materialButton;

  private ActivityDonateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat layoutFirst, @NonNull LinearLayoutCompat layoutFourth,
      @NonNull LinearLayoutCompat layoutSecond, @NonNull LinearLayoutCompat layoutThird,
      @NonNull MaterialButton materialButton) {
    this.rootView = rootView;
    this.layoutFirst = layoutFirst;
    this.layoutFourth = layoutFourth;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.materialButton = materialButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDonateBinding bind(@NonNull View rootView) {
    // id of the view currently looked up, reported if it is missing
    int id = 2131297237;
    LinearLayoutCompat layoutFirst =
        (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, 2131297237);
    if (layoutFirst != null) {
      // Set before each lookup so that, if this one fails, the error names this view and not an
      // earlier one that was found.
      id = 2131297238;
      LinearLayoutCompat layoutFourth =
          (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, 2131297238);
      if (layoutFourth != null) {
        id = 2131297248;
        LinearLayoutCompat layoutSecond =
            (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, 2131297248);
        if (layoutSecond != null) {
          // Not looked up: the root itself is cast, so rootView must be a LinearLayoutCompat or
          // this cast throws ClassCastException.
          LinearLayoutCompat layoutThird = (LinearLayoutCompat) rootView;
          id = 2131297984;
          MaterialButton materialButton =
              (MaterialButton) ViewBindings.findChildViewById(rootView, 2131297984);
          if (materialButton != null) {
            // The root fills both the rootView and layoutThird slots, so getRoot() and layoutThird
            // return the same object.
            return new ActivityDonateBinding(layoutThird, layoutFirst, layoutFourth,
                layoutSecond, layoutThird, materialButton);
          }
        }
      }
    }
    // Reached only after some lookup returned null; id still holds that view's id, so if
    // layoutSecond is absent the message names the third id tried.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
