// Stand-in for com.apw.txt.pdf.PdfPTable (not served here): OpenPDF's PdfPTable
// (com.github.librepdf:openpdf).
package com.apw.txt.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    /** One column per entry; the entries are the relative column widths. */
    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }
}
