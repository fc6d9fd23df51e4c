/*
 * Records every img element of one chapter file into the imagecontentdetails table. The
 * seven-argument constructor parses the file as XML with external entities and DTD loading turned
 * off. It then inserts one row for each img, holding its src, class, alt, poster and align
 * attributes with the chapter name and its position. The public fields keep the attributes of the
 * last image handled. A file that fails to parse adds no rows, and the error is only printed.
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

public class GetEpubImagePathDetails
{
	DBHelper dbh;
	Document doc;
	/**
	 * The attribute fields are overwritten for each image; an absent attribute reads as an empty
	 * string.
	 */
	public String imgScrName;
	public String imgClassScrName;
	public String imgAltScrName;
	public String imgPosterScrName;
	public String imgAlign;
	
	public GetEpubImagePathDetails()
	{
		
	}
	
	public GetEpubImagePathDetails(Context con,String fileName,String filePath,String fileId,String bookName,int imgIdNum,String ChapName)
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
			// img elements are taken in document order at any depth.
			NodeList nodeLst = doc.getElementsByTagName("img");
			if (nodeLst.getLength() != 0)
			{
				for (int s = 0; s < nodeLst.getLength(); s++)
				{
					Element fstElmnt = (Element) nodeLst.item(s);
					
					imgScrName = fstElmnt.getAttribute("src");
					imgClassScrName = fstElmnt.getAttribute("class");
					imgAltScrName = fstElmnt.getAttribute("alt");
					imgPosterScrName = fstElmnt.getAttribute("poster");
					imgAlign = fstElmnt.getAttribute("align");
					
					// imgcount is the one-based position in document order, e.g. 2 for the second
					// img; imgIdNum is passed unchanged to every row.
					inserttoDB(fileId, bookName,filePath,imgIdNum, imgScrName.toString(),imgClassScrName.toString(),imgAltScrName.toString(),imgPosterScrName.toString(),imgAlign, ChapName,s+1);
				}
			}
			else
			{
				//No Image Available Do Nothing
			}
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
	
	}

	/**
	 * Each call opens the writable database, inserts one row and closes it; bookName is stored
	 * under filename, and errors are not passed back.
	 */
	public void inserttoDB(String fileid, String filename, String filepath,
			int ImgNumber, String ImgPathDetails, String classPathDetails,
			String altPathDetails, String posterPathDetails, String alignment, String ChapName,int imgCount) {
		SQLiteDatabase db1 = dbh.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("book_id", fileid);
			cv.put("filename", filename);
			cv.put("chaptername", ChapName);
			cv.put("imgnumber", ImgNumber);
			cv.put("imgpathdetails", ImgPathDetails);
			cv.put("classpathdetails", classPathDetails);
			cv.put("altpathdetails", altPathDetails);
			cv.put("posterpathdetails", posterPathDetails);
			cv.put("alignment", alignment);
			cv.put("imgcount", imgCount);
			db1.insert("imagecontentdetails", null, cv);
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
