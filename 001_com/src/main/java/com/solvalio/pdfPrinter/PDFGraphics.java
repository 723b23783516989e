/*
 * Implements Java2D drawing by recording each call as an element on a PDFPage instead of painting
 * pixels. Every draw or fill call wraps its shape, image or text, together with the current
 * colour, transform and clip, into a PDFShape, PDFImageElement, PDFString or PDFStringList and
 * adds it to the page's stream. Fonts and images pass through the font and image managers and are
 * also registered on the page. setPage must run before any drawing, because it sets the page, the
 * page transform and the clip from the page format. Transform calls change m_CurrentTransform in
 * place, and the clip is held in device space.
 */
package com.solvalio.pdfPrinter;

import com.solvalio.pdfObjects.PDFImageElement;
import com.solvalio.pdfObjects.PDFPage;
import com.solvalio.pdfObjects.PDFShape;
import com.solvalio.pdfObjects.PDFString;
import com.solvalio.pdfObjects.PDFStringList;
import com.solvalio.pdfUtil.PDFFont;
import com.solvalio.pdfUtil.PDFFontManager;
import com.solvalio.pdfUtil.PDFImage;
import com.solvalio.pdfUtil.PDFImageManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Map;

/**
 * Implementing PrintGraphics lets callers reach the PrintJob given to the constructor through
 * getPrintJob.
 */
public class PDFGraphics extends java.awt.Graphics2D implements PrintGraphics {

    /* Managers and such */
    private PDFFontManager m_FontManager;
    /**
     * Receives every recorded element; null until setPage and again after dispose.
     */
    private PDFPage m_Page;
    /**
     * Images are passed through its addImage, and the PDFImage it returns is the one the page
     * references.
     */
    private PDFImageManager m_ImageManager;

    /* Current Objects */

    private Font m_CurrentFont;
    /**
     * Dialog, plain, 10 point; setPage restores it, and attributed runs without a FONT attribute
     * are built from it.
     */
    private java.awt.Font m_DefaultFont;

    /**
     * PDF counterpart of m_CurrentFont, kept in step by setFont and setPage; drawString(String)
     * pairs it with m_CurrentFont's point size.
     */
    private PDFFont m_CurrentPDFFont;

    /**
     * Shared by all instances; draw compares against it by identity to choose between outline and
     * filled output.
     */
    private static Stroke m_BasicStroke;
    private Stroke m_Stroke;
    /**
     * Only stored and returned by getComposite; none of the drawing methods read it.
     */
    private Composite m_Composite;
    private Color m_Color;
    /**
     * Colour that clearRect fills with.
     */
    private Color m_BgndColor;
    /**
     * Held in device space, already multiplied by the transform that was current when it was set,
     * so later transform changes do not move it; null when there is no clip.
     */
    private Area m_CurrentClip;

    /* Offscreen image used only to obtain font metrics */
    private BufferedImage m_FMHack;

    /* Graphics Object fixes */
    private PrintJob m_PrintJob;
    /**
     * No transform, with anti-aliasing and fractional metrics both on.
     */
    private FontRenderContext m_FontRenderContext;
    /**
     * Stored and returned only; none of the drawing methods read it.
     */
    private RenderingHints m_RenderingHints;

    /* Matrixes */
    private AffineTransform m_PageTransform;
    /**
     * Starts as the page matrix after setPage; rotate, scale, shear, translate and transform
     * concatenate onto this same object.
     */
    private AffineTransform m_CurrentTransform;

