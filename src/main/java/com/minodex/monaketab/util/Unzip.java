/*
 * Extracts the entries of a zip stream into a target folder, doing all the work in the
 * constructor. Each entry's path is checked by isInside, and entries that resolve outside the
 * folder are skipped. Any error is printed and stops extraction, leaving files already written in
 * place.
 */
package com.minodex.monaketab.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
	public Unzip(InputStream strZipFile, String targetFolder) {
		try {
			ZipInputStream inputStream = new ZipInputStream(strZipFile);
			String basePath = new File(targetFolder + File.separator)
					.getCanonicalPath();
			ZipEntry entry = inputStream.getNextEntry();
			while (entry != null) {
				String innerFileName = targetFolder + File.separator
						+ entry.getName();
				File innerFile = new File(innerFileName);
				// A skipped entry still needs closeEntry and getNextEntry, otherwise the loop
				// would never move past it.
				if (!isInside(basePath, innerFile)) {
					inputStream.closeEntry();
					entry = inputStream.getNextEntry();
					continue;
				}
				innerFile.getParentFile().mkdirs();
				if (!entry.isDirectory()) {
					FileOutputStream outputStream = new FileOutputStream(
							innerFileName);
					BufferedOutputStream bufferOutStream = new BufferedOutputStream(
							outputStream, 2048);
					byte data[] = new byte[2048];
					int length;
					while ((length = inputStream.read(data, 0, 2048)) != -1) {
						bufferOutStream.write(data, 0, length);
					}
					bufferOutStream.flush();
					bufferOutStream.close();
					inputStream.closeEntry();
				}
				entry = inputStream.getNextEntry();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Canonical paths remove ".." parts. The prefix ending in a separator stops a sibling such as
	 * /data/book2 from matching base /data/book, while the base itself still counts as inside.
	 */
	private static boolean isInside(String basePath, File file)
			throws IOException {
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

}
