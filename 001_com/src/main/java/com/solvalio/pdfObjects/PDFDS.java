/*
 * Paints the fixed text "DEMO VERSION" at 64 points in light grey, rotated 45 degrees, offset from
 * the page centre, using PDFString's font and Tj output inside its own text object.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFFont;
import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.geom.AffineTransform;

public class PDFDS extends PDFString {

	public PDFDS(PDFFont font) {
		super(0, 0, "DEMO VERSION", font, 64, Color.black, new AffineTransform(1, 0, 0, 1, 0, 0), null);
	}
	
	@Override
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		int xTrans = globInfo.getPageWidth()/2 - 175;
		int yTrans = globInfo.getPageHeight()/2 - 200;
		// Q then q goes back to the state saved at the stream's last q, dropping any clip set
		// since, before drawing.
		String iterString = "Q\n" +
						    "q\n" +
							"BT\n" +
							"0.707 0.707 -0.707 0.707 " + xTrans + " " + yTrans + " Tm\n" +
							"0 0 Td\n" +
							"0.85 0.85 0.85 rg\n" +
							getFontAndTextOutput() +
							"ET\n";	
		return iterString;							   	
	}
}
