/*
 * A buffered stream that counts every byte handed to it, so PDF writers can read the current file
 * offset for xref entries from getByteCount.
 */
package com.solvalio.pdfUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PDFOutStream extends BufferedOutputStream {
	private long m_BytesWritten;
	
	public PDFOutStream(OutputStream out) {
		super(out);
		m_BytesWritten = 0;
	}
	
	public PDFOutStream(OutputStream out, int bufferSize) {
		super(out, bufferSize);
		m_BytesWritten = 0;
	}
	
	/**
	 * Includes bytes still in the buffer, since that is where the next object will start in the
	 * output.
	 */
	public long getByteCount() {
		return m_BytesWritten;
	}
	
	public void write(byte[] bytes,	int offset, int length) throws IOException {
		// Counted before the super call. BufferedOutputStream's array write does not go through
		// write(int), so nothing is counted twice.
		m_BytesWritten += length;
		super.write(bytes, offset, length);
	}
	
	public void write(int b) throws IOException {
		m_BytesWritten++;
		super.write(b);
	}
	
	public void write(String str) throws IOException {
		// WinAnsi (Cp1252) bytes, one per char, so the count stays a byte count.
		byte[] bytes = str.getBytes("Cp1252");
		write(bytes, 0, bytes.length);
	}
}