    /**
     * m_Page and m_PageTransform stay null here and are filled in by setPage. The clip starts as
     * an empty Area rather than null, so until setPage replaces it, any clip() call intersects
     * down to nothing.
     */
    protected PDFGraphics(PDFFontManager fontManager,PDFImageManager imageManager, PrintJob pj) {
	m_ImageManager = imageManager;
	m_FontManager = fontManager;

	m_CurrentPDFFont = fontManager.getDefaultFont();
	m_DefaultFont = new java.awt.Font("dialog",java.awt.Font.PLAIN,10);
	m_CurrentFont = m_DefaultFont;
	m_Color = Color.black;
	m_BgndColor = Color.white;
	m_CurrentClip = new Area();
	m_CurrentTransform = new AffineTransform(1,0,0,1,0,0);

	// A 1x1 image serves only to obtain a Graphics for getFontMetrics.
	m_FMHack = new BufferedImage(1,1,BufferedImage.TYPE_INT_BGR);

	m_PrintJob = pj;

	m_FontRenderContext = new FontRenderContext(null,true,true);

	// The first instance creates the shared default stroke; later instances reuse it.
	if (m_BasicStroke == null) {
	    m_BasicStroke = new BasicStroke();
	}
	m_Stroke = m_BasicStroke;
	m_Composite = AlphaComposite.SrcOver;

	m_RenderingHints = new RenderingHints(null);
    }

    public void addRenderingHints(Map hints) {

    }

    /**
     * Paints the rectangle filled with the background colour, under the current transform and
     * clip.
     */
    public void clearRect(int x, int y, int width, int height) {
	m_Page.addStreamElement(new PDFShape(new Rectangle2D.Double(x,y,width,height),
					     	m_CurrentTransform,m_BgndColor,true,m_CurrentClip));
    }

    public void clip(Shape s) {
	// The new clip is intersected with the old one, if any, in device space. If the clip is empty,
	// every later clip stays empty until setClip or setPage.
	Area clipArea = new Area(s).createTransformedArea(m_CurrentTransform);
	// A null clip means none, so the new area becomes the whole clip.
	if (m_CurrentClip != null) {
	    clipArea.intersect(m_CurrentClip);
	}
	m_CurrentClip = clipArea;
    }

