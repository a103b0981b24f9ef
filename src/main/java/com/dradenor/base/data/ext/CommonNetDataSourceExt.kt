/*
 * Wraps the callback-based post of NetDataSource as suspending calls that each return a Result.
 * Each function starts one post with a success listener and an error listener, then suspends until
 * one of them resumes the coroutine. A response becomes Result.success and a NetError becomes
 * Result.failure, so network errors come back as values rather than being thrown.
 */
package com.dradenor.base.data.ext

import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import com.baidu.homework.common.net.model.v1.common.InputBase
import datasource.NetDataSource

suspend fun NetDataSource.postSync(request: InputBase): Result<Any?> = suspendCancellableCoroutine { continuation ->
    post(request, null, null, null, object : Net.SuccessListener<Any?>() {
        override fun onResponse(response: Any?) {
            continuation.resume(Result.success(response), null)
        }
    }, object : Net.ErrorListener() {
        override fun onErrorResponse(e: NetError) {
            continuation.resume(Result.failure(e), null)
        }
    })
}

/**
 * Same as postSync, but uploads files: fileNames and files fill the second and third arguments of
 * post, and the byte-data slot stays null.
 */
suspend fun NetDataSource.postFileListSync(request: InputBase, fileNames: List<String>?, files: List<File?>?): Result<Any?> =
    suspendCancellableCoroutine { continuation ->
        post(request, fileNames, files, null, object : Net.SuccessListener<Any?>() {
            override fun onResponse(response: Any?) {
                continuation.resume(Result.success(response), null)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(e: NetError) {
                continuation.resume(Result.failure(e), null)
            }
        })
    }

/**
 * Uploads in-memory data instead: the files slot is null and fileBytes, paired with fileNames,
 * fills the fourth argument.
 */
suspend fun NetDataSource.postByteListSync(
    request: InputBase,
    fileNames: List<String>?,
    fileBytes: List<ByteArray?>?
): Result<Any?> =
    suspendCancellableCoroutine { continuation ->
        post(request, fileNames, null, fileBytes, object : Net.SuccessListener<Any?>() {
            override fun onResponse(response: Any?) {
                continuation.resume(Result.success(response), null)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(e: NetError) {
                continuation.resume(Result.failure(e), null)
            }
        })
    }
