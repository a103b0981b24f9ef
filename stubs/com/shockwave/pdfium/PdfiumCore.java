package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.IOException;

/**
 * Stand-in for the PdfiumCore PDF renderer (native library, not served here): the calls the app
 * makes, done with the platform's android.graphics.pdf.PdfRenderer.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.renderer.getPageCount();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        try (PdfRenderer.Page page = doc.renderer.openPage(pageIndex)) {
            return new Size(page.getWidth(), page.getHeight());
        }
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        try (PdfRenderer.Page page = doc.renderer.openPage(pageIndex)) {
            bitmap.eraseColor(0xFFFFFFFF);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    public void closeDocument(PdfDocument doc) {
        doc.renderer.close();
    }
}
