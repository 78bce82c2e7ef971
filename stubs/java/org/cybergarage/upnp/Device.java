/*
 * Stand-in for the CyberGarage UPnP library (see ControlPoint): a device read from its description.
 */
package org.cybergarage.upnp;

public class Device {
	private final String deviceType;
	private final String modelNumber;

	public Device(String deviceType, String modelNumber) {
		this.deviceType = deviceType;
		this.modelNumber = modelNumber;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getModelNumber() {
		return modelNumber;
	}
}
