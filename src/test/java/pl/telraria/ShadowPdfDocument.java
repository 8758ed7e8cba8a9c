/*
 * Stands in for PdfDocument under Robolectric: startPage gives a Page whose Canvas draws into a
 * new bitmap, finishPage files that bitmap with its page info, and writeTo turns the filed bitmaps
 * into a PDF. The bitmap of the last started page is shared state between the calls, so each
 * startPage has to be followed by its own finishPage.
 */
package pl.telraria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no android.graphics.pdf.PdfDocument (its native writer is missing, so every
 * document counts as closed): here each page is drawn on a bitmap, and writeTo puts the bitmaps,
 * one a page, into a PDF written with OpenPDF.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Parallel lists: index i holds the info and the bitmap of the i-th finished page.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Replaced by every startPage, so a page that is started but never finished is dropped from
     * the output.
     */
    private Bitmap current;
    private boolean closed;

    /**
     * An empty body keeps the real constructor from running.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed)
            throw new IllegalStateException("document is closed!");
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // PdfDocument.Page's constructor isn't public, so it is called by reflection.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Takes the bitmap from current rather than from the page argument.
        pages.add(page.getInfo());
        bitmaps.add(current);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // A copy, so callers can't change the shadow's list.
        return new ArrayList<>(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, out);
            for (Bitmap bitmap : bitmaps) {
                // Set before open or newPage, which apply the page size. A page gets its bitmap's
                // size in points, one pixel to a point: a 595×842 bitmap becomes a 595×842 pt
                // page.
                document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
                document.setMargins(0, 0, 0, 0);
                // The first bitmap opens the document and each later one starts a new page.
                if (document.isOpen())
                    document.newPage();
                else
                    document.open();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.scaleToFit(bitmap.getWidth(), bitmap.getHeight());
                document.add(image);
            }
        } catch (DocumentException e) {
            // Wrapped so callers see only the IOException that writeTo declares.
            throw new IOException(e);
        }
        document.close();
    }

    @Implementation
    protected void close() {
        // Only marks the document closed: a later startPage throws, while writeTo still writes the
        // pages already finished.
        closed = true;
    }
}
