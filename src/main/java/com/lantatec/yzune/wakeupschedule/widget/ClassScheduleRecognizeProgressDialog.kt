/*
 * Shows a full-screen, non-cancellable dialog with simulated recognition progress. A vertical text
 * view cycles through a string array while a CountDownTimer ticks every 50 ms and maps elapsed
 * time to a percentage for the text and the progress bar. onCreate builds the views and the timer,
 * show starts the timer, and dismiss stops both. When the timer runs out, it reports success
 * through callBack and closes the dialog.
 */
package com.lantatec.yzune.wakeupschedule.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lantatec.yzune.wakeupschedule.R
import report.CrashReporter

class ClassScheduleRecognizeProgressDialog(
    private val context: Activity,
    val callBack: (success: Boolean) -> Unit
) : Dialog(context, R.style.TransparentDialog) {
    private var countDownTimer: CountDownTimer? = null
    private lateinit var textview: VerticalTextview
    fun initViews() {
        setContentView(R.layout.dialog_recognize_progress)
        textview = findViewById(com.kwad.sdk.R.id.text)
        // Closing by hand dismisses the dialog without invoking callBack.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        val texts: Array<String> = context.resources.getStringArray(R.array.class_schedule_recognize_progress_text)
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            window?.attributes = this
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawableResource(R.color.translucent)
        val progress: TextView = findViewById(R.id.progress)
        val progressBar: RoundedGradientCornerProgressBar = findViewById(R.id.progress_bar)
        textview.apply {
            setTextList(texts.toList())
            setText(15f, 5, ContextCompat.getColor(context, R.color.apptheme_color))
            setTextStillTime(3000)
            setAnimTime(300)
            startAutoScroll()
        }
        // Runs for 300000 ms, which is five minutes, and ticks every 50 ms.
        countDownTimer = object : CountDownTimer((6 * 50 * 1000).toLong(), 50) {
            override fun onTick(millisUntilFinished: Long) {
                val time = 6 * 50 * 1000 - millisUntilFinished
                // first 5 seconds climb to 80%, the remaining time creeps towards 100%
                var percent = if (time < 5000) {
                    80 * time / 5000f
                } else {
                    // At 5 s elapsed, millisUntilFinished is 295000, which gives exactly 80, so
                    // the curve is continuous. With 147500 left, the value is 80 +
                    // 20*147500/295000 = 90. It reaches 100 only at the very end, which is why the
                    // cap below holds it at 99.
                    80 + 20 * (295000 - millisUntilFinished) / 295000f
                }.toInt()
                if (percent > 99) percent = 99
                progress.text = "${percent}%"
                progressBar.setProgress(percent)
            }
            override fun onFinish() {
                progress.text = "99%"
                callBack.invoke(true)
                progressBar.setProgress(99)
                dismiss()
            }
        }
    }
    override fun dismiss() {
        countDownTimer?.cancel()
        // textview is lateinit, so this requires that onCreate has already run.
        textview.onDestroy()
        // Skips the real dismiss once the activity is finishing or destroyed. It reports an
        // IllegalArgumentException from super.dismiss instead of rethrowing it.
        if (!context.isFinishing && !context.isDestroyed) {
            try {
                super.dismiss()
            } catch (e: IllegalArgumentException) {
                CrashReporter.report(e)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }
    override fun show() {
        super.show()
        // For a dialog not yet created, super.show runs onCreate first, so the timer exists here
        // and the progress starts when the dialog appears.
        countDownTimer?.start()
    }
}
