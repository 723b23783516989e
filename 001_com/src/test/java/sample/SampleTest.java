/*
 * Checks that the Sample demo, used as a Printable, prints through PDFPrinterJob to a one-page PDF
 * that has the watermark text and at least one image. It also checks that the titled constructor
 * builds the same two-component content pane.
 */
package sample;

import static org.junit.jupiter.api.Assertions.*;

import com.solvalio.pdfPrinter.PDFPrinterJob;

import java.io.File;
import java.nio.file.Path;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (xvfb-run), as the demo does */
class SampleTest {

    @TempDir
    Path dir;

    @Test
    void printsTheDemoPanelToAPdf() throws Exception {
        Sample sample = new Sample();
        PDFPrinterJob job = new PDFPrinterJob();
        job.setPrintable(sample);
        File file = dir.resolve("panel.pdf").toFile();
        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Destination(file.toURI()));
        job.print(attributes);
        try (PDDocument doc = Loader.loadPDF(file)) {
            assertEquals(1, doc.getNumberOfPages());
            // Whitespace is removed so that the match does not depend on how extraction spaces the
            // two words.
            assertTrue(new PDFTextStripper().getText(doc).replaceAll("\\s", "").contains("DEMOVERSION"));
            // the buttons' backgrounds are images
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
        // Disposed once the PDF has been checked so that its window resources are released; the
        // second test does the same.
        sample.dispose();
    }

    @Test
    void theTitledFrameIsBuiltLikeTheOther() {
        Sample sample = new Sample("Sample");
        assertEquals(2, sample.getContentPane().getComponentCount());
        sample.dispose();
    }
}
