// Stand-in for com.apw.txt.DocumentException (not served here): OpenPDF's DocumentException
// (com.github.librepdf:openpdf) under the name the app uses.
package com.apw.txt;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
