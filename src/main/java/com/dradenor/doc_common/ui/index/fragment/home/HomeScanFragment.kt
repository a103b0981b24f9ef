/*
 * Hosts a Compose home-scan screen with two actions: starting a scan through the shared provider,
 * or picking a PDF for export. The PDF path runs a login check first. On older Android versions it
 * then requests storage permission, then opens the system document picker, then checks the file
 * size before calling DocExporter.export. Scan results come back through onActivityResult under
 * the request code used to start the scan and are handed back to the provider. The view model is
 * refreshed on resume, when the fragment is shown again, and whenever the provider's activity gate
 * emits.
 */
package com.dradenor.doc_common.ui.index.fragment.home

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.FileUtil
import toast.ToastUtils as ToastUtil

class HomeScanFragment: Fragment() {
    private var openPdfLauncher: ActivityResultLauncher<Intent>? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private val viewModelLazy: HomeScanViewModel by viewModels<HomeScanViewModel>()

    val viewModel
        get() = viewModelLazy

    private fun startScan() {
        // 10086 is the request code that onActivityResult matches to hand the scan result back to
        // the provider.
        ZybDocCommon.provider.startScan(this, 9, 10086)
    }

    /**
     * On Android 13 and later this is called directly with true, so the picker opens without any
     * permission request.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            try {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    type = "application/pdf"
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                // The launcher is null until registerLaunchers has run, and in that case nothing
                // is launched.
                openPdfLauncher?.launch(intent);
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(getString(R.string.doc_trans_grant_storage_permission))
        }
    }

    private fun onOpenDocumentResult(result: ActivityResult) {
        val data = result.data
        // A cancelled pick or a result without data is ignored with no message.
        if (result.resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.data
                // Reject PDFs larger than 50 MB
                if (FileUtil.getFileSize(context, uri) > 50 * 1024 * 1024) {
                    ToastUtil.show("PDF文件大小应小于50MB")
                    return
                }
                // Export runs only when both the picked uri and the host activity are non-null.
                uri?.let { activity?.let { it1 -> DocExporter.export(it1, 2, it, false) } }
            }
        }
    }

    private fun selectPdf() {
        activity?.let { hostActivity ->
            ZybDocCommon.provider.checkLogin(hostActivity) { isLogin ->
                if (isLogin) {
                    // If the user is not logged in, the callback does nothing. Below Android 13,
                    // the permission result decides whether the picker opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        onPermissionResult(true)
                    } else {
                        permissionLauncher?.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                }
            }
        }
    }

    private fun registerLaunchers() {
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                onPermissionResult(isGranted)
            }
        openPdfLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onOpenDocumentResult(result)
            }

        // Every emission triggers a refresh, whatever value it carries, and the observer follows
        // this fragment's lifecycle.
        ZybDocCommon.provider.getActivityGate().observe(this) { _ ->
            viewModel.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results fall through without any handling.
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            activity?.let { hostActivity ->
                ZybDocCommon.provider.handleActivityResult(data, hostActivity)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.doc_home_scan_fragment, container, false)
        val homeScanrComposeView = view.findViewById<ComposeView>(R.id.home_scan_compose_view)
        homeScanrComposeView.setContent {
            ZybDocCommon.provider.renderContent {
                HomeScanListScreen(
                    model = viewModel,
                    selectPdf = {
                        selectPdf()
                    },
                    selectAlbum = {
                        startScan()
                    }
                )
            }
        }
        // The launchers are registered here, before the composed screen's buttons can call
        // selectPdf.
        registerLaunchers()
        return view
    }

    /**
     * Hiding and showing a fragment does not call onResume, so the list is refreshed here when it
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    companion object
}
