/*
 * Bundles the state shared while writing one PDF: a font manager, an image manager and a
 * cross-reference table created fresh for each instance, plus the page size and procedure-set
 * object number from the constructor. No field is reassigned later, so each getter returns the
 * same object or value every time.
 */
package com.solvalio.pdfUtil;

public class PDFGlobalInfo {
	private PDFFontManager m_FontManager = new PDFFontManager();
	private PDFImageManager m_ImageManager = new PDFImageManager();
	private XRefTable m_XRefTable = new XRefTable();
	private int m_ProcSetObjNumber;
	private int m_PageWidth;
	private int m_PageHeight;
		
	public PDFGlobalInfo(int procSetObjNumber, int pageWidth, int pageHeight){
		m_ProcSetObjNumber = procSetObjNumber;
		m_PageWidth = pageWidth;
		m_PageHeight = pageHeight;
	}
	
	public PDFFontManager getFontManager(){
		return m_FontManager;
	}
	
	public PDFImageManager getImageManager(){
		return m_ImageManager;
	}
	
	public int getPageHeight(){
		return m_PageHeight;
	}
	
	public int getPageWidth(){
		return m_PageWidth;
	}
	
	public int getProcSetObjNumber(){
		return m_ProcSetObjNumber;
	}
	
	public XRefTable getXRefTable(){
		return m_XRefTable;
	}
}
