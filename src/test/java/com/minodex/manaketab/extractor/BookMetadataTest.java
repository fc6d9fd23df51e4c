/*
 * Exercises the epub parsing helpers on small hand-built files. Container and opf strings are
 * zipped or written to temp files, then read by Unzip, TitleFileFinder, AttributeValue,
 * CheckEncryption, OPFFinder, ContentReader, ContainerFinder and TocReader. The main path goes
 * from container.xml to the opf it names, then from the opf's metadata and manifest to title,
 * author, cover and toc file. Other tests cover DRM markers in the metadata, DOCTYPE lines naming
 * dtd files that are absent, and nav links relative to a sibling folder.
 */
package com.minodex.manaketab.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.minodex.manaketab.bean.TocBean;
import com.minodex.manaketab.external.CheckEncryption;
import com.minodex.monaketab.util.Unzip;

@RunWith(RobolectricTestRunner.class)
public class BookMetadataTest {

	/**
	 * A minimal container.xml whose rootfile points at OEBPS/content.opf. The dtd test reuses it
	 * with a DOCTYPE spliced in after the XML declaration.
	 */
	static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
			+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";

	/**
	 * Builds an opf whose cover meta names manifest item cov, so the cover resolves to
	 * images/cover.jpg beside the opf. The spine has a single itemref, and extraMetadata is
	 * inserted just before the metadata element closes.
	 */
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

		// Unzip extracts in its constructor. No further call is needed before the folder is read.
		new Unzip(new ByteArrayInputStream(bytes.toByteArray()), folder.toString());
		TitleFileFinder tff = new TitleFileFinder(folder.toString(), folder + "/META-INF/container.xml");
		// Backslashes are turned into slashes so the path comparisons hold whichever separator the
		// finder produced.
		AttributeValue attr = new AttributeValue(tff.getOPF().replace("\\", "/"));

		assertEquals(folder + "/OEBPS/content.opf", tff.getOPF());
		assertEquals("Sea Tales", attr.getTitle());
		assertEquals("Ann Lee", attr.getAuthor());
		// The manifest href of the cov item is joined to the opf's folder, giving folder/OEBPS
		// plus images/cover.jpg.
		assertEquals(folder + "/OEBPS/images/cover.jpg", attr.getImagePath().replace("\\", "/"));
	}

	@Test
	public void drmBookIsToldFromPlainOneByItsAelId() throws Exception {
		File plain = File.createTempFile("plain", ".opf");
		File drm = File.createTempFile("drm", ".opf");
		write(plain, opf(""));
		// The plain opf lacks these elements, so its status is false. The DRM one reports ael_id
		// X77, version 2 from the lektz element, and file type epub.
		write(drm, opf("<lektz>2</lektz><ael_id>X77</ael_id><filetype>epub</filetype>"));

		CheckEncryption plainCheck = new CheckEncryption(plain.getPath());
		CheckEncryption drmCheck = new CheckEncryption(drm.getPath());

		assertFalse(plainCheck.getStatus());
		assertTrue(drmCheck.getStatus());
		assertEquals("X77", drmCheck.getAelid());
		assertEquals("2", drmCheck.getVersion());
		assertEquals("epub", drmCheck.getFileType());
	}

	@Test
	public void anOpfNamingADtdTheBookDoesNotShipIsStillRead() throws Exception {
		File opf = File.createTempFile("dtd", ".opf");
		// The DOCTYPE names a dtd that does not exist on disk. Each reader must parse without
		// trying to load it, or it would fail on a missing file.
		write(opf, opf("").replace("?><package", "?><!DOCTYPE package SYSTEM \"oebpkg12.dtd\"><package"));

		assertEquals("Sea Tales", new AttributeValue(opf.getPath()).getTitle());
		assertEquals("toc.ncx", new OPFFinder().getFileName(opf.getPath()));
		// The opf's single spine itemref gives ContentReader exactly one entry.
		assertEquals(1, new ContentReader(opf.getPath(), RuntimeEnvironment.getApplication()).getContent().size());

		// the book's other files are read the same way
		File container = File.createTempFile("dtd", ".xml");
		write(container, CONTAINER.replace("?><container", "?><!DOCTYPE container SYSTEM \"container.dtd\"><container"));
		assertEquals("OEBPS/content.opf", new ContainerFinder().getFileName(container.getPath()));
		File ncx = File.createTempFile("dtd", ".ncx");
		write(ncx, "<?xml version=\"1.0\"?><!DOCTYPE ncx SYSTEM \"ncx-2005-1.dtd\"><ncx><navMap><navPoint id=\"n1\" playOrder=\"1\">"
				+ "<navLabel><text>One</text></navLabel><content src=\"c1.html\"/></navPoint></navMap></ncx>");
		// One navPoint in the ncx gives TocReader one entry, again despite the unresolvable dtd.
		assertEquals(1, new TocReader(ncx.getPath()).getContent().size());
	}

	@Test
	public void navLinksToASiblingFolderPointThere() throws Exception {
		File folder = Files.createTempDirectory("book").toFile();
		File nav = new File(folder, "OEBPS/nav/nav.xhtml");
		nav.getParentFile().mkdirs();
		// The nav sits in OEBPS/nav, and hrefs are resolved against the nav file's own folder. So
		// ../text/c1.xhtml lands in OEBPS/text, while c2.xhtml stays in OEBPS/nav.
		write(nav, "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"../text/c1.xhtml\">One</a></li><li><a href=\"c2.xhtml\">Two</a></li></ol></nav></body></html>");

		Vector<?> toc = new TocReader(nav.getPath()).getContent();

		assertEquals(folder + "/OEBPS/text/c1.xhtml", ((TocBean) toc.get(0)).getValue().replace("\\", "/"));
		assertEquals(folder + "/OEBPS/nav/c2.xhtml", ((TocBean) toc.get(1)).getValue().replace("\\", "/"));
	}

	/**
	 * Writes the text with FileWriter, which uses the platform's default charset.
	 */
	static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
