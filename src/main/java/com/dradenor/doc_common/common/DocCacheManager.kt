/*
 * Deletes scan and image rows from the local database, then the files they point to, and clears
 * leftover files in the image, PDF and zip directories. deleteScans removes each scan row and then
 * that scan's images, and deleteImages removes each image row and then passes its three paths to
 * deleteFile. deleteFile keeps any file that a remaining image row still references, so rows must
 * be deleted before their files.
 */
package com.dradenor.doc_common.common

import logging.Logger
import fileutils.FileUtils
import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import java.io.File

object DocCacheManager {

    private val log = Logger.create("ScanCacheManager")

    /**
     * 删除文件
     * */
    suspend fun deleteFile(path: String?) {
        log.debug("start deleteFile path: $path")
        // Null or empty paths and paths outside the images directory are skipped, so this never
        // removes PDF or zip output.
        if (path.isNullOrEmpty() || !path.startsWith(ZybDocCommon.imagesDirectory)) {
            return
        }
        // A count above zero means another image row still uses this file, so it is kept.
        if (ZybDocCommon.database.imageDao().queryImagesCountByPath(path) > 0) {
            log.debug("cannot delete file path: $path")
            return
        }
        try {
            FileUtils.delete(path)
            log.debug("deleteFile success path: $path")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun deleteImages(images: List<ImageEntity>?) {
        if (images == null) {
            return
        }
        images.forEach {
            // Files are touched only when the delete removed at least one row, so an image already
            // gone from the database keeps its files.
            if (ZybDocCommon.database.imageDao().delete(it) > 0) {
                log.debug("ScanCacheManager deleteImages ")
                deleteFile(it.originalPath)
                deleteFile(it.correctPath)
                deleteFile(it.filterPath)
            }
        }
    }

    suspend fun deleteScans(scans: List<ScanEntity>?) {
        if (scans == null) {
            return
        }
        scans.forEach {
            if (ZybDocCommon.database.scanDao().delete(it) > 0) {
                // 本地数据库数据删除后，再删除文件
                val images = ZybDocCommon.database.imageDao().queryImages(it.scanId)
                deleteImages(images)
            }
        }
    }

    /**
     * 删除所有未使用的文件
     * */
    suspend fun deleteUnusedFiles() {
        try {
            log.debug(" ---- deleteUnusedFiles start ---")
            val rootDir = File(ZybDocCommon.imagesDirectory)
            if (rootDir.exists() && rootDir.isDirectory) {
                // Each top-level entry goes through deleteFile, so images still referenced by
                // database rows survive, while the PDF and zip directories below are cleared
                // regardless of the database.
                rootDir.listFiles()
                    ?.takeIf {
                        it.isNotEmpty()
                    }?.forEach {
                    deleteFile(it.absolutePath)
                }
            }

            // 删除所有 pdf
            val pdfDir = File(ZybDocCommon.pdfDirectory)
            if (pdfDir.exists() && pdfDir.isDirectory) {
                FileUtils.deleteDir(pdfDir)
            }

            // 删除所有 zip
            val zipsDir = File(ZybDocCommon.zipsDirectory)
            if (zipsDir.exists() && zipsDir.isDirectory) {
                FileUtils.deleteDir(zipsDir)
            }
            log.debug(" ---- deleteUnusedFiles end ---")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
