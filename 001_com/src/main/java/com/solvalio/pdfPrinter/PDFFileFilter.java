package com.solvalio.pdfPrinter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, so the dialog can browse, and files whose name ends in ".pdf" in any letter
 * case.
 */
public class PDFFileFilter extends FileFilter {

    public boolean accept(File file) {
	// The length check must be greater than 4, so a file named exactly ".pdf" is rejected.
	if (file.isDirectory()) {
	    return true;
	}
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
