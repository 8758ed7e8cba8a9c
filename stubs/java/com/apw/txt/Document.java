// Stand-in for com.apw.txt.Document (not served here): OpenPDF's Document
// (com.github.librepdf:openpdf), which does the work.
package com.apw.txt;

import com.lowagie.text.Element;

public class Document extends com.lowagie.text.Document {

    @Override
    public boolean add(Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
