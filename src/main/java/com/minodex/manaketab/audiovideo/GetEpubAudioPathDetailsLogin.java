/*
 * Records the audio sources of one chapter, given as XML text rather than a file path, into the
 * audiocontentdetails table. The seven-argument constructor encodes the text as UTF-8 and parses
 * it with external entities and DTD loading turned off. It then inserts one row for each source
 * child of each audio element, or one for the element's own src when it has no source children. It
 * also notes whether any audio element exists. The last src read stays in AudioSrcName. Errors are
 * only printed.
 */
package com.minodex.manaketab.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetEpubAudioPathDetailsLogin
{
	DBHelper dbh;
	Document doc;
	/**
	 * True once the document has at least one audio element; false when it has none, and also
	 * false, the default, when parsing fails first.
	 */
	boolean audioExists;
	public String AudioSrcName;
	
	public GetEpubAudioPathDetailsLogin()
	{
		
	}
	
	public GetEpubAudioPathDetailsLogin(Context con,String fileContents,String filePath,String fileId,String bookName,int AudioIdNum,String ChapName)
	{
		dbh = new DBHelper (con, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The string is turned into UTF-8 bytes so the parser reads it from memory.
			InputStream is = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
            doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList nodeLst = doc.getElementsByTagName("audio");
			if (nodeLst.getLength() != 0)
			{ 
				audioExists = true;
				for (int s = 0; s < nodeLst.getLength(); s++)
				{
					Element fstElmnt = (Element) nodeLst.item(s);
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("source");
					//Added For Audio Tag With Source Tag
					if (fstNmElmntLst.getLength() != 0)
					{
						for (int i = 0; i < fstNmElmntLst.getLength(); i++)
						{
							Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
							AudioSrcName = fstNmElmnt.getAttribute("src");
							// audiocount is the one-based position of the audio element, so all
							// sources of one tag share it, e.g. 2 for the second tag.
							inserttoDB(fileId, bookName, filePath, AudioIdNum, AudioSrcName.toString(), ChapName, s + 1);
						}
					}
					else
					{
						// A tag with neither source children nor a src still gets a row, with an
						// empty path.
						AudioSrcName = fstElmnt.getAttribute("src");
						inserttoDB(fileId, bookName, filePath, AudioIdNum, AudioSrcName.toString(), ChapName, s + 1);
					}
				}
			}
			else
			{
				audioExists = false;
				//No Audio Available Do Nothing
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Null until a src has been read; after that, the most recent src.
	 */
	public String getAudioPaths()
	{
		return AudioSrcName;
	}

	/**
	 * Each call opens the writable database, inserts one row and closes it; bookName goes into the
	 * filename column, and errors are not reported.
	 */
	public void inserttoDB(String fileid, String filename, String filepath,
			int AudioNumber, String AudioPathDetails, String ChapName, int audioCount) {
		SQLiteDatabase db1 = dbh.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("book_id", fileid);
			cv.put("filename", filename);
			cv.put("chaptername", ChapName);
			cv.put("audionumber", AudioNumber);
			cv.put("audiopathdetails", AudioPathDetails);
			cv.put("audiocount", audioCount);
			db1.insert("audiocontentdetails", null, cv);
			db1.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	/**
	 * Read it only after the constructor has run; before the audio check it is false.
	 */
	public boolean getAudioExists()
	{
		return audioExists;
	}

	/**
	 * Turns off one parser feature, ignoring parsers that lack it.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
