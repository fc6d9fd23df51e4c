// Part of the bookstore server replacement: builds the book files (EPUB, fixed-layout EPUB, PDF)
// and the cover images it serves, in memory, from a book's catalogue entry.
package bookstore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class BookFiles {
	/**
	 * Every book gets this fixed number of generated chapters made from its title and description,
	 * not any text of the book itself.
	 */
	static final int CHAPTERS = 3;

	static byte[] build(BookstoreServer.Book b) throws IOException {
		return b.type.equals("pdf") ? pdf(b) : epub(b, b.type.equals("fixed"));
	}

	/** An EPUB with an OPF, an NCX table of contents and one page per chapter. A fixed-layout
	 * one carries a viewport in each page and the rendition:layout property in the OPF and NCX. */
	static byte[] epub(BookstoreServer.Book b, boolean fixed) throws IOException {
		String lang = b.title.matches(".*\\p{InArabic}.*") ? "ar" : "en";
		List<String> files = new ArrayList<String>();
		files.add("mimetype");
		files.add("application/epub+zip");
		files.add("META-INF/container.xml");
		files.add("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		for (int i = 1; i <= CHAPTERS; i++) {
			String name = (fixed ? "Page " : "Chapter ") + i;
			items.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"c").append(i).append("\"/>");
			nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(name)
					.append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
			files.add("OEBPS/c" + i + ".xhtml");
			files.add("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"" + lang
					+ "\"><head><title>" + name + "</title>" + (fixed ? "<meta name=\"viewport\" content=\"width=600, height=800\"/>" : "")
					+ "</head><body" + (fixed ? " style=\"width:600px;height:800px;margin:0\"" : "") + "><h1>" + name + "</h1><p>"
					+ esc(b.title) + "</p><p>" + esc(b.description) + "</p></body></html>");
		}
		files.add("OEBPS/content.opf");
		files.add("<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\""
				+ (fixed ? "3.0" : "2.0") + "\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:identifier id=\"bookid\">urn:bookstore:" + b.id + "</dc:identifier><dc:title>" + esc(b.title)
				+ "</dc:title><dc:creator>" + esc(b.author) + "</dc:creator><dc:publisher>" + esc(b.publisher)
				+ "</dc:publisher><dc:language>" + lang + "</dc:language>" + (fixed ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "")
				+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items
				+ "</manifest><spine toc=\"ncx\"" + (lang.equals("ar") ? " page-progression-direction=\"rtl\"" : "") + ">" + spine
				+ "</spine></package>");
		files.add("OEBPS/toc.ncx");
		files.add("<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
				+ "<meta name=\"dtb:uid\" content=\"urn:bookstore:" + b.id + "\"/>"
				+ (fixed ? "<meta property=\"rendition:layout\" content=\"pre-paginated\"/>" : "") + "</head><docTitle><text>"
				+ esc(b.title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < files.size(); i += 2) {
			byte[] data = files.get(i + 1).getBytes(StandardCharsets.UTF_8);
			ZipEntry e = new ZipEntry(files.get(i));
			if (i == 0) { // the mimetype comes first, stored
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setMethod(ZipEntry.STORED);
				e.setSize(data.length);
				e.setCrc(crc.getValue());
			}
			zip.putNextEntry(e);
			zip.write(data);
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** A PDF with one page per chapter, in Helvetica. */
	static byte[] pdf(BookstoreServer.Book b) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add(null); // the page tree, once the pages are known
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 1; i <= CHAPTERS; i++) {
			String text = "BT /F1 24 Tf 72 720 Td (" + pdfText(b.title) + ") Tj 0 -40 Td /F1 14 Tf (Chapter " + i
					+ ") Tj 0 -30 Td (" + pdfText(b.description) + ") Tj ET";
			kids.append(objects.size() + 1).append(" 0 R ");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (objects.size() + 2) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + CHAPTERS + " >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n").append(xref).append("trailer\n<< /Size ")
				.append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A plain placeholder cover: a PNG of one colour. */
	static byte[] cover(int rgb) throws IOException {
		int w = 60, h = 90;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + 3 * w) + 1 + 3 * x;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw);
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String pdfText(String s) {
		return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}
}
