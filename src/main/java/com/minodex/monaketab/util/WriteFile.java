/*
 * Writes a string to a file as UTF-8, replacing any existing content, and prints any failure
 * instead of throwing it.
 */
package com.minodex.monaketab.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WriteFile {
	String str = "";
	String filename;

	public String WriteFileContent(String FILE, String content) {
		try {
			// filename is set before the file is opened, so it holds the last path even when the
			// write fails.
			filename = FILE;
			FileOutputStream fileStream = new FileOutputStream(FILE);
			OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream, "UTF-8");
			BufferedWriter fout = new BufferedWriter(streamWriter);
			fout.write(content);
			fout.close();
		} catch (Exception e) {

			System.out.println(e.toString());
		}
		return str;
	}
}
