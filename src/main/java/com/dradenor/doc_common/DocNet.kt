/*
 * Each public function suspends until post hears back from Net, then resumes with the reply as a
 * success or with the NetError as a failure. Only the ImageCombine overload sends a file along
 * with its params. The reply type comes from each function's declared return type, since post's T
 * is inferred there.
 */
package com.dradenor.doc_common

import appcontext.AppContextHolder

import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.model.v1.common.InputBase
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertPreview
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertRecentChange
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShare
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertShareDownload
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSharePreviewClient
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSubmit
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertSubmitCheck
import com.dradenor.doc_common.common.model.net.v1.ImageCombine
import com.dradenor.doc_common.common.model.net.v1.ImageTags

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The library's requests to its API through the app's network layer (Net): each model's params to
 * its path, the reply's data as the model, failures as a NetError in the Result.
 */
object DocNet {

    /**
     * The one upload: fileName and file reach post, so this call takes the branch that sends the
     * file together with the params.
     */
    suspend fun request(input: ImageCombine.Input, fileName: String, file: File): Result<ImageCombine> =
        post(input, fileName, file)

    suspend fun requestImageTags(input: ImageTags.Input): Result<ImageTags> = post(input)

    /**
     * These overloads are picked by the Input type alone, so a new model needs its own overload
     * for its reply to be typed as that model.
     */
    suspend fun request(input: DxappDocconvertSubmitCheck.Input): Result<DxappDocconvertSubmitCheck> = post(input)

    suspend fun request(input: DxappDocconvertSubmit.Input): Result<DxappDocconvertSubmit> = post(input)

    suspend fun recentChange(input: DxappDocconvertRecentChange.Input): Result<DxappDocconvertRecentChange> = post(input)

    suspend fun request(input: DxappDocconvertPreview.Input): Result<DxappDocconvertPreview> = post(input)

    suspend fun request(input: DxappDocconvertDownload.Input): Result<DxappDocconvertDownload> = post(input)

    suspend fun request(input: DxappDocconvertShare.Input): Result<DxappDocconvertShare> = post(input)

    suspend fun request(input: DxappDocconvertShareDownload.Input): Result<DxappDocconvertShareDownload> = post(input)

    suspend fun request(input: DxappDocconvertSharePreviewClient.Input): Result<DxappDocconvertSharePreviewClient> = post(input)

    /**
     * T is not checked against input; a caller declaring the wrong model gets whatever Net parses
     * for that listener type.
     */
    private suspend fun <T> post(input: InputBase, fileName: String? = null, file: File? = null): Result<T> =
        suspendCancellableCoroutine { cont ->
            val success = object : Net.SuccessListener<T>() {
                override fun onResponse(response: T) {
                    // The isActive guard drops any callback that comes after the continuation has
                    // already resumed or been cancelled, so it is never resumed twice, which would
                    // throw.
                    if (cont.isActive) cont.resume(Result.success(response))
                }
            }
            val error = object : Net.ErrorListener() {
                override fun onErrorResponse(error: NetError) {
                    if (cont.isActive) cont.resume(Result.failure(error))
                }
            }
            // The application context is used, so the request does not depend on any screen being
            // alive.
            val context = AppContextHolder.getApplication()
            // Every call except the ImageCombine one has file null and goes to the plain request.
            if (file == null) {
                Net.request(context, input, success, error)
            } else {
                // The single name sent with the file falls back to "file" when fileName is null.
                // For example, request(input, "image", f) sends one name list ["image"] and one
                // file list [f].
                Net.request(context, input, listOf(fileName ?: "file"), listOf(file), null, success, error)
            }
        }
}
