/*
 * Implements java.awt.print.PrinterJob by rendering pages into a PDF file rather than sending them
 * to a printer. setPrintable or setPageable chooses the source of pages, and printDialog or a
 * Destination attribute chooses the file. print draws every page of every copy onto its own
 * PDFGraphics, and all of these share one PDFGlobalInfo's font and image managers; the finished
 * pages are held in memory. Only after all drawing ends, and only if the job was not cancelled,
 * does writeDocument stream the header, the shared objects, the pages, the cross-reference table
 * and the trailer to the file.
 */
package com.solvalio.pdfPrinter;

import com.solvalio.pdfObjects.PDFDS;
import com.solvalio.pdfObjects.PDFPage;
import com.solvalio.pdfUtil.PDFFont;
import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFImageManager;
import com.solvalio.pdfUtil.PDFOutStream;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.swing.JFileChooser;

/**
 * A PrinterJob that prints to a PDF file: each page is drawn on a PDFGraphics and the pages are
 * written as one document, with the "DEMO VERSION" watermark over every page.
 */
public class PDFPrinterJob extends PrinterJob {

	/* Object numbers fixed by the document layout; PDFPage writes /Parent 2 0 R */
	private static final int CATALOG_OBJ_NUM = 1;
	private static final int PAGES_OBJ_NUM = 2;
	private static final int PROCSET_OBJ_NUM = 3;

	/**
	 * Each setter clears the other source, and print and getFormat test m_Pageable first, so the
	 * setter called last decides where pages come from.
	 */
	private Printable m_Printable;
	private PageFormat m_PageFormat;
	private Pageable m_Pageable;
	private int m_Copies = 1;
	private String m_JobName = "";
	private boolean m_Cancelled = false;
	/**
	 * Set by printDialog or by a Destination passed to print(attributes); print refuses to run
	 * while it is null.
	 */
	private File m_File;

	public static PrinterJob getPrinterJob() {
		return new PDFPrinterJob();
	}

	public void setPrintable(Printable painter) {
		// PrinterJob's no-argument defaultPage passes a new PageFormat to defaultPage(PageFormat)
		// below, so a bare Printable is printed on US Letter.
		setPrintable(painter, defaultPage());
	}

	public void setPrintable(Printable painter, PageFormat format) {
		m_Printable = painter;
		m_PageFormat = format;
		m_Pageable = null;
	}

	public void setPageable(Pageable document) throws NullPointerException {
		if (document == null) {
			throw new NullPointerException();
		}
		m_Pageable = document;
		m_Printable = null;
	}

