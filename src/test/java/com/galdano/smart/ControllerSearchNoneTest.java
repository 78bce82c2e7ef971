/*
 * Launches the app with the control point's SSDP address set to a local port that nothing serves,
 * and checks that searchController then answers result 10008 and nothing else.
 */
package com.galdano.smart;

import static org.junit.Assert.assertEquals;

import org.cybergarage.upnp.ControlPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerSearchNoneTest {

	@Test
	public void searchControllerWithNoControllerGives10008() {
		// nothing answers on this address
		System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, "127.0.0.1:19002");
		assertEquals("{\"result\":10008}", MainActivityTest.launch().jsi.searchController());
	}
}
