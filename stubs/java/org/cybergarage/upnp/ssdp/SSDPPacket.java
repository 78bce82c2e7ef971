/*
 * Stand-in for the CyberGarage UPnP library (see ControlPoint): one SSDP message received over UDP.
 */
package org.cybergarage.upnp.ssdp;

import java.nio.charset.StandardCharsets;

public class SSDPPacket {
	private final String text;

	public SSDPPacket(byte[] data, int length) {
		text = new String(data, 0, length, StandardCharsets.UTF_8);
	}

	public boolean isSearchResponse() {
		return text.startsWith("HTTP/1.1 200");
	}

	/** The value of the first header line with this name (case-insensitive), or null. */
	public String getHeaderValue(String name) {
		for (String line : text.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	public String getLocation() {
		return getHeaderValue("LOCATION");
	}
}
