// Replaces ksoap2's org.ksoap2.SoapEnvelope: the SOAP version constant LektzService passes.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
