/*
 * Counts and renders PDF pages with PdfiumCore, opening each file through a read-only
 * ParcelFileDescriptor. Each call builds its own PdfiumCore from the application context.
 * getPageCount is a suspend call that switches to the IO dispatcher and returns -1 on any
 * exception. pdfToImages runs on the calling thread, renders up to pageLimit pages in order, and
 * returns the absolute paths of the JPEGs written. It returns an empty list when the file is
 * missing or setup throws.
 */
package com.dradenor.doc_common.pdf

import appcontext.AppContextHolder as AppContext

import logging.Logger

import ioutils.IOUtils

import android.graphics.Bitmap
import android.os.ParcelFileDescriptor

import com.shockwave.pdfium.PdfiumCore
import com.dradenor.doc_common.util.FileUtil

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PdfReader {

    private val logger = Logger.getLogger("PdfReader")

    /**
     * 获取PDF文件的总页数，失败时返回-1
     */
    suspend fun getPageCount(file: File): Int {
        // Failures in opening, parsing or counting all end as -1, which no real page count can
        // equal.
        return try {
            withContext(Dispatchers.IO) {
                val fileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                // The inner finally closes the Pdfium document first; use then closes the
                // descriptor, even when newDocument or getPageCount throws.
                fileDescriptor.use {
                    val pdfiumCore = PdfiumCore(AppContext.getContext())
                    val pdfDocument = pdfiumCore.newDocument(fileDescriptor)
                    try {
                        pdfiumCore.getPageCount(pdfDocument)
                    } finally {
                        pdfiumCore.closeDocument(pdfDocument)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun pdfToImages(pdfPath: String, destDirPath: String, pageLimit: Int): List<String> {
        try {
            val file = File(pdfPath)
            if (file.exists()) {
                logger.log("--- pdfToImages start ---")
                val imgList = arrayListOf<String>()
                //获取PdfDocument对象
                val fileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                val pdfiumCore = PdfiumCore(AppContext.getContext())
                val pdfDocument = pdfiumCore.newDocument(fileDescriptor)
                //获取PDF文件总页数
                val pageCount = pdfiumCore.getPageCount(pdfDocument)
                //循环生成图片
                val loop = if (pageCount > pageLimit) {
                    pageLimit
                } else {
                    pageCount
                }
                // Runs min(pageCount, pageLimit) times, so a 10-page file with pageLimit 3 renders
                // indexes 0, 1 and 2. A pageLimit of zero or less renders nothing.
                for (pageIndex in 0 until loop) {
                    // Catching Throwable, including errors such as OutOfMemoryError from a large
                    // bitmap, skips only the failing page. That page's path is left out of the
                    // list and later pages still render.
                    try {
                        logger.log("--- openPage  pageIndex:$pageIndex start ---")
                        //加载打开指定页数
                        pdfiumCore.openPage(
                            pdfDocument, pageIndex
                        )
                        //获取指定页面的宽高
                        val size = pdfiumCore.getPageSize(pdfDocument, pageIndex)
                        val width = size.width
                        val height = size.height
                        //创建一个Bitmap
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                        //渲染图
                        pdfiumCore.renderPageBitmap(
                            pdfDocument, bitmap, pageIndex, 0, 0, width, height
                        )
                        //保存bitmap
                        val fileName = FileUtil.getFileName(file)
                        // The page index plus current milliseconds keeps names distinct across
                        // pages and repeated runs.
                        val imgFile = File(
                            destDirPath,
                            fileName + "_page_" + pageIndex + "_" + System.currentTimeMillis() + ".jpg"
                        )
                        val fos = FileOutputStream(imgFile)
                        // A path is added only when JPEG compression at quality 80 reports
                        // success.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                            imgList.add(imgFile.absolutePath)
                        }
                        IOUtils.closeQuietly(fos)
                        bitmap.recycle()
                        logger.log("--- storage pageIndex:$pageIndex success ---")
                    } catch (e: Throwable) {
                        logger.log("--- openPage pageIndex:$pageIndex error ${e.message} ---")
                        e.printStackTrace()
                    }
                }
                //关闭文件
                pdfiumCore.closeDocument(pdfDocument)
                logger.log("--- pdfToImages end ${imgList.size} ---")
                return imgList
            }
        } catch (e: Exception) {
            logger.log("--- pdfToImages error: ${e.message} ---")
            e.printStackTrace()
        }
        // Reached when the file does not exist or the outer try caught an exception.
        logger.log("--- pdfToImages end empty ---")
        return emptyList()
    }
}
