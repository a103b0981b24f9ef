package fileutils

import java.io.File

/** Deletes files and folders. */
object FileUtils {

    /**
     * File.delete removes only a file or an empty folder; a null path gives false.
     */
    @JvmStatic
    fun delete(path: String?): Boolean = path != null && File(path).delete()

    /** Deletes the folder's contents and the folder. */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean = dir != null && dir.deleteRecursively()
}
