/*
 * Parses an XML file (ContentAnalyser passes it the OPF package path) with external entities and
 * external DTD loading turned off. It copies the text of the first lektz, ael_id, drmbook,
 * filetype and aelpass elements into fields. All the work happens in the constructor, so the
 * getters only report what it found. An element that is missing, or a parse failure (the exception
 * is only printed), leaves that field at its default. Status becomes true only when an ael_id
 * element exists, which is how callers tell an encrypted book from a plain one.
 */
package com.minodex.manaketab.external;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CheckEncryption {
	
	boolean status = false;
	String aelid = "not specified";
	String version = "not specified";
	String filetype = "not specified";
	String aelpass = "not specified";
	Document doc;
	/**
	 * Unlike the other text fields, drmbook has no default and starts null, so it stays null when
	 * the element is absent.
	 */
	String drmbook;
	public CheckEncryption(String filename) {
		
		try {
			File fXmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
				
			NodeList nList = doc.getElementsByTagName("lektz");
			// item(0) returns null when no element has this tag, so the default text is kept
			// instead of throwing. Only the first match is read, and any later duplicates are
			// ignored.
			if(nList.item(0) != null) {
				version = nList.item(0).getTextContent();
			}
			NodeList nList1 = doc.getElementsByTagName("ael_id");
			if(nList1.item(0) != null) {
				aelid = nList1.item(0).getTextContent();
				status = true;
			}
			NodeList nList2 = doc.getElementsByTagName("drmbook");
			if(nList2.item(0) != null) {
				drmbook = nList2.item(0).getTextContent();
			}
			NodeList nList3 = doc.getElementsByTagName("filetype");
			if(nList3.item(0) != null) {
				filetype = nList3.item(0).getTextContent();
			}
			NodeList nList4 = doc.getElementsByTagName("aelpass");
			if(nList4.item(0) != null) {
				aelpass = nList4.item(0).getTextContent();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
	}
	
	public String getAelid() {
		return aelid;
	}
	
	public String getVersion() {
		return version;
	}
		
	public boolean getStatus() {
		return status;
	}
	public String getFileType() {
		return filetype;
	}
	
	public String getAelPass() {
		return aelpass;
	}

	/**
	 * Turns off one parser feature. If the implementation rejects the feature, the error is
	 * ignored so that parsing still goes ahead with the features the parser does support.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