    public void clipRect(int x, int y, int width, int height) {
	clip(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * Records nothing.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {

    }

    /**
     * Stroke, colour, fonts and the clip Area are shared with the parent by reference. The
     * transforms and the rendering hints are cloned, because their setters change them in place.
     */
    public Graphics create() {
	PDFGraphics ret = new PDFGraphics(m_FontManager,m_ImageManager,m_PrintJob);
	// setPage resets font, colours, clip, transform, stroke and hints to page defaults, so the
	// parent's values must be copied after this call or they would be overwritten.
	ret.setPage(m_Page);
	ret.m_CurrentFont = m_CurrentFont;
	ret.m_CurrentPDFFont= m_CurrentPDFFont;
	ret.m_Stroke = m_Stroke;
	ret.m_Composite = m_Composite;
	ret.m_Color = m_Color;
	ret.m_BgndColor = m_BgndColor;
	ret.m_CurrentClip = m_CurrentClip;
	ret.m_FontRenderContext = m_FontRenderContext;
	ret.m_RenderingHints = (RenderingHints)m_RenderingHints.clone();
	ret.m_CurrentTransform = (AffineTransform)m_CurrentTransform.clone();

	ret.m_PageTransform = (AffineTransform)m_PageTransform.clone();

	return ret;
    }

    /**
     * Clears the references; any later drawing call on this object dereferences a null page.
     */
    public void dispose() {
	m_FontManager = null;
	m_Page = null;
	m_ImageManager = null;
	m_CurrentFont = null;
	m_CurrentPDFFont = null;
	m_Color = null;
	m_BgndColor = null;
	m_CurrentClip = null;

	m_FMHack = null;
    }

    /**
     * With the shared default stroke, the shape goes out as an outline (filled flag false). With
     * any other stroke, Java computes the stroke outline and that outline is filled. A separately
     * created BasicStroke takes the filled path even if its settings equal the default.
     */
    public void draw(Shape s) {
	if (m_Stroke != m_BasicStroke) {
	    Shape strokedShape = m_Stroke.createStrokedShape(s);
	    m_Page.addStreamElement(new PDFShape(strokedShape,m_CurrentTransform,m_Color,true,m_CurrentClip));
	} else {
	    m_Page.addStreamElement(new PDFShape(s,m_CurrentTransform,m_Color,false,m_CurrentClip));	
	}
    }

    public void drawArc(int x, int y, int width, int height, int start, int sweep) {
	draw(new Arc2D.Double(x,y,width,height,start,sweep,java.awt.geom.Arc2D.OPEN));
    }

    /**
     * Glyphs become filled outline shapes, so text drawn this way uses no PDF font.
     */
    public void drawGlyphVector(GlyphVector gv, float x, float y) {
	Shape tempS = gv.getOutline(x,y);
	m_Page.addStreamElement(new PDFShape(tempS,m_CurrentTransform,m_Color,true,m_CurrentClip));

    }

    /**
     * filter with a null destination creates a new image, which is then drawn at x, y.
     */
    public void drawImage(BufferedImage image, BufferedImageOp op, int x, int y) {
	drawImage(op.filter(image, null), x, y, null);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			     Color bgcolor, ImageObserver obs) {
	// The second corners are exclusive, as in Java2D: sx1=0 and sx2=10 give a width of 10.
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img,sx1,sy1,sx2-sx1,sy2-sy1));
	// Destination size is also corner difference: dx1=5, dx2=25 gives a width of 20.
	m_Page.addStreamElement(new PDFImageElement(dx1,dy1,dx2-dx1,dy2-dy1,tempP,bgcolor,m_CurrentTransform,m_CurrentClip));
	// The page keeps a record of each image it uses.
	m_Page.addImage(tempP);
	// Each drawImage variant returns false, whatever the image state.
	return false;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img,sx1,sy1,sx2-sx1,sy2-sy1));
	m_Page.addStreamElement(new PDFImageElement(dx1,dy1,dx2-dx1,dy2-dy1,tempP,null,m_CurrentTransform,m_CurrentClip));
	m_Page.addImage(tempP);
	return false;
    }

    /**
     * The whole image is scaled into width by height.
     */
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver obs) {
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img));
	m_Page.addStreamElement(new PDFImageElement(x,y,width,height,tempP,bgcolor,m_CurrentTransform,m_CurrentClip));
	m_Page.addImage(tempP);
	return false;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver obs) {
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img));
	m_Page.addStreamElement(new PDFImageElement(x,y,width,height,tempP,null,m_CurrentTransform,m_CurrentClip));
	m_Page.addImage(tempP);
	return false;
    }

    /**
     * Without a width and height, the element gets the image's own size.
     */
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver obs) {
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img));
	m_Page.addStreamElement(new PDFImageElement(x,y,tempP,bgcolor,m_CurrentTransform,m_CurrentClip));
	m_Page.addImage(tempP);
	return false;
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver obs) {
	PDFImage tempP = m_ImageManager.addImage(new PDFImage(img));
	m_Page.addStreamElement(new PDFImageElement(x,y,tempP,null,m_CurrentTransform,m_CurrentClip));
	m_Page.addImage(tempP);
	return false;
    }

    /**
     * The extra transform is concatenated onto a copy, so xform applies in user space first. The
     * copy is needed because concatenate changes the object in place; the saved transform is
     * restored once the image is recorded.
     */
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
	AffineTransform savedTransform = m_CurrentTransform;
	AffineTransform tempTransform = new AffineTransform(m_CurrentTransform);
	tempTransform.concatenate(xform);
	m_CurrentTransform = tempTransform;

	boolean ret = drawImage(img,0,0,obs);

	m_CurrentTransform = savedTransform;
	return ret;

    }

    public void drawLine(int x1, int y1, int x2, int y2) {
	draw(new Line2D.Double(x1,y1,x2,y2));
    }

    /**
     * A closed outline is made from a full 360 degree arc.
     */
    public void drawOval(int x, int y, int width, int height) {
	draw(new Arc2D.Double(x,y,width,height,0,360,java.awt.geom.Arc2D.OPEN));
    }

    /**
     * Polygon closes the path, unlike drawPolyline.
     */
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	draw(new Polygon(xPoints,yPoints,nPoints));
    }

    /**
     * Draws nPoints-1 separate line elements: 4 points give 3 segments, and 0 or 1 point gives
     * none.
     */
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
	for(int i = 0; i < nPoints -1; i++) {
	    drawLine(xPoints[i],yPoints[i],xPoints[i+1],yPoints[i+1]);
	}
    }

    public void drawRect(int x, int y, int width, int height) {
	draw(new java.awt.Rectangle(x,y,width,height));
    }

    public void drawRenderableImage(java.awt.image.renderable.RenderableImage image, AffineTransform xform) {
	// The image is rasterised at its own size, then drawn through the xform argument.
	BufferedImage temp = new BufferedImage((int)image.getWidth(),(int)image.getHeight(),BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = temp.createGraphics();
	g.drawRenderableImage(image,new AffineTransform());
	drawImage(temp,xform,null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
	BufferedImage temp = new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = temp.createGraphics();
	g.drawRenderedImage(img,new AffineTransform());
	drawImage(temp,xform,null);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	draw(new RoundRectangle2D.Double(x,y,width,height,arcWidth,arcHeight));
    }

    /**
     * The size is the AWT font's integer point size, paired with the PDF font last chosen by
     * setFont or setPage.
     */
    public void drawString(String str,float x, float y) {
	m_Page.addStreamElement(new PDFString(x,y,str,m_CurrentPDFFont,m_CurrentFont.getSize(),
						     m_Color,m_CurrentTransform,m_CurrentClip));
    }

    public void drawString(String str,int x, int y) {
	drawString(str,(float)x,(float)y);
    }

    /**
     * Splits the text into runs where font-related attributes change, resolves a PDF font and size
     * for each run, and records the runs as one PDFStringList at x, y.
     */
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
	int beginIndex;
	int endIndex;

	int ch;
	String text = "";
	// Collects the whole text first, so each run can be cut out of it later.
	for(ch = iterator.first();ch != CharacterIterator.DONE;ch = iterator.next()) {
	    text = new StringBuffer(text).append((char)ch).toString();
	}
	// Rewinds so the run loop starts at the first character.
	iterator.first();

	int curFontSize;
	PDFFont curPDFFont;

	curPDFFont = m_CurrentPDFFont;
	curFontSize = m_CurrentFont.getSize();

	// A run ends wherever any of these five attributes changes.
	HashSet attribs = new HashSet ();
	attribs.add(TextAttribute.FONT);
	attribs.add(TextAttribute.SIZE);
	attribs.add(TextAttribute.WEIGHT);
	attribs.add(TextAttribute.POSTURE);
	attribs.add(TextAttribute.FAMILY);

	PDFStringList psl = new PDFStringList(x,y,m_Color,m_CurrentTransform,m_CurrentClip);

	do {
		beginIndex = iterator.getRunStart(attribs);
		endIndex = iterator.getRunLimit(attribs);
		// Run with an explicit font attribute
		if (iterator.getAttribute(TextAttribute.FONT) != null) {
		    java.awt.Font tempFont = (java.awt.Font)iterator.getAttribute(TextAttribute.FONT);

		    curFontSize = tempFont.getSize();
		    
		    // Each font a run uses is registered on the page.
		    curPDFFont = m_FontManager.useFont(tempFont);
		    m_Page.addFont(curPDFFont);
		} else {
		    // Build a font from the default font and the individual attributes
		    java.awt.Font tempFont = m_DefaultFont;
		    // Size defaults to 10 unless a SIZE attribute is present.
		    curFontSize = m_DefaultFont.getSize();
		    if (iterator.getAttribute(TextAttribute.FAMILY) != null) {
			String family = (String)iterator.getAttribute(TextAttribute.FAMILY);
			tempFont = new java.awt.Font(family,m_DefaultFont.getStyle(),m_DefaultFont.getSize());
		    }
		    if (iterator.getAttribute(TextAttribute.SIZE) != null) {
			// Float sizes truncate: 12.5 becomes 12.
			curFontSize = ((Float)iterator.getAttribute(TextAttribute.SIZE)).intValue();
		    }
		    if (iterator.getAttribute(TextAttribute.WEIGHT) != null) {
			Float weight = (Float)iterator.getAttribute(TextAttribute.WEIGHT);
			// Only a weight equal to one of these five constants makes the run bold.
			if (TextAttribute.WEIGHT_BOLD.equals(weight) ||
			    		TextAttribute.WEIGHT_DEMIBOLD.equals(weight) || 
			    		TextAttribute.WEIGHT_EXTRABOLD.equals(weight) ||
			    		TextAttribute.WEIGHT_HEAVY.equals(weight) ||
			    		TextAttribute.WEIGHT_ULTRABOLD.equals(weight)) {
			    tempFont = m_DefaultFont.deriveFont(java.awt.Font.BOLD);
			}
		    }
		    if (iterator.getAttribute(TextAttribute.POSTURE) != null) {
			// Only POSTURE_OBLIQUE counts as italic.
			if (TextAttribute.POSTURE_OBLIQUE.equals(iterator.getAttribute(TextAttribute.POSTURE))) {
			    tempFont = m_DefaultFont.deriveFont(java.awt.Font.ITALIC);
			}
		    }

		    curPDFFont = m_FontManager.useFont(tempFont);
		    m_Page.addFont(curPDFFont);
	
		}
		// Jumping to the run limit moves the iterator onto the next run, and the loop ends when it
		// reaches the end index.
		iterator.setIndex(endIndex);

		// The text string starts at the iterator's begin index, so offsets are shifted by it:
		// begin 5 and a run from 7 to 10 give substring(2,5). Each part is placed at 0,0 because
		// the list holds the position.
		psl.addString(new PDFString(0d,0d,
					    text.substring(beginIndex-iterator.getBeginIndex(),endIndex-iterator.getBeginIndex()),
					    curPDFFont,curFontSize,m_Color,m_CurrentTransform,m_CurrentClip));
	} while(iterator.getIndex() < iterator.getEndIndex());
	// The whole attributed string becomes a single stream element.
	m_Page.addStreamElement(psl);


    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
	drawString(iterator,(float)x,(float)y);
    }

    public void fill(Shape s) {
	m_Page.addStreamElement(new PDFShape(s,m_CurrentTransform,m_Color,true,m_CurrentClip));
    }

    /**
     * PIE closure makes the filled arc a wedge back to the centre.
     */
    public void fillArc(int x, int y, int width, int height, int start, int sweep) {
	Arc2D.Double temp = new Arc2D.Double(x,y,width,height,start,sweep,java.awt.geom.Arc2D.PIE);
	m_Page.addStreamElement(new PDFShape(temp,m_CurrentTransform,m_Color,true,m_CurrentClip));

    }

    public void fillOval(int x, int y, int width, int height) {
	// A filled ellipse is made from a full 360 degree arc.
	Arc2D.Double tempr = new Arc2D.Double(x,y,width,height,0,360,java.awt.geom.Arc2D.OPEN);
	m_Page.addStreamElement(new PDFShape(tempr,m_CurrentTransform,m_Color,true,m_CurrentClip));
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	Polygon poly = new Polygon(xPoints,yPoints,nPoints);
	m_Page.addStreamElement(new PDFShape(poly,m_CurrentTransform,m_Color,true,m_CurrentClip));
    }

    public void fillRect(int x, int y, int width, int height) {
	Rectangle2D.Double temp = new Rectangle2D.Double(x,y,width,height);
	m_Page.addStreamElement(new PDFShape(temp,m_CurrentTransform,m_Color,true,m_CurrentClip));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	RoundRectangle2D.Double temp = new RoundRectangle2D.Double(x,y,width,height,arcWidth,arcHeight);
	m_Page.addStreamElement(new PDFShape(temp,m_CurrentTransform,m_Color,true,m_CurrentClip));
    }

    /**
     * Drops the font-metrics image.
     */
    public void finalize() {
	m_FMHack = null;
    }

    public java.awt.Color getBackground() {
	return m_BgndColor;
    }

    public Shape getClip() {
	// The device-space clip is mapped back through the current transform, so the caller gets it in
	// its own user space and setClip(getClip()) restores it; null when there is no clip.
	if (m_CurrentClip == null) {
	    return null;
	}
	try {
	    return m_CurrentClip.createTransformedArea(m_CurrentTransform.createInverse());
	} catch (NoninvertibleTransformException e) {
	    // A non-invertible transform, such as a scale of zero, turns into a RuntimeException.
	    throw new RuntimeException("Error");
	}
    }

    /**
     * The smallest integer rectangle enclosing the clip, in user space.
     */
    public java.awt.Rectangle getClipBounds() {
	Shape clip = getClip();
	return (clip == null) ? null : clip.getBounds();
    }

    public java.awt.Color getColor() {
	return m_Color;
    }

    public Composite getComposite() {
	return m_Composite;
    }

    /**
     * The default screen configuration is returned; it is not derived from the page.
     */
    public GraphicsConfiguration getDeviceConfiguration() {
	return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    public java.awt.Font getFont() {
	return m_CurrentFont;
    }

    /**
     * Metrics come from a scratch Graphics of the 1x1 image, disposed after each call.
     */
    public java.awt.FontMetrics getFontMetrics(java.awt.Font font) {
	Graphics fmGraphics = m_FMHack.getGraphics();
	FontMetrics tempFM =  fmGraphics.getFontMetrics(font);	
	fmGraphics.dispose();
	return tempFM;
    }

    public FontRenderContext getFontRenderContext() {
	return m_FontRenderContext;
    }

    /**
     * Only Color paints are stored, so the paint is the current colour.
     */
    public Paint getPaint() {
	return m_Color;
    }

    public PrintJob getPrintJob() {
	return m_PrintJob;
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
	return m_RenderingHints.get(hintKey);
    }

    /**
     * Returns the live object, so a caller's changes alter this instance's hints.
     */
    public RenderingHints getRenderingHints() {
	return m_RenderingHints;
    }

    public Stroke getStroke() {
	return m_Stroke;
    }

    public AffineTransform getTransform() {
	// Returns a copy, which includes the page matrix, so setTransform(getTransform()) restores it.
	return new AffineTransform(m_CurrentTransform);
    }

    /**
     * Ignores onStroke and the current transform, testing plain intersection in the given
     * coordinates.
     */
    public boolean hit(java.awt.Rectangle rec, Shape s, boolean onStroke) {
	return s.intersects(new Rectangle2D.Double(rec.getX(),rec.getY(),rec.getWidth(),rec.getHeight()));
    }

    /**
     * concatenate appends the rotation, so it applies in user space before the existing transform.
     */
    public void rotate(double theta) {
	AffineTransform temp = new AffineTransform();
	temp.setToRotation(theta);
	m_CurrentTransform.concatenate(temp);
    }

    /**
     * Rotates about the point x, y.
     */
    public void rotate(double theta, double x, double y) {
	AffineTransform temp = new AffineTransform();
	temp.setToRotation(theta,x,y);
	m_CurrentTransform.concatenate(temp);
    }

    public void scale(double sx, double sy) {
	AffineTransform temp = new AffineTransform();
	temp.setToScale(sx,sy);
	m_CurrentTransform.concatenate(temp);
    }

    public void setBackground(Color bgColor) {
	m_BgndColor = bgColor;
    }

    /**
     * Replaces the clip rather than intersecting, converting it to device space with the current
     * transform.
     */
    public void setClip(int x, int y, int width, int height) {
	m_CurrentClip = new Area(new Rectangle2D.Double(x,y,width,height)).createTransformedArea(m_CurrentTransform);
    }

    public void setClip(Shape s) {
	// null removes the clip
	m_CurrentClip = (s == null) ? null : new Area(s).createTransformedArea(m_CurrentTransform);
    }

    public void setColor(Color c) {
	m_Color = c;
    }

    public void setComposite(Composite comp) {
	m_Composite = comp;
    }

    /**
     * Requires a page, since the chosen font is registered on it.
     */
    public void setFont(java.awt.Font font) {
	m_CurrentFont = font;
	m_CurrentPDFFont = m_FontManager.useFont(font);
	m_Page.addFont(m_CurrentPDFFont);
    }

    /**
     * Resets every drawing attribute to page defaults.
     */
    public void setPage(PDFPage page) {
	m_CurrentFont = m_DefaultFont;
	m_CurrentPDFFont = m_FontManager.getDefaultFont();
	m_Page = page;
	m_Page.addFont(m_CurrentPDFFont);
	m_Color = Color.black;
	m_BgndColor = Color.white;
	// The paper's imageable area is used directly as the device-space clip, with no transform
	// applied.
	m_CurrentClip = new Area(new Rectangle2D.Double(page.getPageFormat().getPaper().getImageableX(),
							page.getPageFormat().getPaper().getImageableY(),
							page.getPageFormat().getPaper().getImageableWidth(),
							page.getPageFormat().getPaper().getImageableHeight()));
	// Two separate instances, so changes to the current transform leave the page transform
	// untouched.
	m_PageTransform = new AffineTransform(page.getPageFormat().getMatrix());
	m_CurrentTransform = new AffineTransform(page.getPageFormat().getMatrix());

	m_FontRenderContext = new FontRenderContext(null,true,true);
	m_Stroke = m_BasicStroke;
	m_Composite = AlphaComposite.SrcOver;
	m_RenderingHints = new RenderingHints(null);
    }

    /**
     * Paints other than Color, such as a GradientPaint, are ignored and the colour stays as it
     * was.
     */
    public void setPaint(Paint p) {
	if (p instanceof Color) {
	    m_Color = (Color) p;
	}
    }

    /**
     * Records nothing.
     */
    public void setPaintMode() {

    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
	m_RenderingHints.put(hintKey,hintValue);
    }

    /**
     * Clearing first means keys absent from the map are dropped.
     */
    public void setRenderingHints(Map hints) {
	m_RenderingHints.clear();
	m_RenderingHints.putAll(hints);
    }

    /**
     * null restores the shared default, so draw goes back to emitting outlines.
     */
    public void setStroke(Stroke s) {
	if (s == null) {
	    m_Stroke = m_BasicStroke;
	} else {
	    m_Stroke = s;
	}
    }

    public void setTransform(AffineTransform Tx) {
	// Absolute, like getTransform: the given transform already holds the page matrix.
	m_CurrentTransform = new AffineTransform(Tx);
    }

    /**
     * Records nothing.
     */
    public void setXORMode(Color color) {

    }

    public void shear(double shx, double shy) {
	AffineTransform temp = new AffineTransform();
	temp.setToShear(shx,shy);
	m_CurrentTransform.concatenate(temp);
    }

    /**
     * Returns the current stroke's outline of the shape, or the shape unchanged when no stroke is
     * set.
     */
    private Shape strokeShape(Shape s) {
	if (m_Stroke != null) {
	    return m_Stroke.createStrokedShape(s);
	} else {
	    return s;
	}
    }

    public void transform(AffineTransform Tx) {
	m_CurrentTransform.concatenate(Tx);
    }

    /**
     * Builds the pure translation matrix (1,0,0,1,tx,ty) and appends it in user space.
     */
    public void translate(double tx, double ty) {
	AffineTransform temp = new AffineTransform(1,0,0,1,tx,ty);
	m_CurrentTransform.concatenate(temp);
    }

    public void translate(int x, int y) {
	translate((double)x,(double)y);
    }
}