	/**
	 * Asks for the file to print to; false when the dialog is cancelled.
	 */
	public boolean printDialog() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new PDFFileFilter());
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		m_File = chooser.getSelectedFile();
		return true;
	}

	public PageFormat pageDialog(PageFormat page) {
		return page;
	}

	/**
	 * US Letter; a PDF has no unprintable margin, so the imageable area is the whole paper.
	 */
	public PageFormat defaultPage(PageFormat page) {
		// The given format is cloned so that its orientation is kept while the caller's object is
		// left as it is; 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
		PageFormat ret = (PageFormat)page.clone();
		Paper paper = new Paper();
		paper.setSize(612, 792);
		paper.setImageableArea(0, 0, 612, 792);
		ret.setPaper(paper);
		return ret;
	}

	public PageFormat validatePage(PageFormat page) {
		return page;
	}

	/**
	 * Takes the file to print to from the Destination in the set, then prints.
	 */
	public void print(PrintRequestAttributeSet attributes) throws PrinterException {
		Destination dest = (Destination)attributes.get(Destination.class);
		if (dest != null) {
			// new File(URI) accepts only absolute file: URIs; without a Destination, any file
			// chosen earlier in printDialog is kept.
			m_File = new File(dest.getURI());
		}
		print();
	}

	public void print() throws PrinterException {
		if (m_File == null) {
			throw new PrinterException("No file to print to: choose one in the print dialog");
		}
		// The global info is sized from the paper of page 0 only, e.g. 612 by 792 for the default
		// page; each later page still gets its own PageFormat.
		Paper firstPaper = getFormat(0).getPaper();
		PDFGlobalInfo globInfo = new PDFGlobalInfo(PROCSET_OBJ_NUM, (int)firstPaper.getWidth(), (int)firstPaper.getHeight());

		// draw every page of every copy before the file is opened
		Vector pages = new Vector();
		// Drawing first means a cancelled job never creates the file, and writeDocument knows
		// every font and image the pages used before it writes them ahead of the pages. Each copy
		// restarts at page index 0, so two copies of a two-page Printable give the pages 0, 1, 0,
		// 1.
		for (int copy = 0 ; copy < getCopies() && !m_Cancelled ; copy++) {
			for (int pageIndex = 0 ; !m_Cancelled ; pageIndex++) {
				// A Pageable ends at its page count; a plain Printable ends only when it answers
				// NO_SUCH_PAGE below, and the page built for that answer is dropped.
				if (m_Pageable != null && pageIndex >= m_Pageable.getNumberOfPages()) {
					break;
				}
				PageFormat format = getFormat(pageIndex);
				Printable painter = (m_Pageable != null) ? m_Pageable.getPrintable(pageIndex) : m_Printable;
				PDFPage page = new PDFPage(format);
				// Each page gets its own graphics, but all of them share the managers of globInfo,
				// so the fonts and images of every page are gathered in one place for
				// writeDocument.
				PDFGraphics graphics = new PDFGraphics(globInfo.getFontManager(), globInfo.getImageManager(), null);
				graphics.setPage(page);
				if (painter.print(graphics, format, pageIndex) == Printable.NO_SUCH_PAGE) {
					break;
				}
				// Added after the painter has drawn, so it follows the painter's content in the
				// page's stream.
				page.addStreamElement(new PDFDS(globInfo.getFontManager().getDefaultFont()));
				pages.addElement(page);
			}
		}
		// Checked again because cancel may be called from inside a painter, as the tests do;
		// returning here leaves no file behind.
		if (m_Cancelled) {
			return;
		}

		try {
			PDFOutStream outStream = new PDFOutStream(new FileOutputStream(m_File));
			try {
				writeDocument(globInfo, pages, outStream);
			} finally {
				// Closed in finally so the file is released even when writing fails; the
				// IOException is then reported as a PrinterException.
				outStream.close();
			}
		} catch (IOException e) {
			throw new PrinterException("Cannot write " + m_File + ": " + e.getMessage());
		}
	}

	private PageFormat getFormat(int pageIndex) {
		if (m_Pageable != null) {
			return m_Pageable.getPageFormat(pageIndex);
		}
		return m_PageFormat;
	}

	/**
	 * Numbers the objects 1..n without gaps: catalog, pages tree, ProcSet, fonts, images, then the
	 * pages. The pages tree is written last, once the page object numbers are known.
	 */
	private void writeDocument(PDFGlobalInfo globInfo, Vector pages, PDFOutStream outStream) throws IOException {
		outStream.write("%PDF-1.4\n");

		// Each addReference records the byte offset before the object is written, because the
		// cross-reference table must point at the first byte of its "n 0 obj" line.
		globInfo.getXRefTable().addReference(CATALOG_OBJ_NUM, outStream.getByteCount());
		outStream.write(CATALOG_OBJ_NUM + " 0 obj\n<<\n/Type /Catalog\n/Pages " + PAGES_OBJ_NUM + " 0 R\n>>\nendobj\n");

		globInfo.getXRefTable().addReference(PROCSET_OBJ_NUM, outStream.getByteCount());
		outStream.write(PROCSET_OBJ_NUM + " 0 obj\n[/PDF /Text /ImageB /ImageC /ImageI]\nendobj\n");

		// Fonts are numbered from 4 up, and image and page writes return how many numbers they
		// used, so objNum holds the next free number; with two fonts, the first image starts at 6.
		int objNum = PROCSET_OBJ_NUM + 1;
		Vector fonts = globInfo.getFontManager().getUsedFonts();
		for (int i = 0 ; i < fonts.size() ; i++) {
			PDFFont font = (PDFFont)fonts.elementAt(i);
			font.setObjectNumber(objNum);
			globInfo.getXRefTable().addReference(objNum, outStream.getByteCount());
			outStream.write(objNum + " 0 obj\n<<\n/Type /Font\n/Subtype /Type1\n/Name /" + font.getFontName() +
							"\n/BaseFont /" + font.getFontName() + "\n/Encoding /WinAnsiEncoding\n>>\nendobj\n");
			objNum++;
		}

		PDFImageManager images = globInfo.getImageManager();
		for (int i = 0 ; i < images.numImages() ; i++) {
			objNum += images.getImage(i).write(objNum, globInfo, outStream, true);
		}

		StringBuffer kids = new StringBuffer();
		for (int i = 0 ; i < pages.size() ; i++) {
			PDFPage page = (PDFPage)pages.elementAt(i);
			objNum += page.write(globInfo, objNum, outStream, true);
			kids.append(page.getPageObjectNumber()).append(" 0 R\n");
		}

		// Number 2 was reserved up front; readers find objects through the cross-reference table,
		// so the pages tree may come after the pages it lists.
		globInfo.getXRefTable().addReference(PAGES_OBJ_NUM, outStream.getByteCount());
		outStream.write(PAGES_OBJ_NUM + " 0 obj\n<<\n/Type /Pages\n/Kids [\n" + kids + "]\n/Count " + pages.size() + "\n>>\nendobj\n");

		long xrefLocation = globInfo.getXRefTable().write(outStream);
		// /Size is one past the highest object number, which is objNum after the loops; e.g.
		// catalog, tree, ProcSet, one font and a page that writes 2 objects give /Size 7.
		outStream.write("trailer\n<<\n/Size " + objNum + "\n/Root " + CATALOG_OBJ_NUM + " 0 R\n>>\nstartxref\n" +
						xrefLocation + "\n%%EOF\n");
	}

	public void setCopies(int copies) {
		m_Copies = copies;
	}

	public int getCopies() {
		return m_Copies;
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public void setJobName(String jobName) {
		m_JobName = jobName;
	}

	public String getJobName() {
		return m_JobName;
	}

	public void cancel() {
		m_Cancelled = true;
	}

	public boolean isCancelled() {
		return m_Cancelled;
	}
}
