/*
 * Unpacks a zip asset into a new time-named app folder, parses its imsmanifest.xml with XmlParser,
 * then appends one file path per entry of Common.arrayListItems to Common.arrayListRenderingOrder.
 * Each path is the folder, a slash, the entry's resource href and, when present, its parameter
 * string. The loop reads only global Common collections, which are not cleared here, so repeated
 * constructions keep adding paths.
 */
package com.minodex.manaketab.extractor;

import android.content.Context;

import com.minodex.manaketab.external.XmlParser;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.Unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ScormContentCreation {

	
	String bookname;
	RandomNameGenerator rn;
	Context mContext;
	
	public ScormContentCreation(Context context,String extracted_bookname, String extractedPath) {
		mContext = context;
		try {

			InputStream inputStream = mContext.getAssets().open(extractedPath+".zip");

			bookname = new File(extractedPath+".zip").getName(); 

			rn=new RandomNameGenerator(context,bookname);
			File extractedFile = new File(rn.randomfilename());	

			if (!extractedFile.exists()) 
			{
				extractedFile.mkdir();
				File fr = new File(AELUtil.getStoragePathWithinApp(mContext)+"/.grow_files");
				fr.setReadOnly();
				new Unzip( inputStream, extractedFile.toString());	

			}	
			try
			{

				// A missing or unreadable manifest is caught here so the loop below still runs on
				// whatever the global lists hold.
				InputStream is = new FileInputStream(extractedFile.toString() + "/imsmanifest.xml");

				XmlParser xmlParser=new XmlParser();
				xmlParser.parse(is);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			for (int i = 0; i <Common.arrayListItems.size(); i++) {

				if (Common.resourceHrefs.containsKey(Common.arrayListItems.get(i)))
				{
					if (Common.parameter.containsKey(Common.arrayListItems.get(i)))
					{
						// E.g. folder "/app/123", href "sco/index.html" and parameter "?p=1" give
						// "/app/123/sco/index.html?p=1"; items without a resource href are
						// skipped.
						Common.arrayListRenderingOrder.add(extractedFile.toString()+"/"+Common.resourceHrefs.get(Common.arrayListItems.get(i))+Common.parameter.get(Common.arrayListItems.get(i)));
					}
					else
					{
						Common.arrayListRenderingOrder.add(extractedFile.toString()+"/"+Common.resourceHrefs.get(Common.arrayListItems.get(i)));
					}
				}
			}



		} catch (Exception e) {

			e.printStackTrace();
		}



	}}
