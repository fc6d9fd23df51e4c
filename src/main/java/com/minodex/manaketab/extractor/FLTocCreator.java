/*
 * Lists every item element of a fixed-layout package document whose media-type is
 * application/xhtml+xml, compared case-insensitively, as TocBean values holding the raw href, in
 * document order. It also sets the global Common.strFixedLayoutContentsPath to the package folder
 * plus a separator before parsing, so that path is set even when parsing fails. On a failure it
 * returns the entries gathered so far, possibly none.
 */
package com.minodex.manaketab.extractor;

import com.minodex.manaketab.bean.TocBean;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FLTocCreator {

	public static ArrayList<TocBean> getFixedlayoutTOC(String opfPath){
		ArrayList<TocBean> fixedlayoutTOCVector = new ArrayList<TocBean>();
		String strItemValue = new String();
		
		try{
			Common.strFixedLayoutContentsPath = new File(opfPath).getParent() + File.separator;
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			AELUtil.log("OPF Path : " + opfPath);
			Document doc = dBuilder.parse(new File(opfPath));
			doc.getDocumentElement().normalize();
		
			// getElementsByTagName searches the whole document, so item elements outside the
			// manifest are matched too.
			NodeList nList = doc.getElementsByTagName("item");
		
			for (int i=0; i < nList.getLength(); i++){
		
				Element e1 = (Element)nList.item(i);
			
	    		if(e1.getAttribute("media-type").equalsIgnoreCase("application/xhtml+xml")) {
	    			TocBean tn = new TocBean();
	    			// Only the value is set; key and level stay at TocBean's defaults.
	    			tn.setValue(e1.getAttribute("href"));
	    			fixedlayoutTOCVector.add(tn);
	    			
	    		}
	    	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return fixedlayoutTOCVector;
	}

	/**
	 * Unsupported features are ignored so the parser keeps its default behaviour.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
