/*
 * Strokes or fills a Java2D shape: the path is taken through the given transform, offset by the
 * element position, flipped into PDF's y-up space and ended with S or f. The filled flag also
 * picks whether the stroke or the fill colour is set.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class PDFShape extends PDFStreamElement {

	private Shape m_Shape;
	private int m_ColorType;
	private AffineTransform m_Transform;
	
	public PDFShape(Shape shape, AffineTransform transform, Color color, boolean filled, double x, double y, Area clip) {
		super(x, y, color, clip);
		
		m_Shape = shape;
		m_Transform = new AffineTransform(transform);
		
		if (filled) {
			m_ColorType = FILL_COLOR;
		} else {
			m_ColorType = STROKE_COLOR;
		}
	}

	/**
	 * Same as the other constructor with the position fixed at 0,0, so only the transform places
	 * the shape.
	 */
	public PDFShape(Shape shape, AffineTransform transform, Color color, boolean filled, Area clip) {
		super(0, 0, color, clip);
		
		m_Shape = shape;
		m_Transform = new AffineTransform(transform);
		
		if (filled) {
			m_ColorType = FILL_COLOR;
		} else {
			m_ColorType = STROKE_COLOR;
		}
	}
	
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		String shapeStr = "S";
		if (m_ColorType == FILL_COLOR) {
			shapeStr = "f";
		}
		StringBuffer strBuf = getPrefix(stream, globInfo, m_ColorType);
		strBuf.append(getIteratorString(globInfo, m_Shape.getPathIterator(m_Transform), m_X, m_Y, shapeStr));
		return strBuf.toString();
	}
}
