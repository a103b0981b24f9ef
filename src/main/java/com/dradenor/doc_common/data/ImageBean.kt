/*
 * Tracks one document image as it moves from its original file through a corrected file to an
 * optional advanced file, along with its crop data and upload progress. resolvePath picks the
 * newest of those files that still exists, and size is re-read from whichever file a step
 * produces. updateCorrect and updateAdvanced replace files and post the new stage on the main
 * thread. Progress and stage are exposed as LiveData for Compose. The dirty flag records edits
 * made since the last correction and makes hasCorrectFile report false.
 */
package com.dradenor.doc_common.data

import logging.Logger
import android.graphics.BitmapFactory
import android.graphics.Point
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.MutableLiveData
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.HashUtil
import com.dradenor.doc_common.util.IdGenerator
import com.dradenor.gson.GsonUtils
import utils.FileUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageBean {
    private val logger = Logger.create("ImageBean");

    /**
     * Starts at ORIGIN and is changed only by updateCorrect and updateAdvanced, always on the main
     * thread; observeStage exposes it to Compose.
     */
    private val stage = MutableLiveData(ImageStage.ORIGIN);

    // 1 = not copied, 2 = copying, 3 = copied
    private val copyState = AtomicInteger(1);
    /**
     * Becomes true only in updateCrop; until then displayCrop returns an empty string.
     */
    var cropped = false
        private set;
    var originAiCrop: String = "none";

    val imageId: String;
    /**
     * Set by setProgress and updateCrop and cleared by updateCorrect, which can run inside a
     * coroutine, so the field is volatile to keep writes visible across threads.
     */
    @Volatile
    var dirty = false;

    var cosKey: String = "";

    var path: String;
    var sourcePath: String = "";

    var correctPath: String = "";

    var advancedPath: String = "";

    var size = IntSize.Zero;

    var lastCorrectPath: String = "";

    var uCrop: String = "none";
    var aiCrop: String = "none";

    var name: String = "图片";

    var selected: Boolean;

    var progress: Float = 0f
        private set;

    private val progressLive: MutableLiveData<Float>;

    val fromCamera: Boolean;

    // A page of an imported PDF (it may then be uploaded as the PDF itself).
    var fromPdf: Boolean = false;

    val index: Int;

    constructor(
        path: String,
        correctPath: String = "",
        cosKey: String = "",
        fromCamera: Boolean = false,
        index: Int = 0,
        fromPdf: Boolean = false
    ) {
        this.fromPdf = fromPdf;
        imageId = generateImageId(index);
        this.path = path;
        this.correctPath = correctPath;
        this.cosKey = cosKey;
        this.progress = 0f;
        this.fromCamera = fromCamera;
        this.selected = false;
        this.index = index;
        progressLive = MutableLiveData(progress);

        // Here advancedPath and sourcePath are still empty, so the size comes from correctPath if
        // that file exists, otherwise from path.
        size = this.resolvePath().let(::readImageSize);
    }

    constructor(
        imageId: String,
        path: String,
        correctPath: String,
        advancedPath: String,
        uCrop: String,
        aiCrop: String,
        progress: Float,
        index: Int
    ) {
        this.imageId = imageId;
        this.path = path;
        // Restored beans use path as their source, so resolvePath can fall back to it and
        // updateCorrect won't delete it when correctPath equals it.
        this.sourcePath = path;
        this.correctPath = correctPath;
        this.advancedPath = advancedPath;
        this.uCrop = uCrop;
        this.aiCrop = aiCrop;
        this.progress = progress;
        this.fromCamera = false;
        this.selected = true;
        this.index = index;
        progressLive = MutableLiveData(progress);

        size = this.resolvePath().let(::readImageSize);
    }

    suspend fun updateAdvanced(newPath: String) {
        advancedPath = newPath;
        // The size is read from the new advanced file directly, so it matches what resolvePath
        // will now return if that file exists.
        size = advancedPath.let(::readImageSize);
        // LiveData.value may only be set on the main thread, hence the dispatcher switch.
        withContext(Dispatchers.Main) {
            stage.value = ImageStage.ADVANCED;
        }
    }

    suspend fun updateCorrect(newCorrectPath: String) {
        // Drop the previous derived files unless they are the source itself
        if (sourcePath != correctPath) {
            DocCacheManager.deleteFile(correctPath);
        }
        correctPath = newCorrectPath;
        if (sourcePath != advancedPath) {
            DocCacheManager.deleteFile(advancedPath);
        }
        // The old advanced file was derived from the previous correction, so it is cleared;
        // resolvePath then falls through to the new correctPath.
        advancedPath = "";
        size = correctPath.let(::readImageSize);
        withContext(Dispatchers.Main) {
            stage.value = ImageStage.CORRECT;
        }
        dirty = false;
    }

    /**
     * Sets progressLive.value directly, so it must be called on the main thread; it also marks the
     * bean dirty.
     */
    fun setProgress(newProcess: Float) {
        progress = newProcess;
        progressLive.value = newProcess;
        dirty = true;
    }

    val liveProgress: Float get() = progressLive.value ?: 0f;

    @Composable
    fun observeLiveData(
    ) = progressLive.observeAsState(0f);

    @Composable
    fun observeStage() = stage.observeAsState(ImageStage.ORIGIN);

    fun updateCrop(
        uCrop: String = "none",
        aiCrop: String = "none",
        originAiCrop: String = "none",
    ) {
        logger.d("updateCrop mUCrop:${this.uCrop} uCrop:$uCrop mAiCrop: ${this.aiCrop} aiCrop:$aiCrop mOriginAiCrop: ${this.originAiCrop} originAiCrop:$originAiCrop");
        this.uCrop = uCrop;
        this.aiCrop = aiCrop;
        this.originAiCrop = originAiCrop;
        cropped = true;
        dirty = true;
    }

    /**
     * Example: uCrop "none", aiCrop "all", size 100x200 gives a JSON list of the corners
     * (0,0),(100,0),(100,200),(0,200). When neither value is "all", uCrop wins over aiCrop, and
     * "none" in both gives "".
     */
    val displayCrop: String
        get() {
            if (!cropped) {
                return "";
            }
            if (uCrop == "all" || aiCrop == "all") {
                return buildCornersJson(size);
            } else if (uCrop != "none") {
                return uCrop;
            } else if (aiCrop != "none") {
                return aiCrop;
            }
            return "";
        }

    /**
     * Lists the full-image corners clockwise from top-left, using the current size, which is zero
     * if no file was readable.
     */
    private fun buildCornersJson(size: IntSize): String {
        val widthInt = size.width;
        val heightInt = size.height;
        val corners = listOf(
            Point(0, 0),
            Point(widthInt, 0),
            Point(widthInt, heightInt),
            Point(0, heightInt)
        );
        return GsonUtils.toJson(corners);
    }

    private companion object {
        fun generateImageId(index: Int): String {
            val timestamp = System.currentTimeMillis();
            val random = Random.nextInt(100);
            val sourceString = "image_${index}_${timestamp}${random}";
            return IdGenerator.generate(sourceString);
        }

        fun readImageSize(path: String): IntSize {
            if (path.isEmpty()) {
                return IntSize.Zero;
            }
            // Bounds-only decoding reads just the header without allocating pixels; on a decode
            // failure BitmapFactory leaves outWidth and outHeight at -1.
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true;
            }
            BitmapFactory.decodeFile(path, options);
            return IntSize(options.outWidth, options.outHeight);
        }
    }

    /**
     * The file name is an id made from the time, a random number and a hash of cameraPath, plus
     * the suffix DateFormatter.getSuffix returns for cameraPath, placed under the shared images
     * directory.
     */
    fun buildOriginPath(cameraPath: String): String {
        val timestamp = System.currentTimeMillis();
        val random = Random.nextInt(100);
        val hashValue = HashUtil.hash(cameraPath);
        val sourceString = "origin_${timestamp}${random}_$hashValue";
        val newId = IdGenerator.generate(sourceString);
        val extension = DateFormatter.getSuffix(cameraPath);
        val fileName = "$newId$extension";
        return "${ZybDocCommon.imagesDirectory}${File.separator}$fileName";
    }

    /**
     * Checks in order advanced, corrected, source, and returns the first non-empty path whose file
     * exists; if none qualifies it returns path unchecked.
     */
    fun resolvePath(): String {
        if (advancedPath.isNotEmpty()) {
            val advanced = File(advancedPath);
            if (advanced.exists()) {
                return advancedPath;
            }
        }
        if (correctPath.isNotEmpty()) {
            val correctFile = File(correctPath);
            if (correctFile.exists()) {
                return correctPath;
            }
        }
        if (sourcePath.isNotEmpty()) {
            val sourceFile = File(sourcePath);
            if (sourceFile.exists()) {
                return sourcePath;
            }
        }
        return path;
    }

    suspend fun copyOrigin() {
        // Only the caller that moves the state from 1 to 2 copies; later or concurrent callers
        // return at once without waiting for the copy.
        if (copyState.compareAndSet(1, 2)) {
            withContext(Dispatchers.IO) {
                val globalId = path;
                val originFile = File(globalId);
                // If the original is missing, sourcePath stays unchanged, yet the state still ends
                // at 3, so no later retry happens.
                if (originFile.exists()) {
                    val resolvedPath = buildOriginPath(path);
                    FileUtils.copyFile(originFile, File(resolvedPath))
                    sourcePath = resolvedPath;
                }
            }
            copyState.set(3);
        }
    }

    /**
     * True only when no crop or progress change has happened since the last updateCorrect and the
     * corrected file is still on disk.
     */
    fun hasCorrectFile(): Boolean {
        return !dirty && correctPath.isNotEmpty() && File(correctPath).exists();
    }
}
