/*
 * Downloads one document and shows its progress, then lets the user open it, share the file, or
 * share a PC download link. onCreate reads the intent extras. With a direct link it goes to
 * checkDownload at once; with only a document id or share id it asks PreviewViewModel, whose
 * uiState result feeds back into checkDownload. A DownloadTask from DownloadHelper is then
 * observed: progress drives the bar, success opens the file and reports it, and failure or cancel
 * closes the page after one second. Name, type and size stored by showFileInfo are what the
 * buttons later use to find the file.
 */
package com.dradenor.doc_common.ui.convert.download

import appcontext.AppContextHolder as AppHolder
import com.baidu.homework.common.ui.dialog.DialogUtil
import network.NetworkUtils
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.dradenor.base.ui.ext.flowOnLifecycle
import com.dradenor.base.ui.ext.collectOn
import com.dradenor.doc_common.R
import com.dradenor.doc_common.base.BaseActivity
import com.dradenor.doc_common.common.DocFileProvider
import com.dradenor.doc_common.databinding.DocTransLayoutDownloadActivityBinding
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.http.DownloadState
import toast.ToastUtils as ToastUtil
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import download.DownloadHelper
import download.DownloadProgress
import download.DownloadTask
import tracking.EventTracker

class DcDownloadActivity : BaseActivity() , View.OnClickListener {

    /**
     * Resolves document or share ids into download info; its results arrive through uiState,
     * collected in initViewModel.
     */
    private val viewModel: PreviewViewModel by viewModels()

    /**
     * Nullable so every view access goes through ?. and becomes a no-op if the binding is absent.
     */
    private var binding: DocTransLayoutDownloadActivityBinding? = null
    private lateinit var documentTreeLauncher: ActivityResultLauncher<Uri?>

    /**
     * Filled by showFileInfo and read by onClick, which uses these three values as the
     * DownloadHelper key to find the saved file.
     */
    private var fileName = ""
    private var fileType = ""
    private var fileSize: Long = 0
    /**
     * "1" hides the PC-link button and sends a tracking event with doc_id; "2" is the default and
     * sends a different click event.
     */
    private var downloadFrom = "2"

    /**
     * Set only from a successful ViewModel result, so the PC-link button does nothing on a
     * direct-link start, where it stays empty.
     */
    private var pcDownloadUrl = ""

    companion object {
        private const val EXTRA_DOWNLOAD_FROM = "download_from"



        /**
         * Starts the page from a share id; onCreate routes it through PreviewEvent.ShareDownload.
         */
        fun createShareIntent(
            context: Context,
            shareId: String,
            from: String
        ): Intent {
            return Intent(context, DcDownloadActivity::class.java).apply {
                putExtra("share_doc_id", shareId)
                putExtra(EXTRA_DOWNLOAD_FROM, from)
            }
        }

        /**
         * Starts the page from an original document id; onCreate routes it through
         * PreviewEvent.Download.
         */
        fun createIntent(
            context: Context,
            docId: String,
            from: String
        ): Intent {
            return Intent(context, DcDownloadActivity::class.java).apply {
                putExtra("origin_doc_id", docId)
                putExtra(EXTRA_DOWNLOAD_FROM, from)
            }
        }

        /**
         * Starts the page with a known link, skipping the ViewModel; null name or type fall back
         * to "doc_trans_default" and "docx" in onCreate.
         */
        fun createIntent(
            context: Context,
            fileName: String?,
            fileSize: Long?,
            fileType: String?,
            downloadPath: String?,
            docId: String,
            from: String
        ): Intent {
            return Intent(context, DcDownloadActivity::class.java).apply {
                putExtra("download_file_name", fileName)
                putExtra("download_file_size", fileSize)
                putExtra("download_file_type", fileType)
                putExtra("download_path", downloadPath)
                putExtra("doc_id", docId)  //用于上报日志
                putExtra(EXTRA_DOWNLOAD_FROM, from)
            }
        }

    }

