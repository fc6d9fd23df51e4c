// Replaces ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope over
// HttpURLConnection and hands the response to the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	final String url;
	final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Any failure (no connection, an HTTP error such as a SOAP Fault's 500) throws IOException. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.requestXml().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			// A 500 throws IOException here, unlike ksoap2, which parses the error body as a SOAP
			// fault.
			InputStream in = c.getInputStream();
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
