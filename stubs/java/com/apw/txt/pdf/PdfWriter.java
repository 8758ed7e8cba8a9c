// Stand-in for com.apw.txt.pdf.PdfWriter (not served here): starts OpenPDF's PdfWriter
// (com.github.librepdf:openpdf), which writes the document to the stream as a PDF.
package com.apw.txt.pdf;

import com.apw.txt.Document;
import com.apw.txt.DocumentException;

import java.io.OutputStream;

public final class PdfWriter {

    private PdfWriter() {
    }

    /**
     * Makes the document write itself as a PDF into out from document.open() until
     * document.close(), which closes out.
     */
    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream out)
            throws DocumentException {
        try {
            return com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
