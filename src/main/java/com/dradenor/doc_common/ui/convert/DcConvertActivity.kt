/*
 * Shows the results of conversion tasks held in ConvertTaskHolder. The user can switch between
 * Word, extracted-text and Excel tabs and export the chosen result. onCreate closes the screen
 * when no task exists; otherwise it restores the first task's type through switchConvertType. That
 * method swaps the tab fragment and moves one shared LiveData observer onto the chosen type's
 * task, so the export controls follow that task's state. Export waits for the provider's access
 * check and shows a non-cancelable dialog until the view model's callback opens the export screen.
 */
package com.dradenor.doc_common.ui.convert

import logging.Logger
import helper.ActivityHelper
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.dradenor.doc_common.R
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.databinding.DocTransLayoutConvertActivityBinding
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.convert.export.DcExportActivity
import com.dradenor.doc_common.ui.convert.fragment.ExcelFragment
import com.dradenor.doc_common.ui.convert.fragment.ExtractTextFragment
import com.dradenor.doc_common.ui.convert.fragment.TypeFragment
import com.dradenor.doc_common.ui.convert.fragment.WordFragment
import tracking.EventTracker

class DcConvertActivity : BaseActivity(), View.OnClickListener {

    private var binding: DocTransLayoutConvertActivityBinding? = null
    private val viewModel by viewModels<ConvertViewModel>()
    /**
     * Read from the CONVERT_FROM extra in onCreate and sent with GQM_025. The values "3" and "4"
     * make back press unbind tasks whatever their state.
     */
    private var convertFrom = "0"

    /**
     * The tab fragment last shown, which showTypeFragment hides before it shows another.
     */
    private var currentFragment: TypeFragment? = null
    /**
     * The type whose task currently holds the observer; switchConvertType reads it to detach the
     * observer before overwriting it.
     */
    private var convertType = ConvertType.WORD
    private var loadingDialog: Dialog? = null
    private val logger = Logger.create("DcConvertActivity")

    override fun onBackPressed() {
        // Maps the first task's state to a quit code: success gives "2", in progress gives "1",
        // and any other state, or no task at all, gives "0".
        val first = ConvertTaskHolder.getFirstTask()
        val source = when (first?.getStateLive()?.value) {
            ConvertState.CONVERT_SUCCESS -> "2"
            ConvertState.CONVERT_IN_PROGRESS -> "1"
            else -> "0"
        }
        EventTracker.trackWithParam("GQM_026", "quitstate", source)

        // Unbinds only tasks that have ended, by success or by failure; a task still in progress
        // stays bound unless the next line applies.
        if (first?.getStateLive()?.value.let { it == ConvertState.CONVERT_SUCCESS || it?.isFailure() == true }) ConvertTaskHolder.unbind()
        if (convertFrom == "3" || convertFrom == "4") ConvertTaskHolder.unbind()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no task there is nothing to show, so the screen closes before inflating; binding
        // then stays null.
        if (ConvertTaskHolder.getFirstTask() == null) {
            finish()
            return
        }

        val b = DocTransLayoutConvertActivityBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)

