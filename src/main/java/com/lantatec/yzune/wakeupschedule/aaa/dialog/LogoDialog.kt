/*
 * Shows a full-screen dialog that plays an animation over a tinted window background and closes
 * itself after delayMillis. The window color comes from the background color string combined with
 * alpha. onCreate builds the content and posts the timed dismissal on a main-looper handler. Both
 * dismiss and detaching drop pending posts and stop the animation.
 */
package com.lantatec.yzune.wakeupschedule.aaa.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.lantatec.yzune.wakeupschedule.R
import com.dx.common.ui.widget.SecureLottieAnimationView

class LogoDialog(
    private val activity: Activity,
    private val alpha: Float,
    private val background: String,
    private val delayMillis: Int
) : Dialog(activity, R.style.Dialog) {

    private lateinit var lottieAnimationView: SecureLottieAnimationView
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Builds an #AARRGGBB string, with alpha clamped to 0..1 and then scaled. For example, alpha
     * 0.5 with pure red gives (0.5*255).toInt() = 127, which yields "#7FFF0000".
     */
    private fun toHexColor(alpha: Float, color: Int): String {
        val alphaValue = (alpha.coerceIn(0f, 1f) * 255).toInt()

        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        return String.format("#%02X%02X%02X%02X", alphaValue, red, green, blue)
    }

    private fun showLogo() {
        // Color.parseColor throws IllegalArgumentException if background is not a parseable color
        // string.
        val hexColor = toHexColor(alpha, Color.parseColor(background))
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.activity_angle_logo, null)
        setContentView(view)
        view.setBackgroundResource(R.drawable.bg_splash)

        lottieAnimationView = view.findViewById(R.id.animation) as SecureLottieAnimationView
        lottieAnimationView.playAnimation()

        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        lp?.dimAmount = 0.0f
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor(hexColor)));
        window?.attributes = lp

        // Inside the lambda, this is the dialog; because the handler uses the main looper, the
        // dismissal runs on the UI thread.
        handler.postDelayed({ dismissDialog(this) }, delayMillis.toLong())
    }

    override fun show() {
        super.show()
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so the dialog's enter and exit animations use this style.
        window?.setWindowAnimations(R.style.DialogAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        showLogo()
    }

    /**
     * Removing all callbacks with a null token also drops the pending timed dismissal.
     */
    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        lottieAnimationView.cancelAnimation()

        super.onDetachedFromWindow()
    }

    companion object {
        private fun dismissDialog(dialog: LogoDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Stops the timer and the animation first, then calls the real dismiss only while the activity
     * is neither finishing nor destroyed. The lateinit animation view means this needs onCreate to
     * have run already.
     */
    override fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        lottieAnimationView.cancelAnimation()

        if (!activity.isFinishing && !activity.isDestroyed) {
            super.dismiss()
        }
    }
}
