package com.dradenor.doc_common.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/** How pages are laid out: each picture fills one page of the given width (points), height by its aspect. */
sealed class PdfExportOptions(val pageWidth: Int, val quality: Int) {
    /** A4 width (595 pt), JPEG quality 85. */
    object Default : PdfExportOptions(595, 85)
}

/**
 * Writes pictures into a PDF file, one page each, as JPEG images (DCTDecode) in a plain PDF 1.4
 * file. The result holds the file's path, or the failure (no page could be read, the file can't be
 * written).
 */
object DocPdfGenerator {

    /**
     * Every failure, including the empty check below, comes back as a failed Result rather than
     * being thrown.
     */
    fun generate(imagePaths: List<String>, outputUri: File, options: PdfExportOptions): Result<String> = runCatching {
        val pages = imagePaths.mapNotNull { path ->
            val bitmap = BitmapFactory.decodeFile(path) ?: return@mapNotNull null
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out)
            val page = Triple(bitmap.width, bitmap.height, out.toByteArray())
            // Only the JPEG bytes are kept, so at most one decoded bitmap is in memory at a time.
            bitmap.recycle()
            page
        }
        // When no picture decodes, nothing is written.
        require(pages.isNotEmpty()) { "no page to write" }
        writePdf(pages, outputUri, options.pageWidth)
        outputUri.absolutePath
    }

    private fun writePdf(pages: List<Triple<Int, Int, ByteArray>>, file: File, pageWidth: Int) {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // ISO-8859-1 writes one byte per char, which keeps out.size() a true byte offset for the
        // xref table.
        fun text(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(body: () -> Unit) {
            // The object number is the object's place in offsets, counted from 1, so the order of
            // obj calls fixes the numbering.
            offsets.add(out.size())
            text("${offsets.size} 0 obj\n")
            body()
            text("\nendobj\n")
        }
        text("%PDF-1.4\n")
        // objects: 1 catalog, 2 pages, then per page: page, content, image
        val pageIds = pages.indices.map { 3 + it * 3 }
        obj { text("<< /Type /Catalog /Pages 2 0 R >>") }
        obj { text("<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pages.size} >>") }
        pages.forEachIndexed { i, (w, h, jpeg) ->
            val id = pageIds[i]
            // The height is rounded down by integer division: a 1000 × 1414 picture at width 595
            // gives 595 * 1414 / 1000 = 841.
            val height = pageWidth * h / w
            // Scales the unit-square image to the whole page; the text is ASCII, so its length is
            // its byte count.
            val content = "q $pageWidth 0 0 $height 0 0 cm /Im$i Do Q"
            obj {
                text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $pageWidth $height] " +
                        "/Resources << /XObject << /Im$i ${id + 2} 0 R >> >> /Contents ${id + 1} 0 R >>")
            }
            obj { text("<< /Length ${content.length} >>\nstream\n$content\nendstream") }
            obj {
                text("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                        "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n")
                out.write(jpeg)
                text("\nendstream")
            }
        }
        val xref = out.size()
        // Entry 0 is the free head, then one entry per object; each entry is exactly 20 bytes, and
        // Locale.ROOT keeps the digits ASCII.
        text("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { text(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        text("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        // The whole file is built in memory first and then written in one call.
        file.parentFile?.mkdirs()
        file.writeBytes(out.toByteArray())
    }
}