        convertFrom = intent?.getStringExtra("CONVERT_FROM") ?: "0"
        applyStatusBarMargin()
        bindClickListeners()
        // Must run after binding is set, because switchConvertType writes tab selection and
        // visibility through it.
        restoreConvertTask()
        setLoading(false)
        EventTracker.trackWithParam("GQM_025", "convertsource", convertFrom)
        EventTracker.track("HTT_023")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.convert_back -> onBackPressed()
            R.id.convert_copy_text -> {
                resetExtractText()
            }
            R.id.convert_blow_text -> {
                restartExtractText()
            }
            R.id.convert_text_type -> switchConvertType(ConvertType.EXTRACT_TEXT)
            R.id.convert_word_type -> switchConvertType(ConvertType.WORD)
            R.id.convert_excel_type -> switchConvertType(ConvertType.EXCEL)
            R.id.convert_feedback -> ZybDocCommon.provider.openConvertPage(this, false, 0)
            R.id.convert_completed -> {
                // Export starts only if the callback reports access; GQM_028 is tracked on every
                // tap, whatever the check returns.
                ZybDocCommon.provider.getActivityGate().checkAccess(this) { ok ->
                    if (ok) doExport()
                }
                EventTracker.track("GQM_028")
            }
        }
    }

    private fun doExport() {
        showLoadingDialog()
        // The callback dismisses the dialog, flags the extract-text fragment to reload on resume,
        // and then opens the export screen.
        viewModel.export(this, convertType) {
            loadingDialog?.dismiss()
            stopExtractText()
            val intent = DcExportActivity.createIntent(this)
            startActivity(intent)
        }
    }

    /**
     * Lazy, so one Observer instance is shared; removeObserver in switchConvertType only detaches
     * the exact instance that was added.
     */
    private val observer by lazy { Observer<ConvertState> { state -> updateExportButtons(state) } }

    private fun switchConvertType(type: ConvertType) {
        // Detaches from the previous type's task first, so that task's later state changes no
        // longer drive the buttons. On the first call convertType is still WORD; if no WORD task
        // exists, nothing is removed.
        ConvertTaskHolder.findTask(convertType)?.getStateLive()?.removeObserver(observer)
        convertType = type
        viewModel.refreshTask(type)

        // Only the copy and "blow" controls differ between tabs: they are visible solely on the
        // extract-text tab.
        var state: ConvertState? = null

        when (type) {
            ConvertType.WORD -> {
                binding?.wordType?.isSelected = true
                binding?.textType?.isSelected = false
                binding?.excelType?.isSelected = false
                binding?.copyTextLayout?.visibility = View.GONE
                binding?.blowTextLayout?.visibility = View.GONE
                showTypeFragment(WordFragment::class.java)
            }
            ConvertType.EXTRACT_TEXT -> {
                binding?.wordType?.isSelected = false
                binding?.textType?.isSelected = true
                binding?.excelType?.isSelected = false
                binding?.copyTextLayout?.visibility = View.VISIBLE
                binding?.blowTextLayout?.visibility = View.VISIBLE
                showTypeFragment(ExtractTextFragment::class.java)
            }
            ConvertType.EXCEL -> {
                binding?.wordType?.isSelected = false
                binding?.textType?.isSelected = false
                binding?.excelType?.isSelected = true
                binding?.copyTextLayout?.visibility = View.GONE
                binding?.blowTextLayout?.visibility = View.GONE
                showTypeFragment(ExcelFragment::class.java)
            }
            else -> {}
        }

        // Buttons are set from the current value at once; a type with no task yields null, which
        // disables them. The observer is then tied to this activity's lifecycle.
        val mutex = ConvertTaskHolder.findTask(type)?.getStateLive()
        state = mutex?.value
        updateExportButtons(state)

        mutex?.observe(this, observer)
    }

    /**
     * Fragments are tagged with their class name so each tab is reused. A new fragment is added
     * after hiding the current one; a detached one is re-attached; an attached one is shown while
     * the current one is hidden.
     */
    private fun showTypeFragment(clazz: Class<*>) {
        val fm = supportFragmentManager
        val trans = fm.beginTransaction()

        var fragment: TypeFragment? = null

        // The tag lookup is only attempted when the manager already holds fragments.
        if (fm.fragments.isNotEmpty()) {
            fragment = fm.findFragmentByTag(clazz.name) as? TypeFragment
        }

        if (fragment == null) {
            if (currentFragment != null && !currentFragment!!.isDetached) {
                trans.hide(currentFragment!!)
            }
            // Created through the fragment factory; a class that is not a TypeFragment is not
            // added and does not become current.
            val objFragment = fm.fragmentFactory.instantiate(classLoader, clazz.name)
            if (objFragment is TypeFragment) {
                trans.add(R.id.convert_fragment, objFragment, clazz.name)
                currentFragment = objFragment
            }
        } else {
                if(fragment.isDetached) {
                    trans.attach(fragment)
                    if (currentFragment != fragment) {
                        if (currentFragment != null && !currentFragment!!.isDetached) {
                            trans.hide(currentFragment!!)
                        }
                        currentFragment = fragment
                    }
                }else{
                    if(currentFragment!=fragment){
                        currentFragment?.let { trans.hide(it) }
                        trans.show(fragment)
                        currentFragment = fragment
                    }
                }
        }

        // Commits even after the state has been saved, so this transaction may be lost if the
        // activity is later restored.
        trans.commitAllowingStateLoss()
    }

    /**
     * Opens on the tab of the first task's type; with no task, no tab is selected.
     */
    private fun restoreConvertTask() {
        ConvertTaskHolder.getFirstTask()?.let { task ->
            switchConvertType(task.getConvertType())
        }
    }

    /**
     * Moves the title container down by the status bar height, so it sits below the translucent
     * status bar applied next.
     */
    private fun applyStatusBarMargin() {
        val titleLP = binding?.titleContainer?.layoutParams as? ViewGroup.MarginLayoutParams
        titleLP?.topMargin = ActivityHelper.getStatusBarHeight(this)
        binding?.titleContainer?.layoutParams = titleLP
        applyTranslucentStatusBar()
    }

    /**
     * Only CONVERT_SUCCESS enables the controls. Any other state, or null when the type has no
     * task, disables all five views.
     */
    private fun updateExportButtons(state: ConvertState?) {
        val enabled = state == ConvertState.CONVERT_SUCCESS
        binding?.copyIcon?.isEnabled = enabled
        binding?.copyLabel?.isEnabled = enabled
        binding?.blowIcon?.isEnabled = enabled
        binding?.blowLabel?.isEnabled = enabled
        binding?.completedText?.isEnabled = enabled
    }

    /**
     * Looks up the extract-text fragment by its tag; if that tab was never opened, the lookup is
     * null and nothing happens. Exceptions are printed and swallowed, as in the two helpers below.
     */
    private fun resetExtractText() {
        try {
            val fragment =
                supportFragmentManager.findFragmentByTag(ExtractTextFragment::class.java.name) as? ExtractTextFragment
            fragment?.copyCurrentPageText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the fragment to reload when it resumes, which happens when the user returns from the
     * export screen.
     */
    private fun stopExtractText() {
        try {
            val fragment =
                supportFragmentManager.findFragmentByTag(ExtractTextFragment::class.java.name) as? ExtractTextFragment
            fragment?.setReloadOnResume(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the extract-text fragment to request its current page again.
     */
    private fun restartExtractText() {
        try {
            val fragment =
                supportFragmentManager.findFragmentByTag(ExtractTextFragment::class.java.name) as? ExtractTextFragment
            fragment?.requestCurrentPage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindClickListeners() {
        binding?.backButton?.setOnClickListener(this)
        binding?.feedback?.setOnClickListener(this)
        binding?.completedText?.setOnClickListener(this)
        binding?.copyTextLayout?.setOnClickListener(this)
        binding?.blowTextLayout?.setOnClickListener(this)
        binding?.textType?.setOnClickListener(this)
        binding?.wordType?.setOnClickListener(this)
        binding?.excelType?.setOnClickListener(this)
    }

    /** The activity's waiting dialog, shown while a tab is being set up. */
    private fun setLoading(loading: Boolean) {
        if (loading) ActivityHelper.showLoading(this) else ActivityHelper.hideLoading(this)
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by touch or back, so only the
     * export callback dismisses it.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            val dialog = Dialog(this, R.style.DocTransparentDialog)
            val view = LayoutInflater.from(this).inflate(R.layout.dcl_loading_layout, null)
            view.findViewById<TextView>(R.id.loading_text).text = getString(R.string.doc_trans_export_loading)
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            loadingDialog = dialog
        }
        loadingDialog?.show()
    }

    companion object {
        /**
         * The default "0" matches the fallback onCreate uses when the extra is missing.
         */
        fun createIntent(
            context: Context,
            from: String = "0"
        ): Intent {
            val intent = Intent(context, DcConvertActivity::class.java)
            intent.putExtra("CONVERT_FROM", from)
            return intent
        }
    }
}
