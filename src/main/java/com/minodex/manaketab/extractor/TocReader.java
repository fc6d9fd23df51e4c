/*
 * Builds a table of contents from either an EPUB 3 navigation document or an NCX file, chosen by
 * the file extension. For .xhtml and .html files the list comes from epub3_TOC.getContent.
 * Otherwise the navMap is walked depth first, and every navPoint becomes a TocBean with its label,
 * its target path and its nesting depth, in document order. Any exception is printed and leaves
 * the entries added so far.
 */
package com.minodex.manaketab.extractor;

import android.util.Log;

import com.minodex.manaketab.bean.TocBean;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TocReader {

	/**
	 * Filled by parseNode during the NCX walk, or replaced by the list returned from epub3_TOC.
	 */
	Vector<TocBean> tocList = new Vector<TocBean>();
	String title;
	/**
	 * Set before parsing; parseNode uses its folder to build target paths.
	 */
	String fileName;
	Document doc;

	public TocReader(String fileName){
		Log.i("AA", "TOC FIle Name ; " + fileName);
		try{
			if(fileName.endsWith(".xhtml") || fileName.endsWith(".html")){
				File fXmlFile = new File(fileName);
			    this.fileName=fileName;
		        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
		        disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
		        disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        doc = dBuilder.parse(fXmlFile);
		        doc.getDocumentElement().normalize();

		        epub3_TOC e3 = new epub3_TOC();
		        Log.i("AA", fileName);
		        Log.i("AA", fileName);
		        tocList = e3.getContent(fileName, "");
			}
			else{
				File fXmlFile = new File(fileName);
			    this.fileName=fileName;
		        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
		        disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
		        disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        doc = dBuilder.parse(fXmlFile);
		         doc.getDocumentElement().normalize();
		        // With no navMap this is null, and the NullPointerException below ends the build
		        // with an empty list.
		        Node nNode = doc.getElementsByTagName("navMap").item(0);
		        int level=0;


		        if(nNode.getNodeType()==Node.ELEMENT_NODE){
		            Element element = (Element)nNode;
		            NodeList nl = nNode.getChildNodes();
		            // Direct navPoint children of navMap get level 0, and everything under them is
		            // searched from level 1.
		            for(int i1=0;i1<nl.getLength();i1++){
		                Node n = nl.item(i1);

		                if(n.getNodeName().equals("navPoint")){
		                    parseNode(n,level);
		                }

		                if(n.hasChildNodes()){
		                    recursive(n,1);
		                }
		            }
		        }
			}


		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("AA", fileName);
	}


	   /**
	    * Each child that is a navPoint is added at the given level, and every child with children
	    * is searched one level deeper. Example: navMap > A > B gives A at 0 and B at 1, since B is
	    * a direct child of A searched at level 1. A navPoint wrapped in some other element gets
	    * one extra level for that wrapper.
	    */
	   public void recursive(Node n,int level){
		   NodeList na = n.getChildNodes();
		   for(int j=0;j<na.getLength();j++){
			   if(na.item(j).getNodeName().equals("navPoint")){
				   parseNode(na.item(j),level);
				 }
            if(na.item(j).hasChildNodes()){
                recursive(na.item(j),level + 1);
            }
        }
	 }

	   public void parseNode(Node node,int level){

        // Uses the first text and content descendants, which are the navPoint's own when its
        // navLabel and content precede its nested navPoints. A missing text or content element
        // throws and stops the whole build.
        Element eElement = (Element) node;
        TocBean tn = new TocBean();
        tn.setKey(getTagValue("text",eElement));
        // The src is joined to the NCX folder with a backslash, e.g. "/b/OEBPS/toc.ncx" and
        // "ch1.xhtml#s1" give "/b/OEBPS\ch1.xhtml#s1".
        tn.setValue(new File(fileName).getParent()+"\\"+getAttributeValue("content",eElement));
        tn.setLevel(level);
        tocList.add(tn);

	}

	/**
	 * Returns the value of the first child of the first sTag descendant, which is the text for a
	 * label like <text>Intro</text>.
	 */
	public  String getTagValue(String sTag, Element eElement) {
        NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
    	return nValue.getNodeValue();
    }

    /**
     * Reads the src attribute of the first sTag descendant, whatever sTag is; throws if that
     * element or attribute is absent.
     */
    public String getAttributeValue(String sTag, Element eElement) {

         Node node = eElement.getElementsByTagName(sTag).item(0).getAttributes().getNamedItem("src");
         return node.getNodeValue();
     }

	public void dislpayOutput() {
		Enumeration<TocBean> e = tocList.elements();

		while (e.hasMoreElements()) {
			TocBean bean = e.nextElement();
		}
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public Vector getContent() {
		return tocList;
	}

	private void epub3TOCGenerator(){

    	try{
    		 File fXmlFile = new File(fileName);
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
	        disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
	        disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        doc = dBuilder.parse(fXmlFile);
	         doc.getDocumentElement().normalize();

	         NodeList navList = doc.getElementsByTagName ("nav");

	         for (int navIndex = 0; navIndex < navList.getLength(); navIndex++) {
	        	 Node navNode = navList.item(navIndex);
	        	 Element eElement = (Element) navNode;
	        	 if(eElement.getAttribute("id") .equalsIgnoreCase("toc") || eElement.getAttribute("epub:type")  .equalsIgnoreCase("toc")){
	        		 if (navNode.hasChildNodes()) {
	 	        		tocList = recursive(navNode, tocList, "ol");
	 	        	 }
	        	 }

	         }

    	}catch (Exception e) {
   		e.printStackTrace();
   	}
    }

	public Vector<TocBean> recursive(Node n,Vector<TocBean> v, String nodename){
    	if (n.hasChildNodes()) {
			NodeList na = n.getChildNodes();
			 for(int j=0;j<na.getLength();j++){
				 Log.i("AA", ">>>" + na.item(j).getNodeName());
				 if(na.item(j).getNodeName().equals("a")){
					 Log.i("AA", "Pasringgg...:" + na.item(j).getTextContent());
				 }
				 else if(na.item(j).hasChildNodes()){
					 if(nodename.equalsIgnoreCase("ol")){
						 nodename = "li";
					 }else if(nodename.equalsIgnoreCase("li")){
						 nodename = "a";
					 }
					 v = recursive(na.item(j), v, nodename);
				 }
			 }
		}
		return v;
    }

	/**
	 * Unsupported features are ignored so the builder can still be created.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
