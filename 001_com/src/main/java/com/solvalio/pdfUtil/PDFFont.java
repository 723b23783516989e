/*
 * Holds one font's name, its object number and a used flag; the number stays -1 until
 * setObjectNumber is called.
 */
package com.solvalio.pdfUtil;

public class PDFFont {
	private String m_FontName;
	private int m_ObjectNumber = -1;
	private boolean m_IsUsed = false;
	
	public PDFFont(String fontName){
		m_FontName = fontName;
	}
	
	public String getFontName(){
		return m_FontName;
	}
	
	public int getObjectNumber(){
		return m_ObjectNumber;
	}
	
	public boolean isUsed(){
		return m_IsUsed;
	}
	
	public void setIsUsed(boolean isUsed){
		m_IsUsed = isUsed;
	}
	
	public void setObjectNumber(int objectNumber){
		m_ObjectNumber = objectNumber;
	}
}
