/*
 * Resolves the package file path as path plus the name ContainerFinder returns for xmlfile, then
 * the navigation file as that file's folder plus the href OPFFinder returns. If OPFFinder finds
 * nothing, the navigation path ends in a slash, and a failure leaves later fields null.
 */
package com.minodex.manaketab.extractor;

import android.util.Log;

import java.io.File;

public class TitleFileFinder {
	String opfFile;
	String ncxFile;
	ContainerFinder cf;
	OPFFinder opfFinder;

	public TitleFileFinder(String path,String xmlfile){
		try{
			Log.i("inside TFF", "true");
			cf = new ContainerFinder();
			opfFile = path + "/" + cf.getFileName(xmlfile);
			File f = new File(opfFile);
			String parent = f.getParent();
			opfFinder = new OPFFinder();

			ncxFile = parent + "/" + opfFinder.getFileName(opfFile);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getOPF(){
		return opfFile;
	}

	public String getNCX(){
		return ncxFile;
	}
}
