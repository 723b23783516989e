package com.solvalio.pdfPrinter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts files whose name ends in ".pdf" in any letter case; directories pass only if their names
 * do.
 */
public class PDFFileFilter extends FileFilter {

    public boolean accept(File file) {
	// The length check must be greater than 4, so a file named exactly ".pdf" is rejected.
	if ((file.getName().length() > 4) &&
	    (".pdf".equalsIgnoreCase(file.getName().substring(file.getName().length() - 4,file.getName().length())))) {
	    return true;
	} else {
	    return false;
	}
    }

    public String getDescription() {
	return "PDF Files (*.pdf)";
    }
}
