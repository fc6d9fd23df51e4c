/*
 * Parses the XML container file with DOM, switching off external entities and external DTD loading
 * where the parser allows, and returns the full-path attribute of the last rootfile element. The
 * result lives in a field, so a later call on the same instance that fails or finds no rootfile
 * returns the earlier path, or an empty string if none was ever read.
 */
package com.minodex.manaketab.extractor;

import android.util.Log;

import com.minodex.monaketab.util.AELUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the given container file and returns the full-path of its last rootfile entry.
 * */
public class ContainerFinder
{
    String filePath = "";

    public String getFileName(String fileName)
    {
        try
        {
            AELUtil.log("File Name : "+fileName);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(fileName));

            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("rootfile");
            // Each rootfile overwrites filePath, so with two entries the second one's path is
            // returned.
            for (int i = 0; i < nList.getLength(); i++)
            {
                Element nNode = (Element) nList.item(i);
                filePath = nNode.getAttribute("full-path");
            }
        }
        catch (Exception e)
        {
            // A parse or I/O error is only logged, and whatever filePath already holds is
            // returned.
            e.printStackTrace();
            Log.i("CF", "XXX::" + filePath);
        }
        return filePath;
    }

    /**
     * If the parser does not support a feature, that feature keeps its default and parsing still
     * goes ahead.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }
}
