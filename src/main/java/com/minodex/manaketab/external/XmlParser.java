/*
 * Parses a manifest stream into a DOM with external entities and external DTD loading switched
 * off, then walks it twice. Each item element with a non-empty identifierref appends that ref to
 * Common.arrayListItems in document order and records its parameters attribute, if present, under
 * the ref. Each resource element with an href maps its identifier to that href in
 * Common.resourceHrefs. This method only adds to these shared static collections and never clears
 * them, so parsing twice adds the entries twice.
 */
package com.minodex.manaketab.external;

import com.minodex.monaketab.util.Common;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a SCORM imsmanifest.xml: the identifierrefs of its items in order (Common.arrayListItems)
 * with their parameters (Common.parameter), and the href of each resource (Common.resourceHrefs).
 */
public class XmlParser {

	public XmlParser() {
	}

	public void parse(InputStream is) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		disableFeature(dbFactory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(dbFactory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		dbFactory.setExpandEntityReferences(false);
		Document doc = dbFactory.newDocumentBuilder().parse(is);

		NodeList items = doc.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			String ref = item.getAttribute("identifierref");
			// getAttribute gives an empty string for an absent attribute, so items without
			// identifierref are skipped, and so are their parameters.
			if (ref.length() > 0) {
				Common.arrayListItems.add(ref);
				if (item.hasAttribute("parameters")) {
					Common.parameter.put(ref, item.getAttribute("parameters"));
				}
			}
		}
		NodeList resources = doc.getElementsByTagName("resource");
		for (int i = 0; i < resources.getLength(); i++) {
			Element resource = (Element) resources.item(i);
			if (resource.hasAttribute("href")) {
				Common.resourceHrefs.put(resource.getAttribute("identifier"), resource.getAttribute("href"));
			}
		}
	}

	/**
	 * setFeature throws for a feature this parser does not know; the exception is swallowed so
	 * parsing goes on with whichever protections the parser does support.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
