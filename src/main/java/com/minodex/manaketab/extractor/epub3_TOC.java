package com.minodex.manaketab.extractor;

import android.util.Log;

import com.minodex.manaketab.bean.TocBean;

import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Builds a flat, ordered list of table-of-contents entries from an EPUB 3 nav document, with each
 * entry tagged by its nesting depth.
 */
public class epub3_TOC {

    private DocumentBuilderFactory documentBuilderFactory;
    private DocumentBuilder documentBuilder;
    private Document document;
    private Vector<TocBean> tocList;
    private String fileName, href, navDir;

    /**
     *
     * @param navFilePath path of the nav file to parse
     * @param navPath path whose directory part is prefixed to relative links
     * @return the complete toc from nav file
     */
    public Vector<TocBean> getContent(String navFilePath, String navPath) {
        fileName = navFilePath;
        navDir = navPath;
        // Keeps everything up to and including the last slash, so "OEBPS/nav.xhtml" gives
        // "OEBPS/". With no slash, lastIndexOf is -1 and this yields "".
        navDir = navPath.substring(0,navPath.lastIndexOf("/")+1);
        tocList = new Vector<TocBean>();
        try {
            // The path is built by string concatenation, so a missing nav path ends in the literal
            // text "null" and is skipped, returning an empty list.
            if (!fileName.endsWith("null")) {// Null check
                File f = new File(fileName);//create file from path
                if (!f.exists()) {//check existence
                    System.out.println("NOtExists");
                    return tocList;
                }
                documentBuilderFactory = DocumentBuilderFactory.newInstance();//instantiate builder factory
                documentBuilder = documentBuilderFactory.newDocumentBuilder();//instantiate Document Builder instance from factory
                // external entities resolve to nothing so the book cannot pull in other files
                documentBuilder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Entity lookups resolve to empty input, so a DOCTYPE that names an
                        // external DTD is not fetched from disk or network.
                        return new InputSource(new StringReader(""));
                    }
                });

                document = documentBuilder.parse(f);//parse the File using Document builder

                document.getDocumentElement().normalize();//collapse all text nodes into a single node.

                NodeList nodeList = document.getElementsByTagName("nav");//getting all elements with tagname nav
                int level = 0;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node nNode = nodeList.item(i);//returns the nth (0<n<length) node in the collection.
                    Element eElement = (Element) nNode;
                    // A nav counts as the table of contents if either its id or its epub:type is
                    // "toc", ignoring case. Other navs, such as page lists and landmarks, are
                    // ignored.
                    if (eElement.getAttribute("id").equalsIgnoreCase("toc")||eElement.getAttribute("epub:type").equalsIgnoreCase("toc")) {
                        // This is reference equality on a name that came from the DOM, and nNode
                        // is always a nav element here, so this branch does not add entries in
                        // practice.
                        if(nNode.getNodeName() == "a"){
                            //parse the contents
                            tocList = parseNode(nNode,tocList,level);
                        }
                        if(nNode.hasChildNodes()){
                            //parse the children
                            tocList =recursive(nNode, tocList,"ol",level);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tocList;
    }

    /**
     * Parses the Child Node, and appends to the tocList
     * @param nNode link node to parse
     * @param tocList list the entry is appended to
     * @param level nesting level of the entry
     * @return the new tocList with appended elements.
     */
    public Vector<TocBean> parseNode(Node nNode, Vector<TocBean> tocList,int level){

        Element eElement = (Element) nNode;
        TocBean toc = new TocBean();
        // Newlines are turned into spaces so that titles split across source lines read as one
        // line.
        String key = eElement.getTextContent().replaceAll("\n", " ");
        toc.setKey(key);
        Log.i("AA", "Key: " + key);
        href = eElement.getAttribute("href");//getting attribute of the element

        // A leading "../" is dropped and the href is then joined to the folder above the nav
        // file's folder. Every other href gets the nav directory prefixed.
        String folder = new File(fileName).getParent();
        if(href.startsWith("../")){
            href = href.substring(href.indexOf("../")+3);
            folder = new File(folder).getParent();
        }else{
            href = navDir + href;
        }

        // The value joins that folder and the href with a backslash.
        toc.setValue(folder + "\\" + href);
        Log.i("AA", "Content: " + href);

        toc.setLevel(level);
        tocList.addElement(toc);//appending to the list
        return tocList;
    }



    /**
     *  @param node parent node
     * @param tocList Collection of TocBeans.
     * @return tocList children
     * */
    public Vector<TocBean> recursive(Node node,Vector<TocBean> tocList,String type,int level){
        String checkNodeType = type;

        if(node.hasChildNodes()){
            NodeList childNodes = node.getChildNodes();//get children
            for(int j=0;j<childNodes.getLength();j++){ //parse the children one by one;
                if(childNodes.item(j).getNodeName().equals("a")){ //action for links
                    tocList = parseNode(childNodes.item(j), tocList,level);
                }
                else if(childNodes.item(j).hasChildNodes()){//call recursive for children if they have children of their own.

                    // The type string moves from ol to li to a as the walk goes deeper, and then
                    // stays at "a". It is only passed down and never affects what is collected.
                    if(checkNodeType.equalsIgnoreCase("ol")){
                        checkNodeType="li";
                    }else if(checkNodeType.equalsIgnoreCase("li")){
                        checkNodeType="a";
                    }
                    // Each step into an element that has children raises the level by one. As a
                    // result, the levels count DOM depth, including li wrappers, not only outline
                    // depth.
                    tocList= recursive(childNodes.item(j),tocList,checkNodeType,level+1);
                }
            }
        }
        return tocList;
    }

    public void dispose() {
        tocList = null;
        documentBuilderFactory = null;
        documentBuilder = null;
        document = null;
    }

}
