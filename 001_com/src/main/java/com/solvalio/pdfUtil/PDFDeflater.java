/*
 * Compresses bytes or a string in memory with a zlib-format deflate stream and returns the result.
 */
package com.solvalio.pdfUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes flate streams to memory.
 */

public class PDFDeflater {

	static public byte[] deflate(byte[] buffer) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DeflaterOutputStream fo = new DeflaterOutputStream(bo);
		fo.write(buffer);
		// Closing flushes the final deflate block into bo, so it must come before toByteArray.
		fo.close();

		return bo.toByteArray();
	}

	static public byte[] deflate(String str) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DeflaterOutputStream fo = new DeflaterOutputStream(bo);

		// Uses the platform default charset.
		fo.write(str.getBytes());
		fo.close();

		return bo.toByteArray();
	}
}
