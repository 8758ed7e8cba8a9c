// Stand-in for com.apw.txt.Font (not served here): OpenPDF's Font (com.github.librepdf:openpdf)
// made from the OpenPDF font inside com.apw.txt.pdf.BaseFont.
package com.apw.txt;

import com.apw.txt.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    public Font(BaseFont baseFont, float size) {
        super(baseFont.getBaseFont(), size);
    }
}
