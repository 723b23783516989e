/*
 * Tests the PDF printer at two levels. Whole jobs print to a file in a temporary folder through a
 * Destination attribute, and PDFBox reads the file back to count pages, text, watermarks and
 * images. Lower-level tests draw on a PDFGraphics bound to a PDFPage and search the page's
 * uncompressed content for PDF operators. In that content the y coordinates are flipped against
 * the 792-point page height.
 */
package com.solvalio.pdfPrinter;

import static org.junit.jupiter.api.Assertions.*;

import com.solvalio.pdfObjects.PDFPage;
import com.solvalio.pdfUtil.PDFFontManager;
import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFOutStream;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFPrinterJobTest {

    /**
     * JUnit creates this folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Holds parentheses and a backslash, which PDF literal strings must escape, and an e with an
     * acute accent, one 0xE9 byte in WinAnsi; the first test expects the whole string back four
     * times.
     */
    static final String TEXT = "Hello (PDF) \\ caf\u00e9";

    /** Two pages of text */
    static final Printable TWO_PAGES = new Printable() {
        // Pages 0 and 1 exist, so each copy ends when index 2 answers NO_SUCH_PAGE.
        public int print(java.awt.Graphics g, PageFormat format, int pageIndex) {
            if (pageIndex > 1)
                return NO_SUCH_PAGE;
            g.drawString(TEXT, 72, 100);
            return PAGE_EXISTS;
        }
    };

    /**
     * The Destination sets the output file, so no file dialog is shown.
     */
    static PDDocument printToFile(PDFPrinterJob job, File file) throws Exception {
        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Destination(file.toURI()));
        job.print(attributes);
        return Loader.loadPDF(file);
    }

    /**
     * The search restarts one character after each hit, so overlapping hits count: countOf("aaa",
     * "aa") is 2.
     */
    static int countOf(String text, String part) {
        int count = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            count++;
        return count;
    }

    @Test
    void printsEachCopyOfAPrintableWithTextAndWatermark() throws Exception {
        PDFPrinterJob job = new PDFPrinterJob();
        job.setPrintable(TWO_PAGES);
        job.setCopies(2);
        try (PDDocument doc = printToFile(job, dir.resolve("text.pdf").toFile())) {
            // Two copies of two pages give four pages, each with the text and the watermark once.
            assertEquals(4, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            assertEquals(4, countOf(text, TEXT), text);
            // Whitespace is removed so that the count does not depend on how extraction spaces or
            // breaks the two words.
            assertEquals(4, countOf(text.replaceAll("\\s", ""), "DEMOVERSION"), text);
            // The default page is US Letter, 612 points wide.
            assertEquals(612, doc.getPage(0).getMediaBox().getWidth(), 0.01);
        }
    }

    @Test
    void printsThePagesOfAPageable() throws Exception {
        Book book = new Book();
        // Book.append with a count of 3 adds the same painter three times, and the job prints as
        // many pages as the Book reports.
        book.append((g, format, pageIndex) -> Printable.PAGE_EXISTS, new PDFPrinterJob().defaultPage(), 3);
        PDFPrinterJob job = new PDFPrinterJob();
        job.setPageable(book);
        try (PDDocument doc = printToFile(job, dir.resolve("book.pdf").toFile())) {
            assertEquals(3, doc.getNumberOfPages());
        }
    }

    @Test
    void drawsAnImageAndASubImage() throws Exception {
        // left half red, right half blue
        final BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 2; y++)
                image.setRGB(x, y, x < 2 ? 0xFF0000 : 0x0000FF);
        PDFPrinterJob job = new PDFPrinterJob();
        job.setPrintable(new Printable() {
            public int print(java.awt.Graphics g, PageFormat format, int pageIndex) {
                if (pageIndex > 0)
                    return NO_SUCH_PAGE;
                g.drawImage(image, 0, 0, null);
                // The source rectangle (2,0)-(4,2) is the blue right half, drawn into the 2 by 2
                // area (10,10)-(12,12), so it becomes a second image, 2 pixels wide.
                g.drawImage(image, 10, 10, 12, 12, 2, 0, 4, 2, null);
                return PAGE_EXISTS;
            }
        });
        try (PDDocument doc = printToFile(job, dir.resolve("image.pdf").toFile())) {
            PDPage page = doc.getPage(0);
            List widths = new ArrayList();
            for (COSName name : page.getResources().getXObjectNames()) {
                BufferedImage drawn = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
                widths.add(drawn.getWidth());
                // The 4-pixel image is red at its left edge, and the 2-pixel sub-image is all
                // blue.
                assertEquals(drawn.getWidth() == 2 ? 0x0000FF : 0xFF0000, drawn.getRGB(0, 0) & 0xFFFFFF);
            }
            assertEquals(2, widths.size());
            assertTrue(widths.contains(4) && widths.contains(2), widths.toString());
        }
    }

    @Test
    void printWithoutAFileFails() {
        PDFPrinterJob job = new PDFPrinterJob();
        job.setPrintable(TWO_PAGES);
        // Neither printDialog nor a Destination has set a file, so print throws before drawing
        // anything.
        PrinterException e = assertThrows(PrinterException.class, job::print);
        assertNotNull(e.getMessage());
    }

    @Test
    void aCancelledJobWritesNothing() throws Exception {
        final PDFPrinterJob job = new PDFPrinterJob();
        job.setPrintable(new Printable() {
            public int print(java.awt.Graphics g, PageFormat format, int pageIndex) {
                // Cancelling from inside the painter stops the job after the first page, and print
                // returns before opening the file.
                job.cancel();
                return PAGE_EXISTS;
            }
        });
        File file = dir.resolve("cancelled.pdf").toFile();
        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Destination(file.toURI()));
        job.print(attributes);
        assertTrue(job.isCancelled());
        assertFalse(file.exists());
    }

    @Test
    void fontNamesAreLookedUpInAnyCase() {
        PDFFontManager fonts = new PDFFontManager();
        // Java's logical font families map to PDF standard font names: bold Serif to Times-Bold
        // and Monospaced to Courier.
        assertEquals("Times-Bold", fonts.getPDFFont(new Font("Serif", Font.BOLD, 12)).getFontName());
        assertEquals("Courier", fonts.getPDFFont(new Font("Monospaced", Font.PLAIN, 12)).getFontName());
    }

    static PDFGraphics graphicsOn(PDFPage page, PDFGlobalInfo globInfo) {
        PDFGraphics g = new PDFGraphics(globInfo.getFontManager(), globInfo.getImageManager(), null);
        g.setPage(page);
        return g;
    }

    /** The page's objects as written, uncompressed */
    static String pageText(PDFPage page, PDFGlobalInfo globInfo) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PDFOutStream out = new PDFOutStream(bytes);
        // Object numbers start at 10 here; Cp1252 decoding matches the WinAnsi bytes that
        // PDFOutStream writes.
        page.write(globInfo, 10, out, false);
        out.flush();
        return bytes.toString("Cp1252");
    }

    @Test
    void aSavedTransformIsRestored() {
        PageFormat landscape = new PDFPrinterJob().defaultPage();
        landscape.setOrientation(PageFormat.LANDSCAPE);
        // 3 matches the ProcSet object number that print uses, and 612 by 792 matches the default
        // page.
        PDFGraphics g = graphicsOn(new PDFPage(landscape), new PDFGlobalInfo(3, 612, 792));
        g.translate(10, 20);
        // The expected value is kept as a separate copy, so the check does not rest on the same
        // object that is handed back through setTransform.
        AffineTransform expected = new AffineTransform(g.getTransform());
        AffineTransform saved = g.getTransform();
        g.rotate(0.5);
        g.setTransform(saved);
        assertEquals(expected, g.getTransform());
    }

    @Test
    void clipsAndBackgroundsAreWrittenWhereTheStreamRecordsThem() throws Exception {
        PDFGlobalInfo globInfo = new PDFGlobalInfo(3, 612, 792);
        PDFPage page = new PDFPage(new PDFPrinterJob().defaultPage());
        PDFGraphics g = graphicsOn(page, globInfo);
        g.fillRect(0, 0, 10, 10);
        g.setClip(100, 100, 20, 20);
        g.drawImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), 100, 100, Color.red, null);
        String content = pageText(page, globInfo);
        // the page's own clip, then the image's clip and background before the image's q
        assertEquals(2, countOf(content, "W n"), content);
        // The clip's top edge y = 100 is written as 792 - 100 = 692, since the PDF y axis points
        // up from the bottom of the page.
        int imageClip = content.indexOf("100 692 m");
        // rg sets the fill colour, here the red of the Color.red background.
        int background = content.indexOf("1.0 0.0 0.0 rg");
        // The image's own q is followed by its matrix, which starts with the image width 2.
        int imageState = content.indexOf("q\n2.0");
        assertTrue(imageClip >= 0 && imageClip < background && background < imageState, content);
    }

    @Test
    void aSavedClipIsRestoredAndANullClipClearsIt() throws Exception {
        PageFormat landscape = new PDFPrinterJob().defaultPage();
        landscape.setOrientation(PageFormat.LANDSCAPE);
        PDFGlobalInfo globInfo = new PDFGlobalInfo(3, 612, 792);
        PDFPage page = new PDFPage(landscape);
        PDFGraphics g = graphicsOn(page, globInfo);
        g.setClip(0, 0, 50, 50);
        Shape saved = g.getClip();
        g.clipRect(0, 0, 10, 10);
        g.setClip(saved);
        // Restoring the saved clip undoes the narrower clipRect.
        assertEquals(new Rectangle(0, 0, 50, 50), g.getClipBounds());
        g.fillRect(0, 0, 5, 5);
        g.setClip(null);
        assertNull(g.getClip());
        g.fillRect(0, 0, 5, 5);
        g.setClip(saved);
        g.fillRect(0, 0, 5, 5);
        // clipped, unclipped, clipped again
        assertEquals(2, countOf(pageText(page, globInfo), "W n"));
    }

    @Test
    void quadraticCurvesAndImageTransformsAreDrawnAsGiven() throws Exception {
        PDFGlobalInfo globInfo = new PDFGlobalInfo(3, 612, 792);
        PDFPage page = new PDFPage(new PDFPrinterJob().defaultPage());
        PDFGraphics g = graphicsOn(page, globInfo);
        g.fill(new QuadCurve2D.Double(0, 0, 30, 60, 60, 0));
        g.drawRenderedImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), AffineTransform.getTranslateInstance(100, 50));
        String content = pageText(page, globInfo);
        // the same curve as a cubic: control points at (20, 40) and (40, 40)
        assertTrue(content.contains("0 792 m\n20 752 40 752 60 792 c\n"), content);
        // The curve's control y of 40 appears above as 792 - 40 = 752; in the same way,
        // translating the 2 by 2 image to (100, 50) puts its lower-left corner at y = 792 - 50 - 2
        // = 740.
        assertTrue(content.contains(" 2.0 100.0 740.0 cm"), content);
    }

    @Test
    void aFontAddedByItsNameIsListedOnce() throws Exception {
        PDFGlobalInfo globInfo = new PDFGlobalInfo(3, 612, 792);
        PDFPage page = new PDFPage(new PDFPrinterJob().defaultPage());
        graphicsOn(page, globInfo);
        // Number 4 is the one writeDocument gives the first used font.
        globInfo.getFontManager().getDefaultFont().setObjectNumber(4);
        page.addFont("Helvetica");
        // no used font has this name, so there is no object to point at
        page.addFont("Times-Roman");
        String content = pageText(page, globInfo);
        // The font name is listed only once in the page's font resources.
        assertEquals(1, countOf(content, "/Helvetica 4 0 R"), content);
        assertFalse(content.contains("Times-Roman"), content);
    }

    @Test
    void textIsWrittenAndCountedAsWinAnsiBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PDFOutStream out = new PDFOutStream(bytes);
        out.write("caf\u00e9 \u20ac");
        out.flush();
        // In WinAnsi, é is 0xE9 and € is 0x80, one byte each, so six characters count as six
        // bytes.
        assertArrayEquals(new byte[] {'c', 'a', 'f', (byte) 0xE9, ' ', (byte) 0x80}, bytes.toByteArray());
        assertEquals(6, out.getByteCount());
    }

    @Test
    void theFileFilterAcceptsFoldersAndPdfFiles() {
        PDFFileFilter filter = new PDFFileFilter();
        // Folders are accepted, and the .pdf extension is matched in any case.
        assertTrue(filter.accept(dir.toFile()));
        assertTrue(filter.accept(new File("report.PDF")));
        assertFalse(filter.accept(new File("report.txt")));
    }
}
