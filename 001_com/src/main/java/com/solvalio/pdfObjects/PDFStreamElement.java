package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base for drawing elements inside a content stream. It converts y-down coordinates to PDF's
 * bottom-left origin.
 */
public abstract class PDFStreamElement {

	protected double m_X;
	protected double m_Y;
	protected Area m_ClipArea;
	protected Color m_Color;

	/**
	 * Locale.US keeps '.' as the decimal separator whatever the default locale is. "0.##" gives at
	 * most two decimals, so 3.14159 becomes "3.14" and 2.0 becomes "2".
	 */
	private static DecimalFormat m_DoubleFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
	
	protected static final int FILL_COLOR    = 1;
	protected static final int STROKE_COLOR  = 2;

	public PDFStreamElement(double x, double y, Color color, Area clip) {
		m_X = x;
		m_Y = y;
		m_Color = color;
		m_ClipArea = clip;
	}

	private String formatDouble(double d) { 
		return m_DoubleFormat.format(d);
	}

	/**
	 * The number as Double.toString gives it, but never in exponent notation, which PDF does not
	 * read: 6.123233995736766E-17 becomes 0.00000000000000006123233995736766.
	 */
	protected static String formatPlain(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}

	/**
	 * Opens a text object at this element's position. The y-down transform becomes the text
	 * matrix: the shear signs are negated and the translation adjusted by the page height so the
	 * transform behaves as it would in a y-down space. Td then puts the baseline at pageHeight - y.
	 */
	protected String getTextStart(AffineTransform transform, PDFGlobalInfo globInfo) {
		return "BT\n" +
				formatPlain(transform.getScaleX()) + " " + formatPlain(-transform.getShearY()) + " " + formatPlain(-transform.getShearX()) + " " + 
				  formatPlain(transform.getScaleY()) + " " + 
				  formatPlain(transform.getTranslateX() + globInfo.getPageHeight() * transform.getShearX()) + " " +
				  formatPlain(-transform.getTranslateY() - globInfo.getPageHeight() * (transform.getScaleY() - 1)) + " Tm\n"+
				m_X + " " + (globInfo.getPageHeight() - m_Y) + " Td\n";
	}
	
	/**
	 * Each emitted y is pageHeight - y. The offset is added to all six slots, but only the slots
	 * used by the segment type are printed.
	 */
	protected String getIteratorString(PDFGlobalInfo globInfo, PathIterator pi, double x, double y, String lastCommandStr) {
		boolean justClosed = false;
		StringBuffer contentBuf = new StringBuffer();
		double coords[] = new double[6];
		double lastMove[] = {0, 0};
		double current[] = {0, 0};

		while (!pi.isDone()) {
			int segType = pi.currentSegment(coords);

			coords[0] += x;
			coords[1] += y;
			coords[2] += x;
			coords[3] += y;
			coords[4] += x;
			coords[5] += y;
			
			// after a close, start the next segment again at the last move point
			if (justClosed && segType != PathIterator.SEG_MOVETO) {
				contentBuf.append(formatDouble(lastMove[0]) + " " + formatDouble(globInfo.getPageHeight() - lastMove[1]) + " m" + "\n");
			} 

			justClosed = false;
			if (segType == PathIterator.SEG_MOVETO) {
				contentBuf.append(formatDouble(coords[0]) + " " + formatDouble(globInfo.getPageHeight() - coords[1]) + " m" + "\n");
				lastMove[0] = coords[0];
				lastMove[1] = coords[1];
			}
			else if (segType == PathIterator.SEG_LINETO) {
				contentBuf.append(formatDouble(coords[0]) + " " + formatDouble(globInfo.getPageHeight() - coords[1]) + " l\n");
			}
			else if (segType == PathIterator.SEG_CUBICTO) {
				contentBuf.append(formatDouble(coords[0]) + " " + formatDouble(globInfo.getPageHeight() - coords[1]) + " " +
										formatDouble(coords[2]) + " " + formatDouble(globInfo.getPageHeight() - coords[3]) + " " +
										formatDouble(coords[4]) + " " + formatDouble(globInfo.getPageHeight() - coords[5]) + " c\n");
			}
			else if (segType == PathIterator.SEG_QUADTO) {
				// PDF has no quadratic curve: the same curve as a cubic has its control points two
				// thirds of the way from each end point to the quadratic one.
				contentBuf.append(formatDouble(current[0] + 2 * (coords[0] - current[0]) / 3) + " " +
						formatDouble(globInfo.getPageHeight() - (current[1] + 2 * (coords[1] - current[1]) / 3)) + " " +
						formatDouble(coords[2] + 2 * (coords[0] - coords[2]) / 3) + " " +
						formatDouble(globInfo.getPageHeight() - (coords[3] + 2 * (coords[1] - coords[3]) / 3)) + " " +
						formatDouble(coords[2]) + " " + formatDouble(globInfo.getPageHeight() - coords[3]) + " c\n");
			}
			else if (segType == PathIterator.SEG_CLOSE) {
				contentBuf.append("h\n");
				justClosed = true;
			}
			// the segment's end point, where the next one starts
			int end = (segType == PathIterator.SEG_CUBICTO) ? 4 : (segType == PathIterator.SEG_QUADTO) ? 2 : 0;
			current[0] = justClosed ? lastMove[0] : coords[end];
			current[1] = justClosed ? lastMove[1] : coords[end + 1];
			pi.next();
		}

		contentBuf.append(lastCommandStr + "\n");
		return contentBuf.toString();
	}
	
