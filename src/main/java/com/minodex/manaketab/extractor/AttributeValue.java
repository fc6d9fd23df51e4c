/*
 * Parses an EPUB OPF package file in the constructor to pull out the book's creator, author, title
 * and cover image href. The metadata comes from the first dc:creator, dc:author and dc:title
 * elements, and the defaults stay when an element is absent or parsing fails. For the cover, a
 * meta element named cover supplies an id that is matched against the manifest item ids. Failing
 * that, an item whose id contains "cover" or "Cover" is taken. getImagePath then joins the chosen
 * href to the OPF file's folder.
 */
package com.minodex.manaketab.extractor;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttributeValue {
	String imageName="";
	String metaName ="Unknown";
	String author = "Unknown Author";
	String title = "Unknown";
	String creator = "";
	String fileName;
	
	public AttributeValue(String filepath) {
		try {
			fileName = filepath;
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new File(filepath));

			doc.getDocumentElement().normalize();

			// getElementsByTagName matches the qualified name exactly as written, so elements with
			// a prefix other than "dc:" are not found.
			NodeList nList = doc.getElementsByTagName("dc:creator");

			if (nList.getLength() > 0) {
				creator = nList.item(0).getTextContent();
			}

			nList = doc.getElementsByTagName("dc:author");

			if (nList.getLength() > 0) {
				author = nList.item(0).getTextContent();
			}	


			nList = doc.getElementsByTagName("dc:title");

			if (nList.getLength() > 0) {
				title = nList.item(0).getTextContent();
			}
			
			// When meta elements exist, the cover id is taken from them. When there are none, the
			// else branch searches the items directly.
			nList = doc.getElementsByTagName("meta");
			
			if (nList.getLength() > 0) {

			// Later matches overwrite earlier ones, so the last meta named cover wins. If none
			// matches, metaName stays "Unknown".
			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

					Element eElement = (Element) nNode;

						if(eElement.getAttribute("name").equalsIgnoreCase("cover")) {

							metaName=eElement.getAttribute("content");
						}
			}
			NodeList nList1 = doc.getElementsByTagName("item");
			// Items with an opf: prefix are searched only when no unprefixed item exists.
			if(nList1.getLength()==0){
				
				nList1 = doc.getElementsByTagName("opf:item");
				
			}
			
			for(int temp1 = 0; temp1 < nList1.getLength(); temp1++) {

					Node nNode1 = nList1.item(temp1);

						Element eElement = (Element) nNode1;
					
						// For example, meta content "img1" selects the item whose id is img1. If
						// its href ends in .jpg, the fallback below no longer replaces it.
						if(eElement.getAttribute("id").equalsIgnoreCase(metaName)){

							imageName=eElement.getAttribute("href");
							Log.i("CoverImage","zzz:"+imageName);
					}
					// fall back to any item whose id mentions the cover while no image has been found
					if(!imageName.endsWith(".png") && !imageName.endsWith(".jpg") && !imageName.endsWith(".jpeg") ) {
						// Example: an item with id "cover" and href "cover.xhtml" is taken first,
						// but a later item with id "cover-image" and href "c.jpg" replaces it,
						// because "cover.xhtml" is not an image.
						if(eElement.getAttribute("id").contains("Cover") || eElement.getAttribute("id").contains("cover")) {
							imageName=eElement.getAttribute("href");
							Log.i("CoverImage else","zzz:"+imageName);
						}
					}

			}


		} else {

			NodeList nList1 = doc.getElementsByTagName("item");
			if(nList1.getLength()==0){
				nList1 = doc.getElementsByTagName("opf:item");
			}
			for(int temp1 = 0; temp1 < nList1.getLength(); temp1++) {

				Node nNode1 = nList1.item(temp1);

				Element eElement = (Element) nNode1;
					// Without meta elements, the last item whose id equals or contains cover wins.
					// For example, a later "cover-page" item overrides an earlier "cover" one.
					if(eElement.getAttribute("id").equalsIgnoreCase("cover")){
							imageName=eElement.getAttribute("href");
					} else if(eElement.getAttribute("id").contains("Cover") || eElement.getAttribute("id").contains("cover")) {
						imageName=eElement.getAttribute("href");
					}
			}


		}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the OPF folder and the href with a backslash. For example, "/b/OEBPS/content.opf" with
	 * "img/c.jpg" gives "/b/OEBPS\img/c.jpg". When no cover was found, it returns "".
	 */
	public String getImagePath() {
		if(imageName.length() != 0) {
		File filePath = new File(fileName);
		fileName = filePath.getParent();
		fileName = fileName+"\\"+imageName;
		return fileName;
		}else {
			return imageName;
		}
	}

	public String getAuthor() {
		return author;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Turns off one parser feature. If the implementation rejects it, the error is ignored so
	 * parsing still proceeds.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
