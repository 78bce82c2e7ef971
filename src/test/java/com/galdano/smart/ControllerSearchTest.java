/*
 * Runs controller and camera searches against a ControllerStandIn that answers SSDP on a local
 * port with four controller announcements and one camera announcement. The class setup sets the
 * SSDP address property before the standIn starts and before any activity is launched, and the
 * class teardown stops it after both tests, so the two tests share one responder. The controller
 * test parses the JSON from searchController and picks entries by controllerId. The camera test
 * waits on a one-slot queue that the Upnp callback fills.
 */
package com.galdano.smart;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.callback.ICallback;
import com.galdano.androidlib.upnp.Upnp;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.ControlPoint;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import standin.ControllerStandIn;

// by name, so that the camera search is the first search of this JVM and has to wait for the answers
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ControllerSearchTest {
	/**
	 * The camera announcement body; the camera test expects the callback's ipcameraList to equal a
	 * one-element array holding exactly this object.
	 */
	static final String CAMERA = "{\"name\":\"door\",\"localIp\":\"127.0.0.1\",\"localPort\":\"8554\"}";
	static ControllerStandIn standIn = new ControllerStandIn();

	@BeforeClass
	public static void startStandIn() throws Exception {
		System.setProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, "127.0.0.1:19001");
		// C1 has no model number and C2 has one set to an address; the search test expects C1's
		// controllerRemoteIp to be built from its id and C2's to be the model number itself.
		standIn.announce(ControllerStandIn.CONTROLLER_TYPE, new ControllerStandIn.Controller("C1", 18081, "pw").modelNumber(null));
		standIn.announce(ControllerStandIn.CONTROLLER_TYPE, new ControllerStandIn.Controller("C2", 18082, "pw").modelNumber("127.0.0.1"));
		standIn.announce(ControllerStandIn.CONTROLLER_TYPE, "no json");
		// A controller body with an id and an ip but no port; the search still lists it, with
		// controllerPort read as 0.
		standIn.announce(ControllerStandIn.CONTROLLER_TYPE, "{\"id\":\"C3\",\"ip\":\"127.0.0.1\"}");
		standIn.announce(ControllerStandIn.CAMERA_TYPE, CAMERA);
		standIn.startSsdp("127.0.0.1:19001");
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	/**
	 * A linear scan by controllerId; on a miss it fails with the whole array in the message, so
	 * the test output shows what was found.
	 */
	static JSONObject controller(JSONArray found, String id) {
		for (int i = 0; i < found.size(); i++) {
			if (id.equals(found.getJSONObject(i).getString("controllerId"))) {
				return found.getJSONObject(i);
			}
		}
		throw new AssertionError(id + " not found in " + found);
	}

	@Test
	public void searchControllerFindsTheStandInsControllers() {
		JSONObject rst = JSONObject.parseObject(MainActivityTest.launch().jsi.searchController());
		assertEquals(0, rst.getIntValue("result"));
		JSONArray found = rst.getJSONArray("controller");
		// the model number that is no JSON is skipped
		assertEquals(3, found.size());
		JSONObject c1 = controller(found, "C1");
		assertEquals("127.0.0.1", c1.getString("controllerIp"));
		assertEquals(18081, c1.getIntValue("controllerPort"));
		assertEquals("C1.dyn.remote.example", c1.getString("controllerRemoteIp"));
		assertEquals("127.0.0.1", controller(found, "C2").getString("controllerRemoteIp"));
		assertEquals(0, controller(found, "C3").getIntValue("controllerPort"));
	}

	@Test
	public void cameraSearchHandsTheCamerasToTheCallback() throws Exception {
		// Capacity one: a second callback would make add throw inside the callback, and if no
		// callback comes within ten seconds poll returns null, so the next line fails on rst.
		final BlockingQueue<JSONObject> results = new ArrayBlockingQueue<JSONObject>(1);
		Upnp upnp = new Upnp();
		upnp.setUpnpCallback(new ICallback() {
			public void callback(JSONObject data) {
				results.add(data);
			}

			public void timeout() {
			}
		});
		upnp.aysnSearchIpCamera();
		JSONObject rst = results.poll(10, TimeUnit.SECONDS);
		assertEquals(0, rst.getIntValue("result"));
		assertEquals(JSONArray.parseArray("[" + CAMERA + "]"), rst.getJSONArray("ipcameraList"));
	}
}
