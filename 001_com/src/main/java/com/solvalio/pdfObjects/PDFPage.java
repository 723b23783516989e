package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFFont;
import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFImage;
import com.solvalio.pdfUtil.PDFOutStream;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * One page: its content streams, plus the images and fonts its resource dictionary must list.
 */
public class PDFPage {

	private Vector  				m_Streams;
	private PDFStream 				m_CurrentStream;
	private PageFormat 				m_PageFormat;
	private Vector					m_Images;
	private int 					m_PageObjectNumber;
	private HashSet					m_Fonts;
	
	public PDFPage(PageFormat pageFormat) {

		m_PageFormat = pageFormat;
		m_Streams    = new Vector();
		// no clip is recorded at the start, so the first element's clip is written
		m_CurrentStream = new PDFStream(null, Color.white, Color.black);
		m_Streams.addElement(m_CurrentStream);
		m_PageObjectNumber = 0;
		m_Fonts = new HashSet();
		m_Images = new Vector();
	}
	
	public void addFont(PDFFont font) {
		m_Fonts.add(font);
	}
	
	/**
	 * Adds a font by its PDF name; writeFonts lists the document's used font of that name.
	 */
	public void addFont(String fontName) {
		m_Fonts.add(fontName);
	}
	
	public void addImage(PDFImage image) {
		// Keeps each image listed only once in /XObject.
		if (!m_Images.contains(image)) {
			m_Images.addElement(image);
		}
	}
	
	public void addStreamElement(PDFStreamElement streamElement) {
		m_CurrentStream.addElement(streamElement);
	}

	public PageFormat getPageFormat() {
		return m_PageFormat;
	}
	
	public int getPageObjectNumber() {
		return m_PageObjectNumber;
	}
		
	/**
	 * Streams take numbers objNum onward and the page object comes right after them. For objNum 10
	 * and one stream, the stream is 10, the page is 11, and 2 is returned.
	 */
	public int write(PDFGlobalInfo globInfo, int objNum, PDFOutStream outStream, boolean compressed) throws IOException {
		
		// keep the object number that each stream will be at
		int streamObjNum = objNum;
		
		// write out the streams
		for (int i = 0 ; i < m_Streams.size() ; i++) {
			((PDFStream)m_Streams.elementAt(i)).write(globInfo, streamObjNum + i, outStream, compressed);
		}

		// the page object follows its streams
		m_PageObjectNumber = objNum + m_Streams.size();

		// The xref offset must be taken before any of the page object's bytes are written.
		globInfo.getXRefTable().addReference(m_PageObjectNumber, outStream.getByteCount());
		
		// start object and output the /MediaBox entry
		outStream.write(m_PageObjectNumber + " 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n");
		// MediaBox uses the full paper size; the imageable area only sets the initial clip.
		outStream.write("/MediaBox [0 0 " + m_PageFormat.getPaper().getWidth() +
						" " + m_PageFormat.getPaper().getHeight() + "]\n");
		
		// output contents of pages
		outStream.write("/Contents [\n");
		for (int i = 0 ; i < m_Streams.size() ; i++) {
			outStream.write((streamObjNum + i) + " 0 R\n");
		}
		outStream.write("]\n");
		
		// output the resources
		outStream.write("/Resources\n<<\n/ProcSet " + globInfo.getProcSetObjNumber() + " 0 R\n");
		writeImages(globInfo, outStream);
		writeFonts(globInfo, m_Fonts, outStream);
		outStream.write(">>\n");
		
		// finish object
		outStream.write(">>\nendobj\n");

		// The caller advances its next object number by this count.
		return 1 + m_Streams.size();
	}

	/**
	 * Each entry points to the font's own object number, which must already be assigned. Each of
	 * the document's used fonts that the page added, as a font or by its name, is listed once.
	 */
	private void writeFonts(PDFGlobalInfo globInfo, HashSet fontList, PDFOutStream outStream) throws IOException {
		outStream.write("/Font\n<<\n");
		for (Iterator i = globInfo.getFontManager().getUsedFonts().iterator() ; i.hasNext() ; ) {
			PDFFont currFont = (PDFFont)i.next();
			if (fontList.contains(currFont) || fontList.contains(currFont.getFontName())) {
				outStream.write("/" + currFont.getFontName() + " " + currFont.getObjectNumber() + " 0 R\n");
			}
		}
		outStream.write(">>\n");
		
	}

	private void writeImages(PDFGlobalInfo globInfo, PDFOutStream outStream) throws IOException {
		outStream.write("/XObject\n<<\n");
		for (int i = 0 ; i < m_Images.size() ; i++) {
			PDFImage currImg = (PDFImage)m_Images.elementAt(i);
			outStream.write("/" + currImg.getImageName() + " " + currImg.getObjectNumber() + " 0 R\n");
		}
		outStream.write(">>\n");
	}
}
