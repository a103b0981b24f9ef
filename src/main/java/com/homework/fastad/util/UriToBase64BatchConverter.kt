/*
 * Turns a list of image URIs into WebP byte arrays and PUTs each one to an upload URL. Glide
 * decodes each image at a bounded size and returns a copy, then each copy is compressed and
 * recycled. Both steps run in parallel on the Default dispatcher. uploadFeedBackPic pairs the
 * model's URL list with the compressed results by position and enqueues one OkHttp call per URL.
 * Images that fail to load or compress are dropped from the result list rather than kept as nulls.
 */
package com.homework.fastad.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import com.bumptech.glide.Glide
import com.homework.fastad.model.FeedbackSubmitModel
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

object UriToBase64BatchConverter {
    /**
     * 将Bitmap压缩为WebP格式并转换为ByteArray
     * @param bitmap 要压缩的Bitmap
     * @param quality 图片质量 (0-100)
     * @param maxSizeKB 目标最大文件大小(KB)
     * @return 压缩后的ByteArray (失败返回null)
     */
    fun compressToWebpBytes(
        bitmap: Bitmap,
        quality: Int,
        maxSizeKB: Int  // 0表示不限制大小
    ): ByteArray? {
        return try {
            val outputStream = ByteArrayOutputStream()

            // 选择WebP格式 (API 30+使用新的WEBP_LOSSY/WEBP_LOSSLESS)
            @Suppress("DEPRECATION")
            val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                Bitmap.CompressFormat.WEBP
            }

            var currentQuality = quality

            // With the defaults (quality 80, limit 500 KB), a 700 KB result retries at 75, then
            // 70, and so on. Once the decremented quality reaches 20 the loop breaks, so the last
            // pass is at quality 25. sizeKB is floored, so 500.9 KB counts as within the limit.
            if (maxSizeKB > 0) {
                // 循环压缩直到满足大小要求
                do {
                    outputStream.reset()
                    bitmap.compress(format, currentQuality, outputStream)
                    val sizeKB = outputStream.size() / 1024
                    currentQuality -= 5  // 逐步降低质量

                    // 防止质量过低
                    if (currentQuality <= 20) break
                } while (sizeKB > maxSizeKB)
            } else {
                // 直接按指定质量压缩
                bitmap.compress(format, currentQuality, outputStream)
            }

            val bytes = outputStream.toByteArray()
            outputStream.close()
            // The caller's Bitmap is unusable after this returns. That is why loadBitmapWithGlide
            // hands out a copy rather than the bitmap Glide holds.
            bitmap.recycle()  // 释放原始Bitmap内存

            bytes
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    suspend fun convertUrisToByteArray(
        context: Context,
        uris: List<Uri>,
        maxWidth: Int = 800,
        maxHeight: Int = 800,
        quality: Int = 80,
        maxSizeKB: Int = 500
    ): List<ByteArray> {
        // All loads finish before any compression starts, and results keep the order of uris minus
        // the failures.
        return withContext(Dispatchers.Default) {
            // 第一步：并行获取所有Bitmap
            val bitmaps = uris.map { uri ->
                async {
                    try {
                        loadBitmapWithGlide(context, uri, maxWidth, maxHeight)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }.awaitAll().filterNotNull()

            // 第二步：并行压缩所有Bitmap
            bitmaps.map { bitmap ->
                async {
                    try {
                        compressToWebpBytes(bitmap, quality, maxSizeKB)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }.awaitAll().filterNotNull()
        }
    }
    suspend fun loadBitmapWithGlide(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
        return withContext(Dispatchers.Default) {
            try {
                // override() caps the decoded size, which keeps memory bounded before compression.
                val future = Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .override(maxWidth, maxHeight)
                    .submit()
                // get() blocks the current Default-dispatcher thread until Glide delivers the
                // bitmap or throws.
                val cached = future.get()
                // 返回副本，避免回收Glide缓存中的Bitmap
                cached.copy(cached.config ?: Bitmap.Config.ARGB_8888, false)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun uploadFeedBackPic(
        activity: Activity,
        model: FeedbackSubmitModel?,
        distinctUris: List<Uri>
    ) {
        // Without upload URLs there is nothing to send, so no images are decoded.
        if (model == null || model.dwURLs.isNullOrEmpty()) return

        // The coroutine is not tied to the activity's lifecycle, and this function returns before
        // any work is done.
        GlobalScope.launch {
            val compressedBitmaps = convertUrisToByteArray(activity, distinctUris)
            model.dwURLs.forEachIndexed { index, url ->
                try {
                    val requestBody = object : RequestBody() {
                        // When fewer images survived than there are URLs, this index lookup throws
                        // inside the try. That URL is skipped with only a stack trace.
                        val byteArray = compressedBitmaps[index]
                        override fun contentLength(): Long {
                            return byteArray.size.toLong()
                        }

                        override fun contentType(): MediaType? {
                            return MediaType.parse("image/webp")
                        }

                        override fun writeTo(sink: BufferedSink) {
                            sink.write(byteArray)
                        }
                    }

                    val request = Request.Builder()
                        .url(url)
                        .put(requestBody)
                        .addHeader("Content-Type", "image/webp")
                        .build()

                    // enqueue sends the request on OkHttp's own threads. Both callbacks are empty,
                    // so success or failure is not reported anywhere.
                    NetworkClient.okHttpClient.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                        }

                        override fun onResponse(call: Call, response: Response) {
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
