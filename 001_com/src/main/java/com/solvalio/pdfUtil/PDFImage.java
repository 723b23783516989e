/*
 * Wraps an AWT image plus a source rectangle and writes that rectangle into a PDF body as four
 * consecutive objects: an 8-bit RGB image XObject, its stream length, a 1-bit stencil mask built
 * from the alpha channel, and that mask's stream length. write grabs the pixels once with
 * PixelGrabber, then passes the same pixel array to writeImagePixels and writeMaskPixels. Each of
 * those encodes either as raw deflated bytes or as ASCII hex. Each object's byte offset is
 * recorded in the global xref table just before it is written. The object number passed to write
 * is stored, so getImageName and getObjectNumber reflect it only after write has run.
 */
package com.solvalio.pdfUtil;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PDFImage {
	private Image m_Image;
	/**
	 * Stays 0 until write assigns the first of the four object numbers.
	 */
	private int m_ObjectNumber;
	private int m_SrcX;
	private int m_SrcY;
	private int m_Width;
	private int m_Height;
	
	public PDFImage(Image image) {
		// Takes the whole image from its top-left corner; AWT returns -1 for a width or height
		// that is not yet known.
		this(image, 0, 0, image.getWidth(null), image.getHeight(null));
	}
	
	/*
	 * Image.getWidth() and Image.getHeight() may be used to determine the width and height
	 */
	public PDFImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight){
		m_Image = image;
		m_ObjectNumber = 0;
		m_SrcX = srcX;
		m_SrcY = srcY;
		m_Width = srcWidth;
		m_Height = srcHeight;
	}
	
	/**
	 * Two PDFImage objects are equal when they wrap equal Image objects with the same source
	 * rectangle, so the manager shares one entry between them.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof PDFImage) {
			PDFImage other = (PDFImage)obj;
			return m_Image.equals(other.m_Image) && m_SrcX == other.m_SrcX && m_SrcY == other.m_SrcY &&
				   m_Width == other.m_Width && m_Height == other.m_Height;
		}
		// Any argument that is not a PDFImage, null included, throws instead of returning false.
		throw new ClassCastException();
	}
	
	public int getHeight() {
		return m_Height;
	}
	
	public String getImageName() {
		// For example, object 12 gives "Im12"; before write it gives "Im0".
		return new StringBuffer("Im").append(m_ObjectNumber).toString();
	}
	
	public int getObjectNumber() {
		return m_ObjectNumber;
	}
	
	public int getWidth() {
		return m_Width;
	}
	
	public int write(int objectNumber, PDFGlobalInfo globalInfo, PDFOutStream outStream, boolean doCompress) throws IOException {
		m_ObjectNumber = objectNumber;
		// One packed ARGB int per pixel, row after row, because the grab below uses m_Width as the
		// scan size.
		int [] pixels = new int[m_Width * m_Height];
		// The grab starts at the source rectangle's corner.
		PixelGrabber pixelGrabber = new PixelGrabber(m_Image, m_SrcX, m_SrcY, m_Width, m_Height, pixels, 0, m_Width);
		try {
			// grabPixels blocks until the grab finishes and returns false if it failed or was
			// aborted.
			if (!pixelGrabber.grabPixels()) {
				throw new IOException("Error getting image");
			}
		}catch(InterruptedException e) {
			throw new IOException("Error getting image");
		}
		String filter;
		if(doCompress) filter = "/FlateDecode";
		else filter = "/ASCIIHexDecode";
		
		/**
		 * Write the color channels of the image
		 */
		globalInfo.getXRefTable().addReference(objectNumber, outStream.getByteCount());
		// Objects are laid out as n image, n+1 image length, n+2 mask, n+3 mask length, so for n =
		// 5 this dictionary says /Mask 7 0 R and /Length 6 0 R. Lengths are indirect because they
		// are known only after the stream is written.
		StringBuffer objectDef = new StringBuffer(String.valueOf(objectNumber)).append(" 0 obj\n<<\n")
																   .append("/Type /XObject\n")
																   .append("/Subtype /Image\n")
																   .append("/Mask ").append(objectNumber + 2).append(" 0 R\n")
																   .append("/Width ").append(m_Width).append("\n")
																   .append("/Height ").append(m_Height).append("\n")
																   .append("/ColorSpace /DeviceRGB\n")
																   .append("/BitsPerComponent 8\n")
																   .append("/Length ").append(objectNumber + 1).append(" 0 R\n")
																   .append("/Filter ").append(filter).append("\n")
																   .append(">>\n")
																   .append("stream\n");
		outStream.write(objectDef.toString());
		
		// Returns the encoded byte count, which becomes the body of object n+1.
		int streamLength1 = writeImagePixels(pixels, outStream, doCompress);
		outStream.write("\nendstream\nendobj\n");
		
		globalInfo.getXRefTable().addReference(objectNumber+1, outStream.getByteCount());
		StringBuffer streamLenObj = new StringBuffer(String.valueOf(objectNumber + 1)).append(" 0 obj\n")
																					  .append(streamLength1)
																					  .append("\nendobj\n");
		outStream.write(streamLenObj.toString());
		
		/**
		 * Write the alpha channel of the image
		 */
		globalInfo.getXRefTable().addReference(objectNumber+2, outStream.getByteCount());
		StringBuffer maskDef = new StringBuffer(String.valueOf(objectNumber + 2)).append(" 0 obj\n<<\n")
																				 .append("/Type /XObject\n")
																				 .append("/Subtype /Image\n")
																				 .append("/ImageMask true\n")
																				 .append("/Width ").append(m_Width).append("\n")
																				 .append("/Height ").append(m_Height).append("\n")
																				 .append("/ColorSpace /DeviceGray\n")
																				 .append("/BitsPerComponent 1\n")
																				 .append("/Length ").append(objectNumber + 3).append(" 0 R\n")
																				 .append("/Filter ").append(filter).append("\n")
																				 .append(">>\n")
																				 .append("stream\n");
		outStream.write(maskDef.toString());
		
		int streamLength2 = writeMaskPixels(pixels, outStream, doCompress);
		outStream.write("\nendstream\nendobj\n");
		
		globalInfo.getXRefTable().addReference(objectNumber+3, outStream.getByteCount());
		StringBuffer streamLenMaskObj = new StringBuffer(String.valueOf(objectNumber + 3)).append(" 0 obj\n")
																						  .append(streamLength2)
																						  .append("\nendobj\n");
		outStream.write(streamLenMaskObj.toString());
		
		// Four object numbers were used, so the caller's next free number is objectNumber + 4.
		return 4;
	}
	
	/**
	 * Writes a value in 0..255 as two lowercase hex digits, e.g. 10 as "0a" and 200 as "c8".
	 */
	private void writeHex(int value, ByteArrayOutputStream outStream) throws IOException {
		if(value < 16) {
			outStream.write('0');
			outStream.write(Integer.toHexString(value).charAt(0));
		}else outStream.write(Integer.toHexString(value).getBytes());
	}
	
	/**
	 * Buffers the whole stream in memory so its encoded length is known. Alpha is dropped here,
	 * and each pixel becomes three bytes in R, G, B order.
	 */
	private int writeImagePixels(int[] pixels, PDFOutStream outStream, boolean doCompress) throws IOException{
		int counter = 0;
		byte[] output;
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		while(counter < (m_Width*m_Height)){
			int red = (pixels[counter] >> 16) & 0xFF;
			int green = (pixels[counter] >> 8) & 0xFF;
			int blue = pixels[counter] & 0xFF;
			
			if(doCompress) {
				tempOut.write(red);
				tempOut.write(green);
				tempOut.write(blue);
			}else {
				writeHex(red, tempOut);
				writeHex(green, tempOut);
				writeHex(blue, tempOut);
				// In hex mode a newline follows every 20th pixel, which is 120 hex characters.
				if((counter+1) % 20 == 0) tempOut.write(0xa);
			}
			counter++;
		}
		if(doCompress)
			output = PDFDeflater.deflate(tempOut.toByteArray());
		else{
			// '>' is the ASCIIHexDecode end-of-data marker.
			tempOut.write('>');
			output = tempOut.toByteArray();
		}
		outStream.write(output);
		
		return output.length;
	}
	
	/**
	 * Packs one bit per pixel, most significant bit first, and starts each row on a fresh byte. A
	 * 10-pixel row therefore takes 2 bytes.
	 */
	private int writeMaskPixels(int[] pixels, PDFOutStream outStream, boolean doCompress) throws IOException {
		// number of hex-encoded bytes written, used to break lines
		int hexCount = 0;
		int counter = 0;
		byte[] output;
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		while(counter < m_Height){
			int index = counter*m_Width;
			int toWrite = 0;
			for(int i = 0; i < m_Width; i += 8) {
				int startVal = 0;
				int stop = 0;
				while(stop < 8 && i + stop < m_Width) {
					int alpha = (pixels[index + i + stop] >> 24) & 0xFF;
					startVal <<= 1;
					// Pixels with alpha below 0x80 get bit 1, all others bit 0.
					if(alpha < 0x80)
						startVal |= 0x01;
					stop++;
				}
				// The minus binds tighter than the shift, so partial bytes are left-aligned. For a
				// row of width 10, the second group has stop = 2, so bits ab become ab000000.
				toWrite = startVal << 8 - stop;
				if(doCompress) tempOut.write(toWrite);
				else{
					writeHex(toWrite, tempOut);
					// hexCount runs across rows, so a newline follows every 60 mask bytes
					// regardless of row boundaries.
					if(++hexCount % 60 == 0)
						tempOut.write(0xa);
				}
			}
			counter++;
		}
		if(doCompress) output = PDFDeflater.deflate(tempOut.toByteArray());
		else {
			tempOut.write('>');
			output = tempOut.toByteArray();
		}
		outStream.write(output);
		
		return output.length;
	}
}
