package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;

/** Stand-in for PdfiumCore's open document: the platform renderer behind it (see PdfiumCore). */
public class PdfDocument {
    final PdfRenderer renderer;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }
}