	protected String getIteratorString(PDFGlobalInfo globInfo, PathIterator pi, String lastCommandStr) {
		return getIteratorString(globInfo, pi, 0, 0, lastCommandStr);
	}
	
	public abstract String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum);

	/**
	 * Emits only the state changes this element needs and updates the stream's record of them.
	 * A colorType other than FILL_COLOR or STROKE_COLOR emits the clip alone.
	 */
	public StringBuffer getPrefix(PDFStream stream, PDFGlobalInfo globInfo, int colorType) {
		StringBuffer strBuf = new StringBuffer();
		boolean resetColors = false;

		// The clip can only shrink within a saved state, so a different clip needs Q then q to get
		// back to the unclipped state.
		if (m_ClipArea == null ? stream.getClipArea() != null : !m_ClipArea.equals(stream.getClipArea())) {
			strBuf.append("Q\nq\n");
			if (m_ClipArea != null) {
				// An empty area becomes a zero-size clip, so nothing is drawn until the clip
				// changes.
				if (m_ClipArea.isEmpty()) {
					strBuf.append("0 0 0 0 re\nW n\n");
				}
				else {
					strBuf.append(getIteratorString(globInfo, m_ClipArea.getPathIterator(null), "W n"));
    			}
			}
			// after the Q the stream is unclipped until this element's clip, if any
			stream.setClipArea(m_ClipArea);
			// A q operator was done, reset the colors
			resetColors = true;
		}
	
		if (colorType == FILL_COLOR) {
			if (resetColors || !m_Color.equals(stream.getFillColor())) {
				String colorStr = (m_Color.getRed() / 255.0) + " " +
								  (m_Color.getGreen() / 255.0) + " " +
								  (m_Color.getBlue() / 255.0) + " rg\n";
				strBuf.append(colorStr);
				stream.setFillColor(m_Color);
			}
		}
		else if (colorType == STROKE_COLOR) {
			if (resetColors || !m_Color.equals(stream.getStrokeColor())) {
				String colorStr = (m_Color.getRed() / 255.0) + " " +
								  (m_Color.getGreen() / 255.0) + " " +
								  (m_Color.getBlue() / 255.0) + " RG\n";
				strBuf.append(colorStr);
				stream.setStrokeColor(m_Color);
			}
		}
		
		return strBuf;
	}
}
