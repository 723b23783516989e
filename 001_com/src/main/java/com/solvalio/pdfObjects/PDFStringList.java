/*
 * Writes several strings in one text object at the list's own position, transform, clip and
 * colour, each string switching font and size in turn.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Vector;

public class PDFStringList extends PDFStreamElement {

	private Vector m_Strings;
	private AffineTransform m_Transform;
	
	public PDFStringList(double x, double y, Color col, AffineTransform transform, Area clip) {
		super(x, y, col, clip);

		m_Strings = new Vector();
		
		m_Transform = (AffineTransform)transform.clone();
	}
	
	public void addString(PDFString str) {
		m_Strings.addElement(str);
	}
	
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		StringBuffer strBuf = getPrefix(stream, globInfo, FILL_COLOR);
		
		strBuf.append(getTextStart(m_Transform, globInfo));
		
		for (int i = 0 ; i < m_Strings.size() ; i++) {
			PDFString str =(PDFString)m_Strings.elementAt(i);
			// Only each string's font, size and text are used; its position, transform and colour
			// are ignored, and each Tj starts where the previous one ended.
			strBuf.append(str.getFontAndTextOutput());
		}
		
		strBuf.append("ET\n");
			
		return strBuf.toString();
	}
}
