// Stand-in for com.apw.txt.Phrase (not served here): OpenPDF's Phrase (com.github.librepdf:openpdf).
package com.apw.txt;

public class Phrase extends com.lowagie.text.Phrase {

    public Phrase(String text, Font font) {
        super(text, font);
    }
}
