/*
 * Maps a java.awt.Font to one of twelve built-in PDF base fonts and records which of them get
 * used. The constructor builds four tables, one per style, and each maps dialog, dialoginput and
 * serif to its own PDFFont, with sansserif and monospaced as aliases for the first two. m_AllFonts
 * keeps each distinct font once, in construction order. getPDFFont only looks a font up, while
 * useFont also marks it used, and getUsedFonts then collects the marked ones. The plain Helvetica
 * default is marked used from the start, so the used list is never empty.
 */
package com.solvalio.pdfUtil;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

public class PDFFontManager {
	private PDFFont m_DefaultFont;
	/**
	 * Holds the twelve fonts without the aliases, so getUsedFonts lists each font at most once.
	 */
	private Vector m_AllFonts;
	private Hashtable m_FontMappingsPlain = new Hashtable();
	private Hashtable m_FontMappingsBold;
	private Hashtable m_FontMappingsItalic;
	private Hashtable m_FontMappingsBoldItalic;
	
	public PDFFontManager(){
		m_AllFonts = new Vector();
		
		// Create the plain font list.
		PDFFont helvetica = new PDFFont("Helvetica");
		m_FontMappingsPlain.put("dialog", helvetica);
		m_AllFonts.addElement(helvetica);
		
		PDFFont courier = new PDFFont("Courier");
		m_FontMappingsPlain.put("dialoginput", courier);
		m_AllFonts.addElement(courier);
		
		PDFFont times = new PDFFont("Times-Roman");
		m_FontMappingsPlain.put("serif", times);
		m_AllFonts.addElement(times);
		
		// An alias shares the same object, so marking "sansserif" used also marks "dialog".
		m_FontMappingsPlain.put("sansserif", m_FontMappingsPlain.get("dialog"));
		m_FontMappingsPlain.put("monospaced",
							     m_FontMappingsPlain.get("dialoginput"));
		
		// Create the bold font list.
		m_FontMappingsBold = new Hashtable();
		
		helvetica = new PDFFont("Helvetica-Bold");
		m_FontMappingsBold.put("dialog", helvetica);
		m_AllFonts.addElement(helvetica);
		
		courier = new PDFFont("Courier-Bold");
		m_FontMappingsBold.put("dialoginput", courier);
		m_AllFonts.addElement(courier);
		
		times = new PDFFont("Times-Bold");
		m_FontMappingsBold.put("serif", times);
		m_AllFonts.addElement(times);
		
		m_FontMappingsBold.put("sansserif", m_FontMappingsBold.get("dialog"));
		m_FontMappingsBold.put("monospaced",
							   m_FontMappingsBold.get("dialoginput"));
		
		// Create the italic font list.
		m_FontMappingsItalic = new Hashtable();
		
		helvetica = new PDFFont("Helvetica-Oblique");
		m_FontMappingsItalic.put("dialog", helvetica);
		m_AllFonts.addElement(helvetica);
		
		courier = new PDFFont("Courier-Oblique");
		m_FontMappingsItalic.put("dialoginput", courier);
		m_AllFonts.addElement(courier);
		
		times = new PDFFont("Times-Italic");
		m_FontMappingsItalic.put("serif", times);
		m_AllFonts.addElement(times);
		
		m_FontMappingsItalic.put("sansserif", m_FontMappingsItalic.get("dialog"));
		m_FontMappingsItalic.put("monospaced",
								 m_FontMappingsItalic.get("dialoginput"));
		
		// Create the bold-italic font list.
		m_FontMappingsBoldItalic = new Hashtable();
		
		helvetica = new PDFFont("Helvetica-BoldOblique");
		m_FontMappingsBoldItalic.put("dialog", helvetica);
		m_AllFonts.addElement(helvetica);
		
		courier = new PDFFont("Courier-BoldOblique");
		m_FontMappingsBoldItalic.put("dialoginput", courier);
		m_AllFonts.addElement(courier);
		
		times = new PDFFont("Times-BoldItalic");
		m_FontMappingsBoldItalic.put("serif", times);
		m_AllFonts.addElement(times);
		
		m_FontMappingsBoldItalic.put("sansserif",
								  m_FontMappingsBoldItalic.get("dialog"));
		m_FontMappingsBoldItalic.put("monospaced",
				m_FontMappingsBoldItalic.get("dialoginput"));
		
		
		m_DefaultFont = (PDFFont)(m_FontMappingsPlain.get("dialog"));
		// Marked used here because getPDFFont falls back to this font for unknown names.
		m_DefaultFont.setIsUsed(true);
	}
	
	public PDFFont getDefaultFont(){
		return m_DefaultFont;
	}
	
	/**
	 * The style is matched exactly against the four combinations, and any other value falls back
	 * to the plain table. Names are looked up lower-cased, so "Serif" finds "serif".
	 */
	public PDFFont getPDFFont(Font font){
		Hashtable curMapping = m_FontMappingsPlain;
		// For example, a bold "Monospaced" font selects the bold table and finds Courier-Bold,
		// while a bold "Arial" matches no key and gets plain Helvetica, not Helvetica-Bold.
		switch(font.getStyle()){
		case Font.BOLD:
			curMapping = m_FontMappingsBold;
			break;
		case Font.ITALIC:
			curMapping = m_FontMappingsItalic;
			break;
		case Font.BOLD | Font.ITALIC:
			curMapping = m_FontMappingsBoldItalic;
			break;
		}
		
		PDFFont ret = (PDFFont)(curMapping.get(font.getName().toLowerCase()));
		if (ret == null)	
			return m_DefaultFont;
		
		return ret;
	}
	
	/**
	 * Returns a new Vector, in construction order, of the fonts whose flag is set; this class
	 * never clears a flag.
	 */
	public Vector getUsedFonts(){
		Vector ret = new Vector();
		for (int i = 0; i < m_AllFonts.size(); ++i){
			PDFFont f = (PDFFont)(m_AllFonts.elementAt(i));
			if (f.isUsed())
				ret.addElement(f);
		}

		return ret;
	}
	
	/**
	 * Resolves the font as getPDFFont does and sets its used flag, so later getUsedFonts calls
	 * include it.
	 */
	public PDFFont useFont(Font font){
		PDFFont pdffont = getPDFFont(font);
		if (pdffont != null){
			pdffont.setIsUsed(true);
			return pdffont;
		}
		
		return m_DefaultFont;
	}
}
