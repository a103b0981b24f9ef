/*
 * Shows a Compose scan list and starts two flows from it: scanning through the shared provider,
 * and importing a PDF chosen with the system document picker. A PDF import first passes the
 * provider's storage check, then the runtime permission request, then the picker, then a size
 * limit before DocExporter receives the Uri. Scan results come back through onActivityResult. On
 * resume the list refreshes once whenever ConvertTaskHolder.ready has been set.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.util.FileUtil
import toast.ToastUtils as ToastUtil

class DcScanFragment : Fragment() {
    private val viewModel: DcScanViewModel by viewModels()

    /**
     * Both launchers stay null until registerLaunchers runs, so any `?.launch` made before then
     * does nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var pdfPickerLauncher: ActivityResultLauncher<Intent>? = null

    private fun registerLaunchers() {
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    val openDocIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        type = "application/pdf"
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    // The picker opens after the runtime permission result (or on Android 13+, where it needs none), so both
                    // launchers must already be registered.
                    pdfPickerLauncher?.launch(openDocIntent)
                } catch (th: ActivityNotFoundException) {
                    th.printStackTrace()
                }
            } else {
                ToastUtil.show(getString(R.string.doc_trans_grant_storage_permission))
            }
        }

        pdfPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            // A cancelled pick or a missing result Intent ends the flow silently.
            if (result.resultCode != Activity.RESULT_OK || data == null) return@registerForActivityResult

            val pdfUri = data.data
            val fileSize = FileUtil.getFileSize(context, pdfUri)
            // PDF files must stay below 50 MB
            if (fileSize > 50 * 1024 * 1024) {
                ToastUtil.show("PDF文件大小应小于50MB")
                return@registerForActivityResult
            }

            // The export is skipped when the picked Uri is null or the fragment is no longer
            // attached to an activity.
            pdfUri?.let {
                activity?.let { act ->
                    DocExporter.export(act, 2, it, false)
                }
            }
        }
    }

    private fun launchScanner() {
        // 9 is the business source, 10086 the request code checked in onActivityResult
        ZybDocCommon.provider.startScan(this, 9, 10086)
    }

    private fun openPdfPicker() {
        activity?.let {
            // The permission request is made only when the provider's callback reports true.
            // Otherwise this method does nothing.
            ZybDocCommon.provider.checkStorage(it) { isAllowed ->
                if (isAllowed) {
                    permissionLauncher?.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner's request code with RESULT_OK reaches the provider. Any other code or
        // result is ignored.
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            activity?.let { ZybDocCommon.provider.handleActivityResult(data, it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The launchers are registered before the view is returned, so they exist before any click
        // can call openPdfPicker.
        registerLaunchers()

        return ComposeView(requireContext()).apply {
            setContent {
                ZybDocCommon.provider.renderContent {
                    ScanListScreen(
                        viewModel = viewModel,
                        onIcPDFUploadClick = { openPdfPicker() },
                        onIcScanClick = { launchScanner() }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The shared flag is cleared after the refresh, so each time it is set causes exactly one
        // refresh.
        if (ConvertTaskHolder.ready) {
            viewModel.refresh()
            ConvertTaskHolder.ready = false
        }
    }
}
