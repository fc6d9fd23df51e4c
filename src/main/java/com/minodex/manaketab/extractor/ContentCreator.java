package com.minodex.manaketab.extractor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.minodex.manaketab.bean.ContentBean;
import com.minodex.manaketab.bean.TocBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.google.gson.Gson;

import java.io.File;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
* This class finds the book details
* store book details in shared prefrences
* create the TOC(Table of content)
*/
public class ContentCreator 
{
	/** Context of this object. */
	Context mContext;
	String ncxPath;
	boolean pathFindingFlag  = false;
	String opfPath;
	/**
	 * These statics are shared by all instances and are overwritten by every new ContentCreator.
	 */
	public static String opsPath = "";
    public static int fileid = 0;
    public static String[] links;
    RandomNameGenerator rn;
	public static String bookname;
	
	/**
	 * Constructor 
	 * @param  extracted_bookname
	 * @param  extractedPath
	 * @param  bookid
	 * @param context
	 */
	public ContentCreator(Context context, String extracted_bookname,String extractedPath, String bookid)
	{
		this.mContext = context;
		 try {
			Log.i("Book ID : ", bookid+"");
			Log.i("Book Name : ", "extracted_bookname:"+extracted_bookname);
			Log.i("Book extpath : ", "extractedPath:"+extractedPath);
			// find the opfPath and ncxPath for store and sideloaded books
			File extractedFile;
			if(!bookid.contains("sideload")){
		    String s = extractedPath.substring(extractedPath.lastIndexOf("/")+1, extractedPath.length());
			Log.i("extractedPathwith change : ", s+"");
			ReaderDB rd = new ReaderDB();
			// getting extracted path for given book. 
			String ext_path = rd.getExtractedPath(context, bookid);
			Log.i("Ratext_path_if", ext_path);
			extractedFile = new File(ext_path);
			// getting root bookName 
			bookname =new File(ext_path).getName();
			// finding opf and ncx path
			TitleFileFinder tff = new TitleFileFinder(extractedFile.toString(),extractedFile+ "/META-INF/container.xml");
			// Backslashes are turned into forward slashes so the paths can be used the same way on
			// every platform.
			opfPath = tff.getOPF().replace("\\", "/");
			ncxPath = tff.getNCX().replace("\\", "/");
			Log.i("opfPath", "zzzz"+opfPath);
			Log.i("ncxPath", "zzzz"+ncxPath);}
			else{
			ReaderDB rd = new ReaderDB();
			// getting extracted path for given book. 
			String ext_path = rd.getExtractedPath(context, bookid);
			Log.i("Ratext_path", ext_path);
			extractedFile = new File(ext_path);
			// getting root bookName 
			bookname =new File(ext_path).getName();
			// finding opf and ncx path
			TitleFileFinder tff = new TitleFileFinder(extractedFile.toString(),extractedFile+ "/META-INF/container.xml");
			opfPath = tff.getOPF().replace("\\", "/");
			ncxPath = tff.getNCX().replace("\\", "/");}
			Log.i("RattextractedFile", "zzz"+extractedFile.getPath());
		    if(!extractedFile.exists()){
				extractedFile.mkdir();
			}
			
			GetBookDetails bookdetails=new GetBookDetails(opfPath);
			storeBookDetails(bookname, extractedFile.toString(),bookdetails,bookid);
			
			// read book contents
			ContentReader contentReader = new ContentReader(opfPath, mContext);
			Enumeration<ContentBean> e = contentReader.getContent().elements();
			// Common.bookContents is static and is cleared first so entries from a previously
			// opened book do not remain.
			Common.bookContents.clear();
			while (e.hasMoreElements()) 
			{
				ContentBean content_bean = e.nextElement();
				Common.bookContents.add(content_bean);
			}
			
			Log.i("NcxPath", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>.  "+ncxPath);
			// read TOC(table of content)
			Common.tocContents.clear();
			TocReader tocReader =new TocReader(ncxPath);
			Enumeration<?> toc_e = tocReader.getContent().elements();
			while (toc_e.hasMoreElements()) 
			{
				TocBean toc_bean = (TocBean) toc_e.nextElement();
				Common.tocContents.add(toc_bean);
			}
			AELUtil.log("The TOC Content Size in Content Creator" + Common.tocContents.size());
			// path of the first TOC chapter (the first spine item when the TOC is empty) with encoded characters decoded
			String firstChapterPath=(Common.tocContents.isEmpty() ? ((ContentBean) Common.bookContents.get(0)).getURL() : ((TocBean) Common.tocContents.get(0)).getValue()).replace("\\", "/").split("\\#")[0];
			// Only %20, %28 and %29 are decoded; any other escaped character stays encoded in the
			// path.
			String firstChapterPathSpaceRemove=firstChapterPath.replace("%20", " ");
			String firstChapterPathOpeningBracketRemove=firstChapterPathSpaceRemove.replace("%28", "(");
			String firstChapterPathClosingBracketRemove=firstChapterPathOpeningBracketRemove.replace("%29", ")");
			checkItIsFixedLayout(firstChapterPathClosingBracketRemove);
			if(Common.itIsFixedLayoutEpub)
			{
			Common.arrFixedLayoutTOC=FLTocCreator.getFixedlayoutTOC(opfPath);
			}
			// This runs only when every step above succeeded, because any exception jumps straight
			// to the catch.
			StoreInSharedPrefrences();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}	
	/**
	 * @Description This method is used to check the fixed layout epub.
	 * Marks the epub as fixed layout if the given xhtml file has a viewport meta tag,
	 * or else if the ncx file has a rendition:layout or rendition:spread meta property.
	 * @param firstChapterPath absolute path of a sample xhtml file
	 */
	private void checkItIsFixedLayout(String firstChapterPath) {
		// Reset first so that a parse failure in either file leaves the book marked as not fixed
		// layout.
		Common.itIsFixedLayoutEpub = false;
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder(); 
			Document doc = dBuilder.parse(new File(firstChapterPath));

			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("meta");
			for (int i = 0; i < nList.getLength(); i++) 
			{
				Element nNode = (Element) nList.item(i);
				String viewportAttr = nNode.getAttribute("name");
				if(viewportAttr.equalsIgnoreCase("viewport"))
				{
					Common.itIsFixedLayoutEpub = true;
				}
			}
			
			if(!Common.itIsFixedLayoutEpub)
			{
				// The same builder is reused to read the ncx file only when the page had no
				// viewport meta tag.
				doc = dBuilder.parse(new File(ncxPath));

				doc.getDocumentElement().normalize();

				nList = doc.getElementsByTagName("meta");
				for (int i = 0; i < nList.getLength(); i++) 
				{
					Element nNode = (Element) nList.item(i);
					String renditionLayoutAttr = nNode.getAttribute("property");
					// One matching meta property is enough; the flag is never cleared inside the
					// loop.
					if(renditionLayoutAttr.equalsIgnoreCase("rendition:layout") || renditionLayoutAttr.equalsIgnoreCase("rendition:spread"))
					{
						Common.itIsFixedLayoutEpub = true;
					}
				}
			}
			Log.i("XXX","File : "+Common.itIsFixedLayoutEpub);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	private void StoreInSharedPrefrences()
	{
		SharedPreferences toc_prefrences=AELUtil.getSharedPrefrenceInstance(mContext);
		// Converting bookContents array_list into String 
		Gson gson = new Gson();
		String bookContents_list = gson.toJson(Common.bookContents).toString();
		// Converting tocContents array_list into String
		String toc_list = gson.toJson(Common.tocContents).toString();
		SharedPreferences.Editor editor= toc_prefrences.edit();
		editor.putString("bookContents", bookContents_list);
		editor.putString("tocContents", toc_list);
		// commit writes synchronously on the calling thread and returns only after the write.
		editor.commit();
	}	
	
	/**
	 * This method stores the book details into the Shared prefrences
	 * @param bookid,bookname,extracted file path,book details object
	 */
	@SuppressLint("CommitPrefEdits")
	private void storeBookDetails(String bookname2, String extractedPath,
			GetBookDetails bookdetails,String bookid) {
		SharedPreferences bookdetails_prefrences=AELUtil.getSharedPrefrenceInstance(mContext);	
		Log.i("RatFilePath", extractedPath);
		SharedPreferences.Editor bookdetails_edit= bookdetails_prefrences.edit();
		bookdetails_edit.putString("book_id", bookid);
		bookdetails_edit.putString("filename", bookname2);
		bookdetails_edit.putString("filepath", extractedPath);
		bookdetails_edit.putString("bookname", bookdetails.getTitle());
		bookdetails_edit.putString("authorname", bookdetails.getAuthor());
		bookdetails_edit.putString("publishername", bookdetails.getPublisher());
		bookdetails_edit.putString("book_language", bookdetails.getLanguage());
		bookdetails_edit.commit();
		// The language is also stored under a separate key, bookLang, through AELUtil.
		AELUtil.add2Preference(mContext, "bookLang", bookdetails.getLanguage());
	}
	public String getOpfpath(){
		return opfPath;
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
