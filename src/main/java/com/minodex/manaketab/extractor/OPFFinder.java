/*
 * Finds the navigation or table-of-contents file named in a package document and returns its href
 * as written. It scans item elements, falling back to opf:item when there are none, and keeps the
 * href of the last one whose id is ncx, toc or nav or whose media-type is one of three listed
 * values. With no match, or on a parse failure, it returns the current opfName, which is "" for a
 * fresh instance.
 */
package com.minodex.manaketab.extractor;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OPFFinder {
	/**
	 * Kept between calls, so a later call on the same instance that matches nothing returns the
	 * earlier href.
	 */
	String opfName = "";
	public String getFileName(String fileName){


		Document doc;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new File(fileName));
			 doc.getDocumentElement().normalize();
			 NodeList nList = doc.getElementsByTagName("item");
			 if(nList.getLength() == 0){
				 nList = doc.getElementsByTagName("opf:item");
			 }
			 for (int i = 0; i < nList.getLength(); i++){
				 Element e = (Element)nList.item(i);
				 Log.i("Element",e.getAttribute("id"));

				 // The loop does not stop at a match: with an ncx item followed by a nav item, the
				 // nav href wins.
				 if(e.getAttribute("id").equals("ncx") || e.getAttribute("id").equals("toc") || e.getAttribute("id").equals("nav") ||  e.getAttribute("media-type").equals("application/x-dtbncx+xml")|| e.getAttribute("media-type").equals("text/xml") || e.getAttribute("media-type").equals("text")){

					 opfName = e.getAttribute("href");
					
				 }
				 Log.i("GetFileName","GetFileName   " +opfName  );
			 }



		} catch (Exception e) {
			e.printStackTrace();

		}
		return opfName;
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
