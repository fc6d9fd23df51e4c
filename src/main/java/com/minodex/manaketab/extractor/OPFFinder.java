package com.minodex.manaketab.extractor;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OPFFinder {
	String opfName = "";
	public String getFileName(String fileName){


		Document doc;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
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
}
