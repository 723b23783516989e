/*
 * Holds one page content stream: an ordered list of drawing elements plus a record of the current
 * clip and fill and stroke colours. Elements read and update that record through getPrefix while
 * write runs, so each emits only the state changes it needs and element order matters. write wraps
 * everything in a q/Q pair, registers the object's byte offset and writes the content either
 * deflated or plain.
 */
package com.solvalio.pdfObjects;

import com.solvalio.pdfUtil.PDFDeflater;
import com.solvalio.pdfUtil.PDFGlobalInfo;
import com.solvalio.pdfUtil.PDFOutStream;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.IOException;
import java.util.Vector;

public class PDFStream extends PDFObject {

	/**
	 * Clip currently in force in the emitted content; null means no clip.
	 */
	private Area m_ClipArea;
	private Color m_FillColor;
	private Color m_StrokeColor;
	private Vector m_ElementList;
	
	public PDFStream(Area clipArea, Color fillColor, Color strokeColor) {
		// the location of the stream is always 0,0
		super(0, 0);
		
		m_ElementList = new Vector();
		
		m_ClipArea = clipArea;
		m_FillColor = fillColor;
		m_StrokeColor = strokeColor;
	}
	
	public void addElement(PDFStreamElement streamElement) {
		m_ElementList.addElement(streamElement);
	}
	
	public Area getClipArea() {
		return m_ClipArea;
	}
	
	public PDFStreamElement getElementAt(int index) {
		return (PDFStreamElement)m_ElementList.elementAt(index);
	}
	
	public Color getFillColor() {
		return m_FillColor;
	}
	
	public Color getStrokeColor() {
		return m_StrokeColor;
	}
	
	public int numElements() {
		return m_ElementList.size();
	}
	
	public void setClipArea(Area clipArea) {
		m_ClipArea = clipArea;
	}
	
	public void setFillColor(Color fillColor) {
		m_FillColor = fillColor;
	}
	
	public void setStrokeColor(Color strokeColor) {
		m_StrokeColor = strokeColor;
	}
		
	public void write(PDFGlobalInfo globInfo, int objNum, PDFOutStream outStream, boolean compressed) throws IOException {

		// The opening q pairs with the closing Q, and the Q then q that getPrefix emits on a clip
		// change restores to this point.
		StringBuffer contentBuf = new StringBuffer("q\n");

		// Write the initial fill and stroke colors, then the content
		// string of each element in the stream, all inside one q / Q pair.
		String colorStr = (m_FillColor.getRed() / 255.0) + " " +
		   				  (m_FillColor.getGreen() / 255.0) + " " +
		   				  (m_FillColor.getBlue() / 255.0) + " rg\n";
 
		// Colour parts become fractions: a red of 128 gives 128 / 255.0 = 0.5019607843137255.
		contentBuf.append(colorStr);
		colorStr = (m_StrokeColor.getRed() / 255.0) + " " +
		   		   (m_StrokeColor.getGreen() / 255.0) + " " +
		   		   (m_StrokeColor.getBlue() / 255.0) + " RG\n";
		contentBuf.append(colorStr);

		for (int i = 0 ; i < m_ElementList.size() ; i++) {
			PDFStreamElement currElem = (PDFStreamElement)m_ElementList.elementAt(i);
			contentBuf.append(currElem.getOutputString(this, globInfo, objNum));
		}
		contentBuf.append("Q");
		
		// The offset is taken before the header so the cross-reference entry points at the obj
		// line.
		globInfo.getXRefTable().addReference(objNum, outStream.getByteCount());
		
		if (compressed) {
			// The /Length is the deflated byte count, not the text length. Text is WinAnsi (Cp1252),
			// the fonts' encoding.
			byte[] output = PDFDeflater.deflate(contentBuf.toString().getBytes("Cp1252"));
			outStream.write(objNum + " 0 obj\n<<\n/Length " + output.length + " /Filter /FlateDecode \n>>\nstream\n");
			outStream.write(output);
			outStream.write("\nendstream\nendobj\n");
		} else {
			// Here the newline before endstream is counted in /Length; the compressed branch
			// writes it outside the data.
			contentBuf.append("\n");
			byte[] output = contentBuf.toString().getBytes("Cp1252");
			outStream.write(objNum + " 0 obj\n<<\n/Length " + output.length + "\n>>\nstream\n");
			outStream.write(output);
			outStream.write("endstream\nendobj\n");
		}
	}
}
