/*
 * Parses a chapter's markup as XML, finds each video element and stores one row per playable
 * source in the videocontentdetails table. For each video it reads the poster attribute, then
 * inserts a row for every source child's src, or a single row using the video's own src when it
 * has no source children. The video's 1-based position goes in as videocount. All the work happens
 * in the constructor: VideoSrcName ends up holding the last src seen (returned by getVideoPaths),
 * and videoExists records whether any video element was found. If parsing throws, the exception is
 * printed and both fields keep their earlier values.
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

public class GetEpubVideoPathDetailsLogin {
	DBHelper dbh;
	Document doc;
	String posterImage;
	public String VideoSrcName;
	boolean videoExists;

	public GetEpubVideoPathDetailsLogin() {

	}

	public GetEpubVideoPathDetailsLogin(Context con, String filecontents,
			String filePath, String fileid, String bookname, int videoNumber,
			String chapname) {
		dbh = new DBHelper(con, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);

		NodeList videoNodes, sourceNodes;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entities and external DTD loading so the parse reads only the
			// given string; disableFeature skips any feature the parser does not support.
			disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(
					filecontents.getBytes("UTF-8"));
			doc = db.parse(is);
			doc.getDocumentElement().normalize();
			Element e;
			videoNodes = doc.getElementsByTagName("video");
			if(videoNodes.getLength()!=0)
			{
				videoExists=true;
			// i counts video elements, and i + 1 is passed as videocount, so every row from the
			// second video gets 2.
			for (int i = 0; i < videoNodes.getLength(); i++) {

				e = (Element) videoNodes.item(i);

				// The poster is read once per video and shared by all of that video's source rows.
				posterImage = e.getAttribute("poster").toString();

				sourceNodes = e.getElementsByTagName("source");
				if(sourceNodes.getLength()!=0)
				{
				for (int j = 0; j < sourceNodes.getLength(); j++) {
					e = (Element) sourceNodes.item(j);

					// Overwritten for each source, so a video with three sources yields three rows
					// that share one videocount.
					VideoSrcName = e.getAttribute("src");

					inserttoDB(fileid, bookname, filePath, videoNumber,
							VideoSrcName.toString(), chapname, posterImage,
							i + 1);
				}
			}
				else
				{
					// No <source> children: take the src straight from the <video> element
					VideoSrcName=e.getAttribute("src");
					inserttoDB(fileid, bookname, filePath, videoNumber,
							VideoSrcName.toString(), chapname, posterImage,
							i + 1);
				}
			}
			
			}
			else
			{
				videoExists=false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String getVideoPaths() {
		return VideoSrcName;
	}

	public void inserttoDB(String fileid, String bookname, String filepath,
			int videonumber, String videoPathDetails, String chapname,
			String posterImage, int videoCount) {
		// Each insert opens the writable database and closes it right after, so every call stands
		// alone; it needs dbh, which only the seven-argument constructor sets.
		SQLiteDatabase db1 = dbh.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("book_id", fileid);
			cv.put("filename", bookname);
			cv.put("chaptername", chapname);

			cv.put("videonumber", videonumber);
			cv.put("videopathdetails", videoPathDetails);
			cv.put("posterImage", posterImage);
			cv.put("videocount", videoCount);
			db1.insert("videocontentdetails", null, cv);
			db1.close();
		} catch (Exception e) {
			e.getStackTrace();
		}

	}
	
	public boolean VideoExists()
	{
		return videoExists;
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
