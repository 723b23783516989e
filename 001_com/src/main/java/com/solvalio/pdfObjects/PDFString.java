/*
 * Draws a single string in one font and size at the element position under a transform; the fill
 * colour is set first because PDF paints text with it.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFFont;
import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class PDFString extends PDFStreamElement {

	private String m_Content;
	private PDFFont m_Font;
	private AffineTransform m_Transform;
	private int m_FontSize;
	
	public PDFString(double x, double y, String content, PDFFont font, int fontSize, Color col, 
	                 AffineTransform transform, Area clip) {
		super(x, y, col, clip);
		
		m_Font = font;
		m_FontSize = fontSize;
		m_Content = content;
		// make sure to clone this so we don't change the original
		m_Transform = (AffineTransform)transform.clone();
	}

	/**
	 * Emits only the Tf and Tj operators, so callers such as PDFStringList and PDFDS wrap it in
	 * their own BT and ET. Backslashes are escaped first so the escapes added for brackets are not
	 * doubled: a(b) becomes (a\(b\)) Tj.
	 */
	protected String getFontAndTextOutput() {
		String fontStr = "/" + m_Font.getFontName() + " " + m_FontSize + " Tf\n";
		// \ ( and ) are escaped so that they cannot end the string early
		String escaped = m_Content.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String textStr = "(" + escaped + ") Tj\n";
		return fontStr + textStr;
	}
	
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		StringBuffer strBuf = getPrefix(stream, globInfo, FILL_COLOR);
		String temp;
		 
		temp = getTextStart(m_Transform, globInfo) +
				getFontAndTextOutput() +
				"ET\n";

		strBuf.append(temp);
			
		return strBuf.toString();
	}
}
