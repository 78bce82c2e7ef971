/*
 * Stand-in for the CyberGarage UPnP library (see ControlPoint): told of each reply to a search,
 * once its device is in the control point's device list.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
