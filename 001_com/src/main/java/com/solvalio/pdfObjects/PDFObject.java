/*
 * Base for numbered PDF objects: holds an integer position, and each subclass writes itself to the
 * output under a given object number.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFOutStream;

import java.io.IOException;

public abstract class PDFObject {

	protected int m_X;
	protected int m_Y;

	public PDFObject(int x, int y) {
		m_X = x;
		m_Y = y;
	}
	
	public abstract void write(PDFGlobalInfo globInfo, int objNum, PDFOutStream outStream, boolean compressed) throws IOException;
}
