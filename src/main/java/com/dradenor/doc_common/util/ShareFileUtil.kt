/*
 * Hands one or more local files to another app through an Android send intent, either to a fixed
 * target app or through the system chooser. Path-based entry points turn each path into a Uri with
 * FileUriUtils. They then call a Uri-based variant, and every variant ends in
 * shareFilesToThirdApp, which builds the intent and starts the chooser. The suspend entry points
 * pick the target from a ShareType and switch to the main dispatcher only for that final call. Any
 * ShareType outside the four handled ones does nothing.
 */
package com.dradenor.doc_common.util

import fileutil.FileUriUtils
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.multipart_upload.utils.FileHashes
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.ToastUtils

object ShareFileUtil {

    // 微信
    fun shareFilesToWeChatByPath(
        context: Context,
        filePaths: List<String>,
        mineType: String,
    ) {
        // An empty path list returns without any toast or intent; otherwise every path is
        // converted in order, so the Uri list has the same size as the input.
        if (filePaths.isNotEmpty()) {
            val fileUris = filePaths.map {
                val uri = FileUriUtils.getUriForFile(File(it))
                uri
            }
            shareFilesToWeChat(context, fileUris, mineType)
        }
    }
    fun shareFilesToWeChat(
        context: Context,
        filePaths: List<Uri>,
        mineType: String,
    ) {
        // Pins both the package and the activity class, so the chooser can offer only that one
        // screen; any exception raised while building the intent shows the version-not-supported
        // toast.
        shareFilesToThirdApp(
            context,
            filePaths,
            mineType,
            "com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI",
            error = {
                ToastUtils.showToast("暂不支持该版本微信文件分享")
            },
        )
    }

    // qq
    fun shareFilesToQQByPath(
        context: Context,
        filePaths: List<String>,
        mineType: String,
    ) {
        if (filePaths.isNotEmpty()) {
            val fileUris = filePaths.map {
                val uri = FileUriUtils.getUriForFile(File(it))
                uri
            }
            shareFilesToQQ(context, fileUris, mineType)
        }
    }

    fun shareFilesToQQ(
        context: Context,
        filePaths: List<Uri>,
        mineType: String,
    ) {
        // Same pinning as the other fixed-target method, with its own package, activity class and
        // error toast.
        shareFilesToThirdApp(
            context,
            filePaths,
            mineType,
            "com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity",
            error = {
                ToastUtils.showToast("暂不支持该版本QQ文件分享")
            },
        )
    }

    // 钉钉
    fun shareFilesToDingDingByPath(
        context: Context,
        filePaths: List<String>,
        mineType: String,
    ) {
        if (filePaths.isNotEmpty()) {
            val fileUris = filePaths.map {
                val uri = FileUriUtils.getUriForFile(File(it))
                uri
            }
            shareFilesToDingDing(context, fileUris, mineType)
        }
    }

    fun shareFilesToDingDing(
        context: Context,
        imageUris: List<Uri>,
        mineType: String,
    ) {
        // Only the package is given, so just setPackage is applied and no component is forced; any
        // matching activity in that app can receive the share.
        shareFilesToThirdApp(context, imageUris, mineType, "com.alibaba.android.rimet", error = {
            ToastUtils.showToast("暂不支持该版本钉钉文件分享")
        })
    }

    // 其他app
    fun shareFilesToThirdAppByPath(
        context: Context,
        filePaths: List<String>,
        mineType: String = "*/*",
        packageName: String = "",
        clazzName: String = ""
    ) {
        // With the default empty packageName, the intent is not restricted and the chooser lists
        // every app that accepts the MIME type.
        if (filePaths.isNotEmpty()) {
            val fileUris = filePaths.map {
                val uri = FileUriUtils.getUriForFile(File(it))
                uri
            }
            shareFilesToThirdApp(context, fileUris, mineType, packageName, clazzName, error = {
                ToastUtils.showToast("没有可以分享的应用")
            })
        }
    }

