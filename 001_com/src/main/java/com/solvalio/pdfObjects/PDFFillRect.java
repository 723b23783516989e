/*
 * Fills an axis-aligned rectangle in its colour, after the clip and fill colour prefix that the
 * stream needs.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.geom.Area;

public class PDFFillRect extends PDFStreamElement {

	private int m_Width;
	private int m_Height; 
	
	public PDFFillRect(double x, double y, int width, int height, Color color, Area clip) {
		super(x, y, color, clip);
		
		m_Width = width;
		m_Height = height;
	}
	
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		String temp;
	
		StringBuffer strBuf = getPrefix(stream, globInfo, FILL_COLOR);
		
		// re takes the lower-left corner in y-up space: y 100 and height 50 on an 842 high page
		// give 692.
		temp = m_X + " " + (globInfo.getPageHeight() - m_Y - m_Height) + 
		       " " + m_Width + " " + m_Height + " re\n" +
		       "f\n";

		strBuf.append(temp);
		return strBuf.toString();
	}
}
