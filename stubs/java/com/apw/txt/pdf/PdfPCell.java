// Stand-in for com.apw.txt.pdf.PdfPCell (not served here): OpenPDF's PdfPCell
// (com.github.librepdf:openpdf).
package com.apw.txt.pdf;

import com.apw.txt.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }
}
