package com.minodex.monaketab.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WriteFile {
	String str = "";
	String filename;

	public String WriteFileContent(String FILE, String content) {
		try {
			filename = FILE;
			FileOutputStream ff1 = new FileOutputStream(FILE);
			OutputStreamWriter is1 = new OutputStreamWriter(ff1, "UTF-8");
			BufferedWriter fout = new BufferedWriter(is1);
			fout.write(content);
			fout.close();
		} catch (Exception e) {

			System.out.println(e.toString());
		}
		return str;
	}
}
