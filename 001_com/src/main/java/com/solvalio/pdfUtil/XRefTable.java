/*
 * Collects object-number and byte-offset pairs and writes them as a PDF cross-reference section.
 */
package com.solvalio.pdfUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Vector;

public class XRefTable {
	private Vector m_Objects;
	
	public XRefTable(){
		m_Objects = new Vector();
	}
	
	public void addReference(int objNumber, long location) {
		m_Objects.addElement(new XReference(objNumber, location));
	}
	
	public int getNumObjects() {
		return m_Objects.size();
	}
	
	/**
	 * Sorts entries by object number and writes one subsection from object 0 with size + 1
	 * entries, entry 0 being the free-list head. Entries are positional, so the numbers must run
	 * 1..n without gaps or duplicates. Returns the offset of the "xref" keyword.
	 */
	public long write(PDFOutStream outStream) throws IOException {
		long location = outStream.getByteCount();
		outStream.write(new StringBuffer("xref\n0 ").append(m_Objects.size() + 1).append("\n").toString());
		outStream.write("0000000000 65535 f \n");
		Collections.sort(m_Objects);
		// Pads offsets to the ten digits an xref entry needs, e.g. 1234 becomes "0000001234".
		NumberFormat oFmt = new DecimalFormat("0000000000");
		for(int i = 0; i < m_Objects.size(); i++){
			XReference xRef = (XReference) m_Objects.elementAt(i);
			outStream.write(new StringBuffer(oFmt.format(xRef.getLocation())).append(" 00000 n \n").toString());
		}
		outStream.write(" \n");
		
		return location;
	}
}
