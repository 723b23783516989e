/*
 * Keeps an ordered list of distinct PDFImage objects. addImage returns an already stored equal
 * image when one exists, so callers that use the returned instance share one set of objects and
 * one name.
 */
package com.solvalio.pdfUtil;

import java.util.Vector;

public class PDFImageManager {
	private Vector m_ImageList;
	
	public PDFImageManager() {
		m_ImageList = new Vector();
	}
	
	public PDFImage addImage(PDFImage image) {
		int exists = m_ImageList.indexOf(image);
		if(exists == -1) {
			m_ImageList.add(image);
			return image;
		}
		return (PDFImage)m_ImageList.elementAt(exists);	
	}
	
	public PDFImage getImage(int index) {
		return (PDFImage)m_ImageList.elementAt(index);
	}
	
	public int numImages() {
		return m_ImageList.size();
	}
}
