/*
 * Parses a package document once in the constructor and keeps its publisher, first creator, title
 * and a two-letter language code for the getters. Each dc field comes from the first element with
 * that exact qualified name, because the factory is not namespace-aware by default. A missing
 * element gives "Not Specified", or "en" for language. It also sets the global Common.containAudio
 * or Common.containVideo when any item's media-type mentions audio or video, and never sets them
 * back to false. A parse failure leaves all four fields null.
 */
package com.minodex.manaketab.extractor;

import com.minodex.monaketab.util.Common;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetBookDetails {
	
	String publisher;
	String author;
	String title;
	String language;
	
	public GetBookDetails(String fileName){
		
	

	  	try {
	  	  	 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	  	  	 disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
	  	  	 disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
	  	  	 disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	  	  	 DocumentBuilder builder = factory.newDocumentBuilder(); 
	  	  	 Document doc = builder.parse(new File(fileName));
	  	  	 doc.getDocumentElement().normalize();
	  	  	 
	  	  	 NodeList nList = doc.getElementsByTagName("dc:publisher");
	  		 if(nList.item(0) != null){
	  		 Element nElementPublisher = (Element) nList.item(0);
	  	  	 // getTextContent joins all text inside the element, so nested markup is flattened.
	  	  	 publisher = nElementPublisher.getTextContent();
	  		 }else
	  			 publisher = "Not Specified";
	  		 
	  	  	  nList = doc.getElementsByTagName("dc:creator");
	  		 if(nList.item(0) != null){
	  		 Element nElementAuthor = (Element) nList.item(0);
	  	  	 author = nElementAuthor.getTextContent();
	  		 }else
	  			 author = "Not Specified";
	  		 
	  		  nList = doc.getElementsByTagName("dc:title");
		  		 if(nList.item(0) != null){
		  		 Element nElementTitle = (Element) nList.item(0);
		  		 title = nElementTitle.getTextContent();
		  		 }else
		  			 title = "Not Specified";
	  		 
	  		nList = doc.getElementsByTagName("dc:language");
	  		 if(nList.item(0) != null){

	  		 Element nElementLanguage = (Element) nList.item(0);
	  		 language = nElementLanguage.getTextContent();
	  		 
	  		 
	  		 // Substring checks run in this order: "ar-SA" gives "ar", "fa-IR" gives "fa", and
	  		 // "fr" or "de" fall back to "en".
	  		 if(language.toLowerCase().contains("ar")){
	  			 language = "ar";
	  		 }else if(language.toLowerCase().contains("fa")){
	  			 language = "fa";
	  		 }
	  		 else{
	  			 language = "en";
	  		 }
	  		 
	  		 }else
	  			 language = "en";
	  		 
	  		
					// Every item element in the document is scanned, and the flags only ever move
					// to true.
					nList = doc.getElementsByTagName("item");
				
					for (int i=0; i < nList.getLength(); i++){
				
						Element e1 = (Element)nList.item(i);
					
			    		if(e1.getAttribute("media-type").contains("audio")) {
			    			
			    			Common.containAudio = true;
			    		}
			    		if(e1.getAttribute("media-type").contains("video")) {
			    			
			    			Common.containVideo = true;
			    		}
			    		
					}
	  		 
	  		
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public String getPublisher(){
		return publisher;
	}
	public String getAuthor(){
		return author;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getLanguage(){
		return language;
	}

	/**
	 * Unsupported features are skipped silently so the builder is still created.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}


}
