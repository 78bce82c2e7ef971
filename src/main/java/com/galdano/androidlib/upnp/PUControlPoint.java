/*
 * Collects UPnP controller devices found by the control point and lets a caller block until some
 * appear. Each search response rebuilds the set from the whole known device list and keeps the
 * devices whose type starts with the Controller URN. Once that set is non-empty, finished is set
 * and waiters wake. getControllerSet waits up to five seconds unless finished is already true,
 * then returns the latest set. That set is null if no response has come yet.
 */
package com.galdano.androidlib.upnp;

import java.util.HashSet;
import java.util.Set;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class PUControlPoint extends ControlPoint implements SearchResponseListener {
	/**
	 * Replaced whole on each response, never changed in place.
	 */
	private Set<Device> controllerSet = null;

	private Object waitObject;
	/**
	 * Written by the response thread outside the lock, so volatile makes the change visible to the
	 * thread in getControllerSet.
	 */
	private volatile boolean finished;

	public PUControlPoint() {
		finished = false;
		waitObject = new Object();
		this.addSearchResponseListener(this);
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		Set<Device> controllerSet = new HashSet<Device>();
		DeviceList deviceList = getDeviceList();

		System.out.println("pu size:" + deviceList.size());
		for (int i = 0; i < deviceList.size(); i++) {
			Device dev = deviceList.getDevice(i);
			String type = "urn:schemas-upnp-org:device:Controller";
			String deviceType = dev.getDeviceType();
			System.out.println(deviceType);
			if (deviceType != null && deviceType.startsWith(type)) {
				dev.getModelNumber();
				controllerSet.add(dev);
			}
		}
		// Published whole, and the waiter woken only then, so that it never reads a half-built set.
		this.controllerSet = controllerSet;
		// An empty result leaves finished false, so a caller keeps waiting for a later response or
		// the timeout.
		if (!controllerSet.isEmpty()) {
			finished = true;
			synchronized (waitObject) {
				waitObject.notifyAll();
			}
		}
	}

	public Set<Device> getControllerSet() {

		synchronized (waitObject) {
			try {
				if (!finished) {
					System.out.println("wait for upnp search finish.");
					// Waits at most 5000 ms. After a timeout the set may still be empty or null,
					// and callers must handle both. Once finished is true it never resets, so
					// later calls return at once.
					waitObject.wait(5 * 1000);
					System.out.println("wakeup.");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return controllerSet;
	}

	/**
	 * Sends a new search; answers arrive through deviceSearchResponseReceived and refresh the set.
	 */
	public void autoSearch(String target) {
		this.search(target);
	}
}
