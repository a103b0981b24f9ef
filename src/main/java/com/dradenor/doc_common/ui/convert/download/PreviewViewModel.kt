/*
 * Loads and holds the state for a document-conversion preview screen by making five kinds of
 * network request through PreviewRepository: preview, share-link creation, share preview, download
 * path and share download. Each request runs in viewModelScope and stores a Success or an Error
 * variant in its own slot of the immutable PreviewUiState via setState and copy. It then reports
 * "1" or "0" to EventTracker. Preview, share and share-preview requests are public, while both
 * download requests are reached only through dispatchEvent, which reads downloadId or shareId, so
 * those fields must be assigned before the matching event is dispatched.
 */
package com.dradenor.doc_common.ui.convert.download

import androidx.annotation.Keep
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.net.NetError
import com.dradenor.base.ui.mvi.BaseViewModel
import com.dradenor.base.ui.mvi.IUiState
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertPreview
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShare
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShareDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSharePreviewClient
import com.dradenor.doc_common.export.ShareType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tracking.EventTracker

class PreviewViewModel :
    BaseViewModel<PreviewViewModel.PreviewUiState, PreviewViewModel.PreviewEvent, Any>() {

    /**
     * One repository per view model instance, used by every request below.
     */
    private val repository = PreviewRepository()

    /**
     * Read only by dispatchEvent for a Download event; left as the empty default, the download
     * request stops early with Error(0, "id is empty") and makes no network call.
     */
    var downloadId: String = ""

    /**
     * Read only by dispatchEvent for a ShareDownload event; unlike downloadId it is not checked
     * for emptiness, so whatever value it holds is passed straight to the repository.
     */
    var shareId: String = ""

    /**
     * Every slot starts Idle, and each setState call copies the state with exactly one slot
     * replaced, so one request's outcome never overwrites another's.
     */
    @Keep
    data class PreviewUiState(
        val previewInfo: PreviewInfo = PreviewInfo.Idle,
        val downloadInfo: DownloadInfo = DownloadInfo.Idle,
        val shareInfo: ShareInfo = ShareInfo.Idle,
        val sharePreviewInfo: SharePreviewInfo = SharePreviewInfo.Idle,
        val shareDownloadInfo: ShareDownloadInfo = ShareDownloadInfo.Idle,
    ) : IUiState


    sealed class PreviewInfo {
        object Idle : PreviewInfo()
        class Success(
            val previewInfo: DxappDocconvertPreview
        ) : PreviewInfo()

        /**
         * errorCode is the NetError code when the failure is a NetError, otherwise -1.
         */
        class Error(val errorCode: Int, val message: String) : PreviewInfo()
    }

    sealed class DownloadInfo {
        object Idle : DownloadInfo()
        /**
         * type is the value from the Download event, carried through unchanged so the observer can
         * tell which kind of download the result belongs to.
         */
        class Success(
            val type: Int,
            val downloadInfo: DxappDocconvertDownload
        ) : DownloadInfo()

        class Error(val errorCode: Int, val message: String) : DownloadInfo()
    }

    sealed class ShareInfo {
        object Idle : ShareInfo()
        /**
         * shareType is not sent to the server; it is echoed into Success and Error so the screen
         * can react per share target even when the request fails.
         */
        class Success(
            val shareType: ShareType,
            val shareInfo: DxappDocconvertShare
        ) : ShareInfo()

        class Error(
            val shareType: ShareType,
            val errorCode: Int,
            val message: String
        ) : ShareInfo()
    }

    sealed class SharePreviewInfo {
        object Idle : SharePreviewInfo()
        class Success(
            val sharePreviewInfo: DxappDocconvertSharePreviewClient
        ) : SharePreviewInfo()

        class Error(val errorCode: Int, val message: String) : SharePreviewInfo()
    }

    sealed class ShareDownloadInfo {
        object Idle : ShareDownloadInfo()
        class Success(
            val type: Int,
            val shareDownloadInfo: DxappDocconvertShareDownload
        ) : ShareDownloadInfo()

        class Error(val errorCode: Int, val message: String) : ShareDownloadInfo()
    }

    /**
     * The only inputs dispatchEvent accepts; each carries just a type, and the id comes from the
     * view model's fields.
     */
    sealed class PreviewEvent {
        class ShareDownload(val type: Int) : PreviewEvent()
        class Download(val type: Int) : PreviewEvent()
    }

    /**
     * Private and started only from dispatchEvent; each call launches a new coroutine without
     * cancelling earlier ones, so when two overlap, whichever finishes last decides the stored
     * slot.
     */
    private fun getShareDownloadInfo(shareId: String, type: Int): Job =
        viewModelScope.launch {
            repository.getShareDownloadInfo(shareId)
                .onSuccess { result ->
                    setState {
                        copy(shareDownloadInfo = ShareDownloadInfo.Success(type, result))
                    }
                    // Wrapped in runCatching so an exception from tracking is swallowed after the
                    // state has already been published, leaving the result intact.
                    runCatching {
                        EventTracker.trackEvent(
                            "getShareDownloadInfo",
                            "apiResult",
                            "1"
                        )
                    }
                }.onFailure { error ->
                    when (error) {
                        is NetError -> {
                            // A NetError supplies its own numeric code and message text, which
                            // become the Error payload.
                            val errorCode = error.errorCode.code
                            val message = error.errorCode.errorInfo
                            setState {
                                copy(
                                    shareDownloadInfo = ShareDownloadInfo.Error(errorCode, message)
                                )
                            }
                        }

                        else -> {
                            // Any other throwable maps to code -1; message.toString() turns a null
                            // message into the text "null" rather than failing.
                            setState {
                                copy(
                                    shareDownloadInfo = ShareDownloadInfo.Error(
                                        -1, error.message.toString()
                                    )
                                )
                            }
                        }
                    }
                    // Failure is tracked after the error state is set, with "0" where success
                    // sends "1", under the same event name.
                    runCatching {
                        EventTracker.trackEvent(
                            "getShareDownloadInfo",
                            "apiResult",
                            "0"
                        )
                    }
                }
        }

    /**
     * Unlike the share download, this checks the id first; its error code 0 separates a missing id
     * from a request failure, which uses a NetError code or -1.
     */
    private fun getDownloadPath(id: String, type: Int): Job =
        viewModelScope.launch {
            // 检查 id 是否为空
            if (id.isEmpty()) {
                setState {
                    copy(downloadInfo = DownloadInfo.Error(0, "id is empty"))
                }
                // Returning here skips both the repository call and the tracking event, so an
                // empty id leaves no "apiResult" record.
                return@launch
            }

            repository.getDownloadPath(id)
                .onSuccess { result ->
                    setState {
                        copy(downloadInfo = DownloadInfo.Success(type, result))
                    }
                    runCatching {
                        EventTracker.trackEvent(
                            "getDownloadPath",
                            "apiResult",
                            "1"
                        )
                    }
                }.onFailure { error ->
                    when (error) {
                        is NetError -> {
                            // Same NetError mapping as the other requests, written into the
                            // downloadInfo slot.
                            val errorCode = error.errorCode.code
                            val message = error.errorCode.errorInfo
                            setState {
                                copy(downloadInfo = DownloadInfo.Error(errorCode, message))
                            }
                        }

                        else -> {
                            // Non-network failures become code -1 with the throwable's message
                            // text.
                            setState {
                                copy(downloadInfo = DownloadInfo.Error(-1, error.message.toString()))
                            }
                        }
                    }
                    runCatching {
                        EventTracker.trackEvent(
                            "getDownloadPath",
                            "apiResult",
                            "0"
                        )
                    }
                }
        }

    /**
     * Public entry for the plain preview; the id is passed to the repository without checks, and
     * the returned Job lets the caller cancel or wait for the request.
     */
    fun getPreviewInfo(id: String): Job =
        viewModelScope.launch {
            repository.getPreviewInfo(id)
                .onSuccess { result ->
                    setState { copy(previewInfo = PreviewInfo.Success(result)) }
                    runCatching {
                        EventTracker.trackEvent(
                            "getPreviewInfo",
                            "apiResult",
                            "1"
                        )
                    }
                }.onFailure { error ->
                    when (error) {
                        is NetError -> {
                            // NetError code and text fill PreviewInfo.Error; the screen sees the
                            // server's error as is.
                            val errorCode = error.errorCode.code
                            val message = error.errorCode.errorInfo
                            setState {
                                copy(
                                    previewInfo = PreviewInfo.Error(errorCode, message)
                                )
                            }
                        }

                        else -> {
                            // Other failures use -1 so they stay apart from server-provided codes.
                            setState {
                                copy(
                                    previewInfo = PreviewInfo.Error(
                                        -1,
                                        error.message.toString()
                                    )
                                )
                            }
                        }
                    }
                    runCatching {
                        EventTracker.trackEvent(
                            "getPreviewInfo",
                            "apiResult",
                            "0"
                        )
                    }
                }
        }

    /**
     * Only previewId and shareDays go to the repository; shareType is kept in the coroutine and
     * attached to whichever result variant is stored.
     */
    fun getShareInfo(previewId: String, shareDays: Int, shareType: ShareType): Job =
        viewModelScope.launch {
            repository.getShareInfo(previewId, shareDays)
                .onSuccess { result ->
                    setState { copy(shareInfo = ShareInfo.Success(shareType, result)) }
                    runCatching {
                        EventTracker.trackEvent(
                            "getShareInfo",
                            "apiResult",
                            "1"
                        )
                    }
                }.onFailure { error ->
                    when (error) {
                        is NetError -> {
                            val errorCode = error.errorCode.code
                            val message = error.errorCode.errorInfo
                            setState {
                                // shareType is put first in the error too, matching the Success
                                // case, so the observer can always read it.
                                copy(shareInfo = ShareInfo.Error(shareType, errorCode, message))
                            }
                        }

                        else -> {
                            setState {
                                copy(
                                    shareInfo = ShareInfo.Error(
                                        shareType, -1, error.message.toString()
                                    )
                                )
                            }
                        }
                    }
                    runCatching {
                        EventTracker.trackEvent(
                            "getShareInfo",
                            "apiResult",
                            "0"
                        )
                    }
                }
        }

    /**
     * Loads the preview for a shared document by shareId given as an argument; it does not read or
     * update the shareId field used by dispatchEvent.
     */
    fun getSharePreviewInfo(shareId: String): Job =
        viewModelScope.launch {
            repository.getSharePreviewInfo(shareId)
                .onSuccess { result ->
                    setState { copy(sharePreviewInfo = SharePreviewInfo.Success(result)) }
                    runCatching {
                        EventTracker.trackEvent(
                            "getSharePreviewInfo",
                            "apiResult",
                            "1"
                        )
                    }
                }.onFailure { error ->
                    when (error) {
                        is NetError -> {
                            // Same NetError to Error mapping as the other requests, kept in the
                            // sharePreviewInfo slot.
                            val errorCode = error.errorCode.code
                            val message = error.errorCode.errorInfo
                            setState {
                                copy(
                                    sharePreviewInfo = SharePreviewInfo.Error(errorCode, message)
                                )
                            }
                        }

                        else -> {
                            setState {
                                copy(
                                    sharePreviewInfo = SharePreviewInfo.Error(
                                        -1,
                                        error.message.toString()
                                    )
                                )
                            }
                        }
                    }
                    runCatching {
                        EventTracker.trackEvent(
                            "getSharePreviewInfo",
                            "apiResult",
                            "0"
                        )
                    }
                }
        }

    /**
     * Routes each event to its private download request, pairing the event's type with the id
     * already stored on the view model; the launched Job is not returned to the sender.
     */
    override fun dispatchEvent(event: PreviewEvent) {
        when (event) {
            is PreviewEvent.Download -> {
                getDownloadPath(downloadId, event.type)
            }

            is PreviewEvent.ShareDownload -> {
                getShareDownloadInfo(shareId, event.type)
            }
        }
    }

    /**
     * Initial state has all five slots Idle, so observers can tell "not requested yet" apart from
     * success or failure.
     */
    override fun createInitialState(): PreviewUiState = PreviewUiState()

}
