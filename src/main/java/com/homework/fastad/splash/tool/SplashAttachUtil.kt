package com.homework.fastad.splash.tool

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** Puts a splash view over the page, in the root tagged "splash_create_root" that the splash spot removes when the splash ends. */
object SplashAttachUtil {
    const val SPLASH_ROOT = "splash_create_root"

    fun attachToActivity(activity: Activity?, view: View?) {
        // Nothing happens without a page or a view.
        val content = activity?.findViewById<FrameLayout>(android.R.id.content) ?: return
        view ?: return
        // The tagged root is reused, so repeated attaches stack inside one root.
        var root = content.findViewWithTag<FrameLayout>(SPLASH_ROOT)
        if (root == null) {
            root = FrameLayout(content.context).apply { tag = SPLASH_ROOT }
            content.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        (view.parent as? ViewGroup)?.removeView(view)
        // The view is detached first, since a view with a parent cannot be added again.
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
