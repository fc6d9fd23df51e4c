/*
 * Writes a PDF with the given number of A6 pages to a file, creating the parent folders first, and
 * returns that same file. Each page gets a filled 100-point square at (20, 20) whose red share
 * grows with the page index. A non-null password becomes both the owner and the user password.
 */
package com.minodex.manaketab;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/** Writes test PDFs with PDFBox: each page a coloured block, optionally under a password. */
public class TestPdf {

	public static File write(File file, int pages, String password) throws IOException {
		file.getParentFile().mkdirs();
		// try-with-resources closes the document even when adding pages or saving throws.
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				PDPage page = new PDPage(PDRectangle.A6);
				doc.addPage(page);
				try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
					// The red share is 0.2 times the page index: page 0 gets 0, page 3 gets 0.6,
					// while green and blue stay fixed.
					s.setNonStrokingColor(0.2f * i, 0.3f, 0.6f);
					s.addRect(20, 20, 100, 100);
					s.fill();
				}
			}
			// Protection is set before saving so the written file is encrypted; a null password
			// writes an unprotected file.
			if (password != null)
				doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
			doc.save(file);
		}
		return file;
	}
}
