/*
 * Reports through isReset whether an implementing object is in its reset state.
 */
package com.solvalio.pdfObjects;

public interface PDFStateful {
	
	boolean isReset();
}
