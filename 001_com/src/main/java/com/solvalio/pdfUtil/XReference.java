/*
 * One cross-reference entry pairing an object number with its byte offset. It is ordered by object
 * number alone so XRefTable can sort its list before writing.
 */
package com.solvalio.pdfUtil;

public class XReference implements Comparable {
	private int m_ObjNumber;
	private long m_Location;
	
	public XReference(int objNum, long start) {
		m_ObjNumber = objNum;
		m_Location = start;
	}
	
	public int compareTo(Object obj) {
		if(obj instanceof XReference) {
			XReference x = (XReference) obj;
			if(getObjNumber() < x.getObjNumber()) return -1;
			if(getObjNumber() > x.getObjNumber()) return 1;
			return 0;
		}
		// Comparing with anything other than an XReference throws.
		throw new ClassCastException();
	}
	
	public long getLocation() {
		return m_Location;
	}
	
	public int getObjNumber() {
		return m_ObjNumber;
	}
	
}
