// Stand-in for com.apw.txt.pdf.BaseFont (not served here): holds the font that OpenPDF's BaseFont
// (com.github.librepdf:openpdf) loads; OpenPDF's own BaseFont is abstract, so it is wrapped.
package com.apw.txt.pdf;

import com.apw.txt.DocumentException;

import java.io.IOException;

public class BaseFont {

    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private final com.lowagie.text.pdf.BaseFont baseFont;

    private BaseFont(com.lowagie.text.pdf.BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    /**
     * Loads the font name (a file, or a resource on the class path) in the encoding, embedded in
     * the PDF when embedded is true.
     */
    public static BaseFont createFont(String name, String encoding, boolean embedded)
            throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public com.lowagie.text.pdf.BaseFont getBaseFont() {
        return baseFont;
    }
}
