/*
 * Runs a camera scan screen that asks for camera permission on each resume, builds its layout once
 * the permission is granted, and routes each decoded code by the kind ScanResult.parse returns.
 * The flow runs from onResume to requestCameraPermission, then to initViews (done once, guarded by
 * contentReady) and resumeScanner. The resultHandling flag drops further decode callbacks while a
 * result is being handled, and retryScan clears it and restarts scanning. pendingTask holds the
 * running RetryableOperation so that onDestroy can cancel it.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.scan

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.zxing.Result
import com.lantatec.yzune.wakeupschedule.R
import com.baidu.homework.activity.base.ZybBaseActivity as BaseActivity2
import com.lantatec.yzune.wakeupschedule.aaa.activity.CommonCacheHybridActivity
import com.lantatec.yzune.wakeupschedule.chooser.utils.CameraPermissions
import com.lantatec.yzune.wakeupschedule.aaa.widget.scancodeview.widget.ScanCodeView
import tracking.EventTracker as Analytics
import operation.RetryableOperation

class QRScanActivity : BaseActivity2(), ScanCodeView.ScanCodeViewListener {

    /**
     * Assigned only in initViews, which runs after the permission is granted, so other code must
     * check contentReady before touching it.
     */
    lateinit var scanCodeView: ScanCodeView
    lateinit var flashButton: ImageView
    /**
     * Set at the end of initViews, which makes repeated grants on later resumes skip rebuilding
     * the layout.
     */
    var contentReady = false
    /**
     * Stops a new request from starting when onResume fires again before the earlier request's
     * callback has arrived.
     */
    var permissionRequesting = false
    /**
     * Time of the last unknown-code toast in milliseconds; starting at 0 means the first such
     * toast always shows.
     */
    var lastBackPressTime = 0L
    var pendingTask: RetryableOperation? = null
    /**
     * True from the start of handleScanResult until retryScan runs.
     */
    var resultHandling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitsSystemWindow(false)
    }

    override fun onDestroy() {
        pendingTask?.cancel()
        pendingTask = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The request runs on every resume, so granting the permission in settings and coming back
        // starts the scanner.
        requestCameraPermission()
    }

    fun initViews() {
        if (contentReady) return
        setContentView(R.layout.activity_qr_scan)
        scanCodeView = findViewById(R.id.scanCodeView)
        flashButton = findViewById(R.id.iv_flash)

        val closeButton = findViewById<View>(R.id.btn_close)
        setupWindowInsets(closeButton)

        scanCodeView.setListener(this)
        scanCodeView.openCameraSuscessStatis()

        closeButton.setOnClickListener { finish() }
        flashButton.setOnClickListener { toggleFlashLight() }
        contentReady = true
    }

    fun setupWindowInsets(closeButton: View) {
        val panel = findViewById<View>(R.id.title_bar)
        // The base margin is read once, so each insets pass adds the status bar height to it and
        // not to an already shifted margin.
        val initialTopMargin = (closeButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(panel) { _, insets ->
            applyTopInset(closeButton, initialTopMargin, insets)
        }
        // Asks for an insets pass now, so the listener runs for the current insets.
        ViewCompat.requestApplyInsets(panel)
    }

    fun applyTopInset(closeButton: View, initialTopMargin: Int, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val params = closeButton.layoutParams as ViewGroup.MarginLayoutParams
        val newTopMargin = initialTopMargin + statusBarTop
        // Example: a base of 12 plus a status bar of 24 gives 36. The params are reassigned only
        // when the value changes, which avoids a relayout on identical passes.
        if (params.topMargin != newTopMargin) {
            params.topMargin = newTopMargin
            closeButton.layoutParams = params
        }
        return insets
    }

    override fun onSurfaceCreateError() {
    }

    override fun onSurfaceChanged(rect: Rect?) {
    }

    override fun onSurfaceChangeError() {
    }

    override fun onScanCodeSuccess(result: Result) {
        // Decodes that arrive while an earlier result is still in flight are ignored.
        if (!resultHandling) {
            handleScanResult(result)
        }
    }

    override fun onOpenCameraFail() {
    }

    override fun onOpenCameraSuccess() {
    }

    override fun onFlashLightStatus(isOn: Boolean) {
        // The icon shows what the next tap will do, so the off icon appears while the light is on.
        flashButton.setImageResource(if (isOn) R.drawable.ic_flash_off else R.drawable.ic_flash_on)
        flashButton.contentDescription = getString(if (isOn) R.string.flash_off else R.string.flash_on)
    }

    fun handleScanResult(result: Result?) {
        resultHandling = true
        when (val scanResult = ScanResult.parse(result?.text)) {
            is ScanResult.ScheduleResult -> {
                openPage(url = scanResult.url, type = scanResult.type)
            }

            is ScanResult.HybridResult -> {
                startActivity(CommonCacheHybridActivity.createIntent(this, scanResult.url))
                finish()
            }

            ScanResult.UnknownResult -> {
                // Show the hint at most once every two seconds
                val now = System.currentTimeMillis()
                // Example: a toast shown at t=1000 blocks the one at t=2500, because 1500 is not
                // greater than 2000, but lets through the one at t=3100.
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now
                    Toast.makeText(this, R.string.not_schedule_file, Toast.LENGTH_SHORT).show()
                }
                // Scanning restarts whether or not the toast was shown.
                retryScan()
            }
        }
    }

    fun toggleFlashLight() {
        if (scanCodeView.isOpenFlashLight()) {
            scanCodeView.closeFlashLight()
        } else {
            scanCodeView.openFlashLight()
        }
    }

    fun requestCameraPermission() {
        if (permissionRequesting) return
        permissionRequesting = true
        CameraPermissions.requestPermission(this) { granted ->
            permissionRequesting = false
            // The callback can arrive after the screen has closed, and view work is skipped in
            // that case.
            if (isFinishing || isDestroyed) return@requestPermission
            if (granted) {
                initViews()
                resumeScanner()
                Analytics.onEvent("JFR_019")
            } else if (CameraPermissions.shouldOpenSettings()) {
                CameraPermissions.openAppSettings(this)
            }
        }
    }

    fun resumeScanner() {
        // Returning to the screen while a result is pending does not restart the camera.
        if (contentReady && !resultHandling) {
            scanCodeView.onResume()
        }
    }

    fun openPage(url: String, type: Int) {
        // Both callbacks clear the reference. The first restarts scanning and the second closes
        // the screen.
        pendingTask = RetryableOperation(
            this,
            url,
            type,
            {
                pendingTask = null
                retryScan()
            },
            {
                pendingTask = null
                finish()
            }
        ).also { it.start() }
    }

    fun retryScan() {
        // The flag is cleared first so that the next decode is accepted.
        resultHandling = false
        if (contentReady) {
            scanCodeView.retryOperation()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, QRScanActivity::class.java).apply {
                // An existing instance in the task is brought forward, and the activities above it
                // are closed.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }
}
