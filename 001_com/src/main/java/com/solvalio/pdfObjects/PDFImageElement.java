package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFImage;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * Draws an image XObject, optionally over a background rectangle of the same size.
 */
public class PDFImageElement extends PDFStreamElement {

	private PDFImage m_Image;
	private PDFFillRect m_BgndRect;
	private int m_DrawWidth;
	private int m_DrawHeight;
	private AffineTransform m_Transform;
	
	public PDFImageElement(double x, double y, int width, int height, PDFImage image, Color background, 
	                       AffineTransform transform, Area clip) {
		super(x, y, background, clip);
		m_Image = image;
		m_DrawWidth = width;
		m_DrawHeight = height;
		// Copied so later changes to the caller's transform do not move this image.
		m_Transform = new AffineTransform(transform);
		// A background rectangle exists only when a background color is given. Without one,
		// nothing is painted under transparent pixels.
		if (background != null) {
			m_BgndRect = new PDFFillRect(x, y, width, height, background, clip);
		}
	}
	
	/**
	 * The draw size defaults to the image's own pixel width and height.
	 */
	public PDFImageElement(double x, double y, PDFImage image, Color background, AffineTransform transform, Area clip) {
		this(x, y, image.getWidth(), image.getHeight(), image, background, transform, clip);
	}
	
	public String getOutputString(PDFStream stream, PDFGlobalInfo globInfo, int objectNum) {
		String temp;
		// The clip and the background go out before the q, so the stream's record of clip and colour
		// stays true after the Q; the image then paints over its background.
		if (m_BgndRect != null) {
			temp = m_BgndRect.getOutputString(stream, globInfo, objectNum);
		} else {
			temp = getPrefix(stream, globInfo, 0).toString();
		}
		temp += "q\n";
		// flip the y axis so that the origin is at the top of the page
		AffineTransform imageOutputTransform = new AffineTransform(1, 0, 0, -1, 0, globInfo.getPageHeight());
		// Each concatenate applies before the previous ones. The unit image square is scaled to
		// the draw size and flipped, then shifted to x, y, then the caller's transform, then the
		// page flip. This order must not change.
		imageOutputTransform.concatenate(m_Transform);
		imageOutputTransform.concatenate(new AffineTransform(1, 0, 0, 1, m_X, m_Y));
		// For a 100 x 50 draw size this maps the unit square to (0,50)-(100,0), so the image ends
		// up upright after the page flip.
		imageOutputTransform.concatenate(new AffineTransform(m_DrawWidth, 0, 0, -m_DrawHeight, 0, m_DrawHeight));
		temp += formatPlain(imageOutputTransform.getScaleX()) + " " +
		        formatPlain(imageOutputTransform.getShearY()) + " " + 
		        formatPlain(imageOutputTransform.getShearX()) + " " + 
		        formatPlain(imageOutputTransform.getScaleY()) + " " +
		        formatPlain(imageOutputTransform.getTranslateX()) + " " + 
		        formatPlain(imageOutputTransform.getTranslateY()) + " cm\n" + 
		        "/" + m_Image.getImageName() + " Do\n" +
		        "Q\n";

		return temp;
	}
}
