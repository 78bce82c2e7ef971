/*
 * Stand-in for the CyberGarage UPnP library (see ControlPoint): the devices that a control point
 * found; safe to read while its search adds to it.
 */
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {
	private static final long serialVersionUID = 1L;

	public Device getDevice(int n) {
		return get(n);
	}
}
