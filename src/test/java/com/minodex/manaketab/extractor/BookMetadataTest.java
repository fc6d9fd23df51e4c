package com.minodex.manaketab.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.minodex.manaketab.external.CheckEncryption;
import com.minodex.monaketab.util.Unzip;

@RunWith(RobolectricTestRunner.class)
public class BookMetadataTest {

	static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
			+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";

	static String opf(String extraMetadata) {
		return "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\">"
				+ "<metadata><dc:title>Sea Tales</dc:title><dc:author>Ann Lee</dc:author><meta name=\"cover\" content=\"cov\"/>" + extraMetadata + "</metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"cov\" href=\"images/cover.jpg\" media-type=\"image/jpeg\"/>"
				+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>";
	}

	@Test
	public void sideloadedEpubMetadataComesFromItsOpf() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		String[][] entries = { { "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
				{ "OEBPS/content.opf", opf("") }, { "OEBPS/c1.html", "<html><body>One</body></html>" } };
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			zip.write(e[1].getBytes("UTF-8"));
		}
		zip.close();
		File folder = Files.createTempDirectory("book").toFile();

		new Unzip(new ByteArrayInputStream(bytes.toByteArray()), folder.toString());
		TitleFileFinder tff = new TitleFileFinder(folder.toString(), folder + "/META-INF/container.xml");
		AttributeValue attr = new AttributeValue(tff.getOPF().replace("\\", "/"));

		assertEquals(folder + "/OEBPS/content.opf", tff.getOPF());
		assertEquals("Sea Tales", attr.getTitle());
		assertEquals("Ann Lee", attr.getAuthor());
		assertEquals(folder + "/OEBPS/images/cover.jpg", attr.getImagePath().replace("\\", "/"));
	}

	@Test
	public void drmBookIsToldFromPlainOneByItsAelId() throws Exception {
		File plain = File.createTempFile("plain", ".opf");
		File drm = File.createTempFile("drm", ".opf");
		write(plain, opf(""));
		write(drm, opf("<lektz>2</lektz><ael_id>X77</ael_id><filetype>epub</filetype>"));

		CheckEncryption plainCheck = new CheckEncryption(plain.getPath());
		CheckEncryption drmCheck = new CheckEncryption(drm.getPath());

		assertFalse(plainCheck.getStatus());
		assertTrue(drmCheck.getStatus());
		assertEquals("X77", drmCheck.getAelid());
		assertEquals("2", drmCheck.getVersion());
		assertEquals("epub", drmCheck.getFileType());
	}

	static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
