package utils

import java.io.File

/** File copies and writes of the document library. */
object FileUtils {

    /** Copies source to target (parent folders made); false when the source can't be read. */
    @JvmStatic
    fun copyFile(source: File, target: File): Boolean {
        if (!source.isFile) return false
        target.parentFile?.mkdirs()
        source.copyTo(target, overwrite = true)
        return true
    }

    @JvmStatic
    fun writeFile(path: String, data: ByteArray) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeBytes(data)
    }
}
