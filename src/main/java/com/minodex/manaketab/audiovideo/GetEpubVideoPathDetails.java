/*
 * Records the video sources of one chapter file into the videocontentdetails table. The
 * seven-argument constructor parses the file as XML with external entities and DTD loading turned
 * off. For each video element it reads the poster attribute, then inserts one row for each source
 * child, or one row for the element's own src when it has none. The last src read stays in
 * VideoSrcName for getVideoPaths. A file that fails to parse adds no rows, and the error is only
 * printed.
 */
package com.minodex.manaketab.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetEpubVideoPathDetails
{
	DBHelper dbh;
	Document doc;
	/**
	 * Poster of the video element being handled, shared by all rows of its sources.
	 */
	String posterImage;
	public String VideoSrcName;
	
	public GetEpubVideoPathDetails()
	{
		
	}
	
	public GetEpubVideoPathDetails(Context con,String fileName,String filePath,String fileId,String bookName,int videoIdNum,String ChapName)
	{
		dbh = new DBHelper (con, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new File(fileName));
			doc.getDocumentElement().normalize();
			// Video elements are taken in document order at any depth.
			NodeList nodeLst = doc.getElementsByTagName("video");
			if (nodeLst.getLength() != 0)
			{
				for (int s = 0; s < nodeLst.getLength(); s++)
				{
					Element fstElmnt = (Element) nodeLst.item(s);
					// Read once for each video element, before its sources, so every source row of
					// that element carries the same poster.
					posterImage = fstElmnt.getAttribute("poster").toString();
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("source");
						//Added For Video Tag With Source Tag
						if (fstNmElmntLst.getLength() != 0)
						{
							for (int i = 0; i < fstNmElmntLst.getLength(); i++)
							{
								Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
								VideoSrcName = fstNmElmnt.getAttribute("src");
								// videocount is the one-based position of the video element, so
								// two sources of the first video both get 1.
								inserttoDB(fileId, bookName, filePath, videoIdNum, VideoSrcName.toString(), ChapName,posterImage, s + 1);
							}
						}
						else
						{
							// A video with no source children falls back to its own src, which is
							// empty when absent.
							VideoSrcName = fstElmnt.getAttribute("src");
							inserttoDB(fileId, bookName, filePath, videoIdNum, VideoSrcName.toString(), ChapName, posterImage,s + 1);
					}
				}
			}
			else
			{
				
				//No Video Available Do Nothing
			}
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
	
	}
	
	/**
	 * Null until a src has been read; after that, the most recent one.
	 */
	public String getVideoPaths()
	{
		return VideoSrcName;
	}

	/**
	 * Each call opens the writable database, inserts one row and closes it; bookName is stored
	 * under filename, and errors are not reported.
	 */
	public void inserttoDB(String fileid, String filename, String filepath,
			int videoNumber, String videoPathDetails, String ChapName,String posterImage,int videoCount) {
		SQLiteDatabase db1 = dbh.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("book_id", fileid);
			cv.put("filename", filename);
			cv.put("chaptername", ChapName);
			cv.put("videonumber", videoNumber);
			cv.put("videopathdetails", videoPathDetails);
			cv.put("posterImage", posterImage);
			cv.put("videocount", videoCount);
			db1.insert("videocontentdetails", null, cv);
			db1.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Turns off one parser feature, ignoring parsers that do not support it.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