    /**
     * 分享文件给其他app
     * @param context 上下文
     * @param fileUris 文件uri列表，兼容多张图片或者单个文档分享
     * @param mineType 文件mineType
     * @param packageName app包名
     * @param clazzName app主页类名
     * @param error 分享失败回调
     */
    fun shareFilesToThirdApp(
        context: Context,
        fileUris: List<Uri>,
        mineType: String = "*/*",
        packageName: String = "",
        clazzName: String = "",
        error: (Exception) -> Unit = {}
    ) {
        try {
            // Returning here keeps the fileUris[0] access below from failing on an empty list, and
            // the error callback is not called.
            if(fileUris.isEmpty()) return
            val intent = Intent()
            // 分享多张图片需要この方式
            if (fileUris.size > 1) {
                // With two or more Uris, EXTRA_STREAM must be an ArrayList for
                // ACTION_SEND_MULTIPLE; a single Uri goes out as a plain ACTION_SEND extra.
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(fileUris))
            } else {
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, fileUris[0])
            }

            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.type = mineType //此处可发送多种文件
            // setPackage alone narrows the receivers to one app; the component is set only when a
            // class name is also given.
            if (packageName.isNotEmpty()) {
                intent.setPackage(packageName)
            }
            if (packageName.isNotEmpty() && clazzName.isNotEmpty()) {
                intent.component = ComponentName(packageName, clazzName)
            }
            val select = Intent.createChooser(intent, "发送")
            // If the chooser cannot start, this inner catch shows a fixed toast, so the error
            // callback never sees failures from startActivity itself.
            try {
                context.startActivity(
                    select
                )
            } catch (e: Throwable) {
                ToastUtils.showToast("没有可以分享的应用")
            }
        } catch (e: Exception) {
            // Runs only for exceptions raised while the intent is being built, after the early
            // empty-list return.
            error(e)
            e.printStackTrace()
        }
    }

    /**
     * Zipping runs on the caller's dispatcher, so a caller on a background dispatcher keeps the
     * file work off the main thread. Only the share call switches to Main.
     */
    suspend fun shareDocImages(context: Context, shareType: ShareType, imagePaths: List<String>, title: String) {

        val size = imagePaths.size
        if(size > 0) {
            // 超过9张图片时打包成zip分享
            var sharePaths: List<String> = imagePaths
            var mineType: String = "image/*"

            if(size > 9) {
                val zipFilePath = "${ZybDocCommon.zipsDirectory}${File.separator}$title.zip"
                val zipFile = File(zipFilePath)
                // Removing a stale zip first means the exists-and-non-empty check below reflects
                // only this zip attempt.
                if (zipFile.exists()) {
                    // 如果存在压缩文件，删除旧压缩文件
                    zipFile.delete()
                }
                ZipUtils.zipFiles(zipFilePath, imagePaths)
                if (zipFile.exists() && zipFile.length() > 0) {
                    // zip压缩文件
                    sharePaths = listOf(zipFilePath)
                    mineType = "application/zip"
                }
            }
            // Each branch passes the same sharePaths and mineType; only the target method differs.
            when (shareType) {
                ShareType.WE_CHAT -> {
                    withContext(Dispatchers.Main) {
                        shareFilesToWeChatByPath(
                            context,
                            sharePaths,
                            mineType
                        )
                    }
                }

                ShareType.QQ -> {
                    withContext(Dispatchers.Main) {
                        shareFilesToQQByPath(context, sharePaths, mineType)
                    }
                }

                ShareType.DINGDING -> {
                    withContext(Dispatchers.Main) {
                        shareFilesToDingDingByPath(
                            context,
                            sharePaths,
                            mineType
                        )
                    }
                }

                ShareType.SYSTEM -> {
                    withContext(Dispatchers.Main) {
                        shareFilesToThirdAppByPath(
                            context,
                            sharePaths,
                            mineType
                        )
                    }
                }

                else -> {}
            }
        }
    }

    suspend fun share(context: Context, shareType: ShareType, filePath: String) {
        // The MIME type comes from the file path through FileHashes and is used unchanged as the
        // intent type.
        val mimeType = FileHashes.getMimeType(filePath)
        // A one-element list means shareFilesToThirdApp always takes the single-file ACTION_SEND
        // branch here.
        val list = listOf(filePath)
        // Unlike shareDocImages, there is no size check or zipping, and an empty filePath is still
        // wrapped into the list.
        when (shareType) {
            ShareType.WE_CHAT -> {
                withContext(Dispatchers.Main) {
                    shareFilesToWeChatByPath(
                        context,
                        list,
                        mimeType
                    )
                }
            }

            ShareType.QQ -> {
                withContext(Dispatchers.Main) {
                    shareFilesToQQByPath(context, list, mimeType)
                }
            }

            ShareType.DINGDING -> {
                withContext(Dispatchers.Main) {
                    shareFilesToDingDingByPath(
                        context,
                        list,
                        mimeType
                    )
                }
            }

            ShareType.SYSTEM -> {
                withContext(Dispatchers.Main) {
                    shareFilesToThirdAppByPath(
                        context,
                        list,
                        mimeType
                    )
                }
            }

            else -> {}
        }
    }
}
