/*
 * Adds reified-type shortcuts to NetRepository: each passes T::class.java to the matching
 * class-taking post call and suspends on await() for its Result<T>.
 */
package com.dradenor.base.data.ext

import java.io.File
import repository.NetRepository
import request.PostRequest

/**
 * For a generic T such as List<X>, T::class.java carries only the raw List class, so element types
 * are lost.
 */
suspend inline fun <reified T> NetRepository.postByteListSync(request: PostRequest, names: List<String>, values: List<ByteArray>): Result<T> =
    postByteListSync(request, names, values, T::class.java).await()

suspend inline fun <reified T> NetRepository.postFileListSync(request: PostRequest, names: List<String>, values: List<File>): Result<T> =
    postFileListSync(request, names, values, T::class.java).await()

/**
 * Only the request is passed; there are no multipart names or values.
 */
suspend inline fun <reified T> NetRepository.postSync(request: PostRequest): Result<T> =
    postSync(request, T::class.java).await()
