// Replaces ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// request envelope for a SoapObject and reads the string result out of the response envelope.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** With dotNet the properties are written in the method's namespace, else unqualified. */
	public boolean dotNet;
	SoapObject bodyOut;
	Object response;

	/**
	 * The version is ignored and the envelope is always SOAP 1.1, unlike ksoap2, which picks the
	 * envelope namespace from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	/** The request envelope (used by the transport). */
	public String requestXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(SOAP_ENV).append("\"><v:Body><n0:").append(bodyOut.name).append(" xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (Map.Entry<String, Object> e : bodyOut.properties.entrySet()) {
			String tag = (dotNet ? "n0:" : "") + e.getKey();
			sb.append('<').append(tag).append('>').append(escape(String.valueOf(e.getValue())))
					.append("</").append(tag).append('>');
		}
		return sb.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads the response envelope (used by the transport): the text of the first child of the
	 * body's response element; a SOAP Fault throws. */
	public void parseResponse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
			Element wrapper = firstElement(body);
			if ("Fault".equals(wrapper.getLocalName()))
				throw new IOException("SOAP Fault: " + wrapper.getTextContent());
			Element result = firstElement(wrapper);
			// The result is kept as a String, where ksoap2 gives a SoapPrimitive whose toString is
			// the same text.
			response = (result != null ? result : wrapper).getTextContent();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Bad SOAP response", e);
		}
	}

	public Object getResponse() throws IOException {
		if (response == null)
			throw new IOException("No response");
		return response;
	}

	static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
