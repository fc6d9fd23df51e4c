package com.minodex.manaketab.extractor;

import android.util.Log;

import com.minodex.monaketab.util.AELUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(fileName));

            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("rootfile");
            for (int i = 0; i < nList.getLength(); i++)
            {
                Element nNode = (Element) nList.item(i);
                filePath = nNode.getAttribute("full-path");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("CF", "XXX::" + filePath);
        }
        return filePath;
    }
}
