// Replaces ksoap2's org.ksoap2.serialization.SoapObject: a SOAP call (method name in a namespace)
// with its named properties in the order they were added.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	final String namespace, name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// A repeated name replaces the earlier value, unlike ksoap2, which keeps both.
		properties.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (Map.Entry<String, Object> e : properties.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append("; ");
		return sb.append('}').toString();
	}
}
