/*
 * Hosts a scan fragment under a custom title bar and registers launchers for turning a picked PDF
 * into a Word document. onCreate inflates the binding, sizes the title bar, shows the fragment and
 * then registers two result launchers. A granted storage permission opens the system document
 * picker, and the picker's result is passed to DocumentConverter with ConvertType.WORD. The title
 * back button and system back both go through goBack, which runs the provider's back handling
 * before finishing.
 */
package com.dradenor.doc_common.ui.index

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dradenor.doc_common.R
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.databinding.DocTransLayoutIndexActivityBinding
import com.dradenor.doc_common.export.DocumentConverter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.index.fragment.DcScanFragment
import toast.ToastUtils as ToastUtil
import display.DensityUtil
import helper.ActivityHelper
import tracking.EventTracker

class DcIndexActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The caller's source goes into the "from" extra, which onCreate reads only to send as a
         * tracking parameter.
         */
        fun createIntent(context: Context, from: String = ""): Intent {
            return Intent(context, DcIndexActivity::class.java).apply {
                putExtra("from", from)
            }
        }
    }

    private var binding: DocTransLayoutIndexActivityBinding? = null

    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var openDocumentLauncher: ActivityResultLauncher<Intent>? = null

    private fun registerResultLaunchers() {
        // The picker opens only when the permission is granted; a denial shows a toast and stops
        // there.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                try {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        type = "application/pdf"
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    // openDocumentLauncher is assigned further down in this method, but both
                    // launchers are registered in the same call, so it is set before this callback
                    // can run.
                    openDocumentLauncher?.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            } else {
                val string = getString(R.string.doc_trans_grant_storage_permission)
                ToastUtil.show(string)
            }
        }

        openDocumentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled pick, a missing intent or a missing URI leaves the screen unchanged.
                result.data?.data?.let { uri ->
                    DocumentConverter.convert(this, uri, ConvertType.WORD)
                }
            }
        }
    }

    private fun setupViews() {
        // Extend the title bar below the status bar
        with(binding?.root?.findViewById<View>(R.id.common_title)) {
            this?.let {
                val layoutParams = it.layoutParams
                val statusBarHeight = ActivityHelper.getStatusBarHeight(this@DcIndexActivity)
                // For example, at density 2 with a 50px status bar the height is 96 + 50 = 146px,
                // and the 50px top padding keeps the visible bar at 96px.
                layoutParams.height = DensityUtil.dpToPx(this@DcIndexActivity, 48f) + statusBarHeight
                it.setPadding(0, statusBarHeight, 0, 0)
                it.layoutParams = layoutParams
            }
        }

        binding?.root?.findViewById<TextView>(R.id.common_tv_title)?.text = getString(R.string.doc_trans_doc_2_word)
        binding?.root?.findViewById<View>(R.id.common_iv_title_back)?.setOnClickListener(this)
        applyTranslucentStatusBar()

        // The fragment is added only when the layout contains the container; commitNow attaches it
        // before setupViews returns.
        if (binding?.recordContainer != null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.record_container, DcScanFragment())
                commitNow()
            }
        }
    }

    private fun goBack() {
        // Both back paths call this, so the provider always handles the back action before finish.
        ZybDocCommon.provider.handleBack(this)
        finish()
    }

    override fun isTitleBarVisible(): Boolean = true

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.common_iv_title_back -> {
                EventTracker.trackEvent("MDD_052")
                goBack()
            }
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DocTransLayoutIndexActivityBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        setupViews()
        // Result launchers must be registered before the activity reaches STARTED, so this call
        // has to stay in onCreate.
        registerResultLaunchers()

        EventTracker.trackEventWithParams("GQJ_001", "WordFrom", intent?.getStringExtra("from") ?: "")
        EventTracker.trackEventWithParams("GQJ_008", "pgName", "1")
    }
}