    /**
     * With no link, asks the ViewModel using originDocId, or shareDocId only if the first is
     * empty; the answer comes back through initViewModel and calls this again with a link. With a
     * link, it first shows the file info, then joins a running task for the same name, size and
     * type, shows an already finished file, or starts a new download once the network check allows
     * it.
     */
    private fun checkDownload(
        fileName: String,
        fileType: String,
        fileSize: Long,
        downloadPath: String,
        originDocId: String = "",
        shareDocId: String = ""
    ) {
        if (downloadPath.isEmpty()) {
            if (originDocId.isNotEmpty()) {
                viewModel.downloadId = originDocId
                viewModel.dispatchEvent(PreviewViewModel.PreviewEvent.Download(1))
            } else if (shareDocId.isNotEmpty()) {
                viewModel.shareId = shareDocId
                viewModel.dispatchEvent(PreviewViewModel.PreviewEvent.ShareDownload(1))
            }
        } else {
            showFileInfo(fileName, fileSize, fileType)

            // 检查是否已在下载
            if (DownloadHelper.isDownloading(fileName, fileSize, fileType)) {
                observeDownloadTask(DownloadHelper.getDownloadTask(fileName, fileSize, fileType))
            } else if (DownloadHelper.isCompleted(fileName, fileSize, fileType)) {
                showDownloadComplete(DownloadHelper.getDownloadPath(fileName, fileSize, fileType))
            } else {
                // A false callback, from the cancel button, leaves the page showing the file info
                // without downloading.
                checkNetworkThen(fileSize) { mayDownload ->
                    if (mayDownload) {
                        doDownload(fileName, fileSize, fileType, downloadPath)
                    }
                }
            }
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    // 实现标题栏
    private fun initTitleBar() {
        // The title bar lives in the inflated layout and is looked up by id, so a missing view is
        // skipped silently.
        binding?.root?.findViewById<TextView>(R.id.common_tv_title)?.apply {
            text = getString(R.string.doc_trans_download_file)
        }
        binding?.root?.findViewById<View>(R.id.common_title)
            ?.setBackgroundColor(Color.WHITE)

        binding?.root?.findViewById<ImageView>(R.id.common_iv_title_back)?.setOnClickListener {
            finish()
            EventTracker.trackClick("GQP_002")

        }
    }

    private fun initViewModel() {
        // Each collectOn reacts to one property of uiState. Both success branches dismiss the
        // dialog held by dialogUtil, save the PC URL and pass the returned link to checkDownload.
        // Because the link is non-empty, that second call takes the DownloadHelper branch rather
        // than asking the ViewModel again.
        viewModel.uiState.flowOnLifecycle(lifecycleScope, lifecycle) { scope, lastValues ->

            // 监听ShareDownloadInfo
            collectOn(scope, lastValues, PreviewViewModel.PreviewUiState::shareDownloadInfo) { shareDownloadInfo ->
                when (shareDownloadInfo) {
                    is PreviewViewModel.ShareDownloadInfo.Success -> {
                        dialogUtil.dismiss()
                        val shareDownloadInfo = shareDownloadInfo.shareDownloadInfo
                        val fileName = shareDownloadInfo.fileName
                        val fileType = shareDownloadInfo.fileType
                        val fileSize = shareDownloadInfo.fileSizeBytes
                        val downloadPath = shareDownloadInfo.downloadLink
                        pcDownloadUrl = shareDownloadInfo.pcDownloadUrl
                        // An empty or null link stops here, so the page keeps whatever file info
                        // onCreate showed.
                        if (!downloadPath.isNullOrEmpty()) {
                            checkDownload(fileName, fileType, fileSize, downloadPath)
                        }
                    }

                    is PreviewViewModel.ShareDownloadInfo.Error -> {
                        // Errors only show a toast; the page stays open.
                        ToastUtil.show(shareDownloadInfo.message)
                    }

                    else -> {}
                }
            }

            // 监听DownloadInfo
            collectOn(scope, lastValues, PreviewViewModel.PreviewUiState::downloadInfo) { downloadInfo ->
                when (downloadInfo) {
                    is PreviewViewModel.DownloadInfo.Success -> {
                        dialogUtil.dismiss()
                        val downloadInfo = downloadInfo.downloadInfo
                        val fileName = downloadInfo.fileName
                        val fileType = downloadInfo.fileType
                        val fileSize = downloadInfo.fileSizeBytes
                        val downloadPath = downloadInfo.downloadLink
                        pcDownloadUrl = downloadInfo.pcDownloadUrl
                        if (!downloadPath.isNullOrEmpty()) {
                            checkDownload(fileName, fileType, fileSize, downloadPath)
                        }
                    }
                    is PreviewViewModel.DownloadInfo.Error -> {
                        ToastUtil.show(downloadInfo.message)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Starts a new task and observes it the same way as a task that was already running.
     */
    private fun doDownload(
        fileName: String,
        fileSize: Long,
        fileType: String,
        downloadPath: String
    ) {
        observeDownloadTask(
            DownloadHelper.createDownloadTask(
                downloadPath,
                fileName,
                fileSize,
                fileType
            )
        )
    }

    /**
     * A null task, for example one getDownloadTask does not find, registers nothing, so the UI
     * stays at 0%. This activity is passed as the owner of both observers.
     */
    private fun observeDownloadTask(task: DownloadTask?) {
        task?.observeProgress(this) { progress ->
            updateProgressUi(progress)
        }
        // task is captured non-null here because the call only runs when task?. passed.
        task?.observeState(this) { state -> onDownloadStateChanged(task,state) }
    }

    private fun onDownloadStateChanged(task: DownloadTask, state: DownloadState?) {
        when (state) {
            // Success reports the download path and downloadFrom to the provider after the UI
            // switches to the completed view.
            DownloadState.SUCCESS -> {
                val downloadPath = task.filePath
                showDownloadComplete(downloadPath)
                ZybDocCommon.provider.reportDownloadSuccess(this,downloadPath,downloadFrom)

            }

            // The one-second delay leaves time for any message before the page closes.
            DownloadState.FAILURE, DownloadState.CANCEL -> {
                finishDelayed()
            }
            else -> {}
        }
    }


    /**
     * The bar's maximum is reset on every update because total may be known only after the
     * download starts.
     */
    private fun updateProgressUi(progress: DownloadProgress) {
        val total = progress.total
        binding?.progressBar?.setMaxProgress(total.toFloat())

        val downloaded = progress.downloaded
        binding?.progressBar?.setProgress(downloaded.toFloat())
        // Guards against division by zero when total is 0; e.g. 512 of 2048 bytes gives 25.00.
        val progressResult = if (total > 0) downloaded * 100f / total else 0f
        binding?.progressText?.text = getString(
            R.string.doc_trans_download_progress,
            String.format(Locale.ENGLISH, "%.2f", progressResult),
            "%"
        )
    }

    /**
     * Uses 1024-based units with strict comparisons, so exactly 1,048,576 bytes prints as
     * 1024.00KB and 1536 bytes as 1.50KB; 0 gives 0.00KB.
     */
    private fun formatFileSize(size: Long): String {
        val kb = 1024f
        val mb = 1024 * kb
        val gb = 1024 * mb
        val sizeValue = size.toFloat()
        return when {
            sizeValue > gb -> String.format(
                Locale.ENGLISH,
                "%.2fGB",
                sizeValue / gb
            )

            sizeValue > mb -> String.format(Locale.ENGLISH, "%.2fMB", sizeValue / mb)
            else -> String.format(Locale.ENGLISH, "%.2fKB", sizeValue / kb)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Requires showFileInfo to have run so the name and type key is set; the path comes
            // from DownloadHelper, not from the shown location text.
            R.id.download_open_file -> {
                if (fileName.isNotEmpty() && fileType.isNotEmpty()) {
                    val path = DownloadHelper.getDownloadPath(fileName,fileSize,fileType)
                    openDocument(path)
                    EventTracker.trackShow("GQP_004")
                }
            }

            R.id.tv_download_pc -> {
                // Shares the URL as plain text through the system chooser, titled with the file
                // name.
                if(fileName.isNotEmpty() && pcDownloadUrl.isNotEmpty()){
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, pcDownloadUrl), fileName))
                }

            }
            R.id.tv_share -> {//分享
                if (fileName.isNotEmpty() && fileType.isNotEmpty()) {
                    val path = DownloadHelper.getDownloadPath(fileName,fileSize,fileType)
                    // Shares through a FileProvider content URI; the read-permission flag lets the
                    // receiving app open it.
                    val uri = FileProvider.getUriForFile(this, DocFileProvider.getFileProviderAuthority(this), File(path))
                    val send = Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), fileName))
                }

            }
        }
    }

    private fun onDirectoryPicked(uri: Uri?) {

    }

    /**
     * The MIME type is looked up on the IO dispatcher; the intent is built and started on Main. An
     * unknown extension gives a null MIME type, which is passed on as is.
     */
    private fun openDocument(path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension)
            withContext(Dispatchers.Main) {
                val file = File(path)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.apply {
                    // 设置intent的data和Type属性。
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The application context is used to build the content URI, with the same
                        // authority as the share button.
                        val context = AppHolder.application()
                        // 将intent的flag指定为Intent.FLAG_GRANT_READ_URI_PERMISSION可以允许第三方应用访问本应用共享的fileprovider
                        val fileUri = FileProvider.getUriForFile(
                            context,
                            DocFileProvider.getFileProviderAuthority(context),
                            file
                        )
                        setDataAndType(fileUri, mimeType)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } else {
                        setDataAndType(Uri.fromFile(file), mimeType)
                    }
                    // NEW_TASK is added on both API branches.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Any failure to start, for example no app able to view the type, is only printed,
                // and the page stays on the completed view.
                try {
                    startActivity(intent)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Also resets the progress text to 0% and records the key later used by onClick, so a second
     * call replaces the placeholder values onCreate showed.
     */
    private fun showFileInfo(fileName: String, fileSize: Long, fileType: String) {
        this.fileName = fileName
        this.fileType = fileType
        this.fileSize = fileSize

        binding?.fileName?.text = fileName
        binding?.fileSize?.text = formatFileSize(fileSize)
        binding?.fileIcon?.setImageResource(getFileIconRes(fileType))
        binding?.progressText?.text = getString(
            R.string.doc_trans_download_progress,
            "0",
            "%"
        )
        if(downloadFrom=="1"){
            binding?.downloadPcText?.visibility = View.GONE
        }else{
            binding?.downloadPcText?.visibility = View.VISIBLE
        }
    }

    private fun finishDelayed() {
        window.decorView.postDelayed({ finish() }, 1000)
    }

    /**
     * Reached both from a finished task and from a file DownloadHelper already marks as completed;
     * either way it opens the document right away.
     */
    private fun showDownloadComplete(downloadPath: String) {
        binding?.progressBar?.visibility = View.GONE
        binding?.progressText?.visibility = View.GONE
        binding?.completedText?.visibility = View.VISIBLE
        binding?.locationDesc?.visibility = View.VISIBLE
        binding?.locationText?.visibility = View.VISIBLE
        binding?.opsLayout?.visibility = View.VISIBLE
        binding?.locationText?.text = downloadPath
        openDocument(downloadPath)
    }

    /**
     * Matches the end of the type with case ignored, in the order shown; types such as doc or txt
     * fall to the default word icon.
     */
    private fun getFileIconRes(type: String): Int {
        return when {
            type.endsWith("pdf", true) -> R.drawable.doc_trans_ic_file_pdf
            type.endsWith("docx", true) -> R.drawable.doc_trans_ic_preview_word
            type.endsWith("ppt", true) -> R.drawable.doc_trans_ic_file_ppt
            type.endsWith("xlsx", true) -> R.drawable.doc_trans_ic_file_excel
            type.endsWith("unknown", true) -> R.drawable.doc_trans_ic_file_unknown
            else -> R.drawable.doc_trans_ic_preview_word
        }
    }

    /**
     * Integer division truncates, so 52,428,799 bytes gives 49 MB and counts as small, while
     * 52,428,800 gives 50 and does not.
     */
    private fun isSmallFile(fileSize: Long?): Boolean {
        if (fileSize == null) {
            return false
        }
        val fileSizeInMB = fileSize / (1024 * 1024)
        return fileSizeInMB < 50
    }

    /**
     * On Wi-Fi, or for a file under 50 MB, the callback runs at once with true; otherwise the
     * decision waits for the dialog buttons.
     */
    private fun checkNetworkThen(fileSize: Long, callback: (Boolean) -> Unit) {
        if (!NetworkUtils.isWifi() && !isSmallFile(fileSize)) {
            dialogUtil.showDialog(
                this, "", getString(R.string.doc_trans_cancel), getString(R.string.doc_trans_confirm),
                NetworkTipListener(callback, this), getString(R.string.doc_trans_download_network_tips)
            )
            EventTracker.trackClick("GVQ_001")

        } else {
            callback(true)
        }
    }

    /**
     * Holds the activity only to reach its dialogUtil for dismissal after either button.
     */
    private class NetworkTipListener(
        private val callback: (Boolean) -> Unit,
        private val activity: DcDownloadActivity
    ) : DialogUtil.ButtonClickListener {

        /**
         * The left button is labelled cancel in checkNetworkThen and passes false. The right
         * button, labelled confirm, passes true, and that is what starts the download.
         */
        override fun OnLeftButtonClick() {
            callback(false)
            EventTracker.trackShow("GVQ_002")
            activity.dialogUtil.dismissDialog()
        }

        override fun OnRightButtonClick() {
            callback(true)
            activity.dialogUtil.dismissDialog()
        }
    }

    /**
     * An empty extra is treated as absent, so the default is returned for both a missing key and
     * "".
     */
    private fun getIntentExtra(key: String, default: String): String {
        return intent?.getStringExtra(key)?.takeIf { it.isNotEmpty() } ?: default
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before any helper below touches views.
        binding = DocTransLayoutDownloadActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Read before showFileInfo, which uses it to decide whether the PC-link button is visible.
        downloadFrom = getIntentExtra(EXTRA_DOWNLOAD_FROM,"2")

        // 获取 Intent 参数
        val originDocId = intent?.getStringExtra("origin_doc_id") ?: ""
        val shareDocId = intent?.getStringExtra("share_doc_id") ?: ""
        val downloadPath = intent?.getStringExtra("download_path") ?: ""
        val fileName = getIntentExtra("download_file_name","doc_trans_default")
        val fileSize = intent?.getLongExtra("download_file_size", 0L) ?: 0L
        val fileType = getIntentExtra("download_file_type","docx")

        // With no id and no link there is nothing to resolve, so the page closes before any view
        // setup.
        if (originDocId.isEmpty() && shareDocId.isEmpty() && downloadPath.isEmpty()) {
            finish()
            return
        }

        initTitleBar()

        // Shows the intent values, or placeholders such as "doc_trans_default" with size 0, until
        // a ViewModel result replaces them.
        showFileInfo(fileName ,fileSize ,fileType)

        // 设置打开点击事件
        binding?.openFile?.setOnClickListener(this)

        binding?.downloadPcText?.setOnClickListener(this)
        binding?.shareText?.setOnClickListener(this)



        // The collectors must be in place before checkDownload can dispatch a ViewModel event
        // whose result they handle.
        initViewModel()

        // 检查存储权限
        ZybDocCommon.provider.checkStorage(this) { allow: Boolean ->
            if (allow) {
                // The download only starts after the provider reports storage access; if access is
                // denied, only a toast appears and no download starts.
                checkDownload(
                    fileName ,
                    fileType ,
                    fileSize ,
                    downloadPath ,
                    originDocId,
                    shareDocId
                )
            } else {
                ToastUtil.show(getString(R.string.doc_trans_grant_storage_permission))
            }
        }

        if(downloadFrom == "2"){
            EventTracker.trackClick("GQP_001")
        }else if(downloadFrom == "1"){
            val docId = getIntentExtra("doc_id","")
            // Passed as a key-value pair through the vararg parameter, with an empty doc_id when
            // the extra is missing.
            val extParams = arrayOf<String>("module_ID", docId)
            EventTracker.trackWithParams("GT5_013", *extParams)

        }


        // Registered in onCreate, since result launchers must be registered before the activity is
        // started.
        documentTreeLauncher =
            registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
                onDirectoryPicked(uri)
            }
    }

}
