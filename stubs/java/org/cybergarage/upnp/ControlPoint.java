/*
 * Stand-in for the CyberGarage UPnP library (org.cybergarage.upnp), which no registry here serves;
 * only the members that the app calls. A UPnP control point that searches over SSDP: start opens a
 * UDP socket, listens for replies on a daemon thread and sends an M-SEARCH for the target; search
 * sends another. Each reply's LOCATION is fetched over HTTP, and the description's deviceType and
 * modelNumber become a Device of the device list before the search response listeners are called.
 *
 * The SSDP address is the system property upnp.ssdp.address (HOST:PORT), read when a search is
 * sent; without it, the standard multicast group 239.255.255.250:1900.
 */
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ControlPoint {
	public static final String SSDP_ADDRESS_PROPERTY = "upnp.ssdp.address";
	public static final String SSDP_ADDRESS = "239.255.255.250:1900";
	/** How long to wait for further replies of a burst once one has come. */
	private static final int BURST_MILLIS = 300;

	private final DeviceList deviceList = new DeviceList();
	private final Set<String> locations = new HashSet<String>();
	private final List<SearchResponseListener> listeners = new CopyOnWriteArrayList<SearchResponseListener>();
	private DatagramSocket socket;

	public void addSearchResponseListener(SearchResponseListener listener) {
		listeners.add(listener);
	}

	public DeviceList getDeviceList() {
		return deviceList;
	}

	public void start(String target) {
		try {
			socket = new DatagramSocket();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Thread listener = new Thread(new Runnable() {
			public void run() {
				listen();
			}
		}, "SSDP search responses");
		listener.setDaemon(true);
		listener.start();
		search(target);
	}

	public void search(String target) {
		String address = System.getProperty(SSDP_ADDRESS_PROPERTY, SSDP_ADDRESS);
		int colon = address.lastIndexOf(':');
		String message = "M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
				+ target + "\r\n\r\n";
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.substring(0, colon)),
					Integer.parseInt(address.substring(colon + 1))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void listen() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			// Devices answer a search in a burst, a reply each: the whole burst goes into the list
			// before the listeners hear of it, so that each of them sees every device of it.
			List<SSDPPacket> replies = new ArrayList<SSDPPacket>();
			try {
				socket.setSoTimeout(0);
				while (true) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					SSDPPacket reply = new SSDPPacket(packet.getData(), packet.getLength());
					// Only replies with a new, readable LOCATION reach the listeners, unlike
					// CyberGarage, which calls them for every search response, known devices
					// included.
					if (reply.isSearchResponse() && addDevice(reply.getLocation())) {
						replies.add(reply);
					}
					socket.setSoTimeout(BURST_MILLIS);
				}
			} catch (SocketTimeoutException e) {
				// the burst is over
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			for (SSDPPacket reply : replies) {
				for (SearchResponseListener listener : listeners) {
					listener.deviceSearchResponseReceived(reply);
				}
			}
		}
	}

	/** Reads the description at location into the device list; false when known or unreadable. */
	private boolean addDevice(String location) {
		if (location == null || locations.contains(location)) {
			return false;
		}
		try {
			Document description = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(location);
			deviceList.add(new Device(text(description, "deviceType"), text(description, "modelNumber")));
			locations.add(location);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String text(Document description, String tag) {
		NodeList nodes = description.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}
}
