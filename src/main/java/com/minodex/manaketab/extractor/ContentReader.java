/*
 * Reads an EPUB package document and turns its spine into an ordered list of ContentBean entries,
 * each holding a chapter's manifest id and a path next to the package file. The constructor runs
 * four steps in a fixed order. getContentValues collects spine idrefs and saves the reading
 * direction to shared preferences, and getContentPath maps manifest ids to hrefs and to
 * media-overlay ids. setIDAndURLPair and setMediaOverlayInfo then join those tables, and the last
 * step also fills the global Common.mediaOverlayContents, which the constructor clears first. Any
 * failure is printed and leaves the lists as far as they got.
 */
package com.minodex.manaketab.extractor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.minodex.manaketab.bean.ContentBean;
import com.minodex.manaketab.bean.MediaOverlayBean;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentReader {
	/**
	 * Spine idrefs in reading order; duplicates are kept.
	 */
	Vector<String> content = new Vector<String>();
	/**
	 * Manifest id to href; a repeated id keeps the last href.
	 */
	HashMap<Object,Object> map = new HashMap<Object, Object>();
	/**
	 * Manifest item id to the id named in its media-overlay attribute, which is resolved later
	 * through map.
	 */
	HashMap<Object,Object> mediamap = new HashMap<Object, Object>();
	Vector<ContentBean> fullContent = new Vector<ContentBean>();
	Vector<MediaOverlayBean> fullMediaContent = new Vector<MediaOverlayBean>();
	Context mContext;
	String readingDirection = "";
	
	Document doc;
	 public ContentReader(String filename,Context context) {  
	    	try{
		    	// Cleared before parsing, so a book whose parse fails leaves no overlay entries
		    	// from an earlier book.
		    	Common.mediaOverlayContents.clear();
	    		mContext = context;
				File fXmlFile = new File(filename);
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// Turns off external entities and external DTD loading; a parser lacking a feature
				// simply keeps its default.
				disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
				disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
				disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// A parse failure jumps to the catch below and skips all four steps, so getContent
				// then returns an empty vector.
				doc = dBuilder.parse(fXmlFile);
				doc.getDocumentElement().normalize();
				getContentValues();
				
				getContentPath();
				setIDAndURLPair(filename);
				setMediaOverlayInfo();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

	    public void getContentValues(){
	        try {
	         
	            NodeList nList = doc.getElementsByTagName("spine");
	            for (int i = 0; i < nList.getLength(); i++){
	                 Element e1 = (Element)nList.item(i);
	                
	                 // getAttribute yields an empty string when the attribute is absent, and that
	                 // is stored as false below. With several spine elements the last one decides
	                 // the preference, and the itemrefs of all of them are appended.
	                 readingDirection = e1.getAttribute("page-progression-direction").toString();
	                 
	      	    	
	      			SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	      			SharedPreferences.Editor editor = preferences.edit();
	      			if ("rtl".equalsIgnoreCase(readingDirection)) {
	      				editor.putBoolean("rtl_settings", true).commit();
	      			} else {
	      				editor.putBoolean("rtl_settings", false).commit();
	      			}     
	                 
	                 
	                 NodeList node1 = e1.getElementsByTagName("itemref");
	                 for(int j = 0;j<node1.getLength();j++){
	                     Element e2 = (Element)node1.item(j);
	                     content.add(e2.getAttribute("idref"));
	                   
	                 }
	             
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    }
	    
	    public void getContentPath(){
	        try {
	         
	            NodeList nList = doc.getElementsByTagName("manifest");
	            for (int i = 0; i < nList.getLength(); i++){
	                 Element e1 = (Element)nList.item(i);
	                 NodeList node1 = e1.getElementsByTagName("item");
	           
	                 for(int j = 0;j<node1.getLength();j++){
		              
	                     Element e2 = (Element)node1.item(j);
	                 
	                     map.put(e2.getAttribute("id"), e2.getAttribute("href"));	  
	                 	
	                 	
								 try {	
								 
			                     
			                     // Only values longer than one character count, so an empty
			                     // attribute is skipped while "mo1" is kept.
			                     if (e2.getAttribute("media-overlay").length() > 1) {
			                    	 
				                     mediamap.put(e2.getAttribute("id"), e2.getAttribute("media-overlay"));
				                     	
			                     }	
									
								} catch (Exception e) {
									Log.i("media map", e.getMessage());
								}
			                     
	                     
	                 	
	                 }
	             
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    }
	    
	    public void setIDAndURLPair(String filename){
	    	Enumeration e = content.elements();
	 
			while (e.hasMoreElements()) {
				String s = e.nextElement().toString();
				
				
				// Spine ids without a manifest item are dropped, and a repeated idref yields a
				// repeated bean.
				if(map.containsKey(s)){
				ContentBean bean = new ContentBean();
				bean.setID(s);
				// The href is joined to the package file's folder with a backslash, e.g.
				// "/sd/book/OEBPS/content.opf" and "ch1.xhtml" give "/sd/book/OEBPS\ch1.xhtml".
				bean.setURL(new File(filename).getParent()+"\\"+map.get(s).toString());
				fullContent.add(bean);
				}
				
			}
			
	    }
	    
	    public void setMediaOverlayInfo(){
	    	
	    		Iterator<Map.Entry<Object,Object>> itr = mediamap.entrySet().iterator();
	    		 
			    // HashMap iteration order is unspecified, so fullMediaContent does not follow
			    // spine or manifest order.
			    while(itr.hasNext())
			    {
			       Map.Entry<Object,Object> pair = itr.next();
			       // The value is an overlay id, so it is looked up in map to get the overlay
			       // file's href; ids with no manifest entry are skipped.
			       String value = (String)pair.getValue();
			    
			      
							if(map.containsKey(value)){
							
									
							Log.i("media content" , pair.getKey() + "**" + map.get(value));
							MediaOverlayBean mobcontent = new MediaOverlayBean();
							mobcontent.setID((String) pair.getKey());
							mobcontent.setMediaoverlay((String) map.get(value));
							fullMediaContent.add(mobcontent);
							Common.mediaOverlayContents.put((String) pair.getKey(), (String) map.get(value));
					}
			    }  
	    	
	    }
	    
	    public void dislpayOutput(){
	    	Enumeration<ContentBean> e = fullContent.elements();
	    	 
	    	   while (e.hasMoreElements()) {
	    		  ContentBean bean = e.nextElement();
	    	   }
	    }
	    
	    /**
	     * Returns the node value of the first child of the first sTag descendant, e.g. "Intro" for
	     * <x>Intro</x>; throws NullPointerException when no sTag element exists or it has no
	     * children.
	     */
	    public String getTagValue(String sTag, Element eElement) {
			NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
					Node nValue = nlList.item(0); 
					return nValue.getNodeValue();
		}
	    
	    /**
	     * Returns the internal vector itself, so changes made by the caller show up here.
	     */
	    public Vector<ContentBean> getContent(){
	    	return fullContent;
	    }

	/**
	 * Clears one parser feature; the ParserConfigurationException from an unsupported feature is
	 * swallowed so parsing still proceeds.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
