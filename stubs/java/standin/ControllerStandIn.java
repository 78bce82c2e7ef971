/*
 * Stand-in for the home controller (a device on the LAN and its server), which can't be had here; a
 * plain program for runs and tests on this machine, usable in-process too. It is not the controller:
 * - it answers SSDP M-SEARCH on the SSDP address (HOST:PORT, the setting that the app's control point
 *   reads as the system property upnp.ssdp.address) with a reply for each device that it announces;
 *   the reply's LOCATION serves the device's description (deviceType and modelNumber) over HTTP;
 * - each Controller serves the HTTP API that the app's RequestServer calls, with the password,
 *   controller id, alarms and cameras that it was given, on its port over http and on port + 443
 *   over https, with the self-signed certificate in stubs/controller.p12.
 *
 * Run from the project root:
 *   ControllerStandIn ssdp=HOST:PORT controller=ID:PORT:PASSWORD[:EXPADDR] ...
 *                     [alarm=SECURITYID:fire|water|invade ...] [camera=JSON ...]
 * Each controller is announced with the model number {"id","ip","port"[,"expaddr"]}, each camera
 * with its JSON; every controller holds every alarm and camera.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.cybergarage.upnp.ControlPoint;

/**
 * Answers SSDP searches for the devices it announces, each with a description served over HTTP,
 * and serves each Controller's HTTP API; unlike a device under the UPnP Device Architecture, it
 * sends no NOTIFY advertisements of its own, so it can be found only through an M-SEARCH.
 */
public class ControllerStandIn {
	public static final String CONTROLLER_TYPE = "urn:schemas-upnp-org:device:Controller:1";
	public static final String CAMERA_TYPE = "urn:schemas-upnp-org:device:IPCamera:1";
	public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	/** deviceType and modelNumber of each announced device. */
	private final List<String[]> devices = new CopyOnWriteArrayList<String[]>();
	private DatagramSocket ssdp;
	private HttpServer descriptions;

	public void announce(String deviceType, String modelNumber) {
		devices.add(new String[] { deviceType, modelNumber });
	}

	/** Answers M-SEARCH on address (HOST:PORT) until stop. */
	public void startSsdp(String address) throws IOException {
		int colon = address.lastIndexOf(':');
		ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address.substring(0, colon)),
				Integer.parseInt(address.substring(colon + 1))));
		descriptions = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		descriptions.createContext("/device/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/device/".length());
				int n = Integer.parseInt(name.replace(".xml", ""));
				if (n >= devices.size()) {
					reply(exchange, 404, "");
					return;
				}
				reply(exchange, 200, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
						+ "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>"
						+ xml(devices.get(n)[0]) + "</deviceType><friendlyName>stand-in " + n + "</friendlyName>"
						+ "<modelNumber>" + xml(devices.get(n)[1]) + "</modelNumber><UDN>uuid:stand-in-" + n
						+ "</UDN></device></root>");
			}
		});
		descriptions.start();
		Thread responder = new Thread(new Runnable() {
			public void run() {
				answerSearches();
			}
		}, "SSDP stand-in");
		responder.setDaemon(true);
		responder.start();
	}

	private void answerSearches() {
		byte[] buf = new byte[4096];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				ssdp.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (!text.startsWith("M-SEARCH")) {
					continue;
				}
				String st = "";
				for (String line : text.split("\r\n")) {
					if (line.toUpperCase().startsWith("ST:")) {
						st = line.substring(3).trim();
					}
				}
				// Under the UPnP Device Architecture, a device should wait a random delay of up to
				// the search's MX seconds before it answers; this one answers at once, so all the
				// replies to one search arrive together.
				for (int n = 0; n < devices.size(); n++) {
					if (!st.equals("ssdp:all") && !st.equals("upnp:rootdevice") && !st.equals(devices.get(n)[0])) {
						continue;
					}
					// For ssdp:all, the UPnP Device Architecture has each reply's ST and USN name
					// the device's own type or uuid; this one echoes the search's ST, so a reply
					// here can carry ST: ssdp:all.
					byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + HOST
							+ ":" + descriptions.getAddress().getPort() + "/device/" + n + ".xml\r\nSERVER: stand-in UPnP/1.0\r\n"
							+ "ST: " + st + "\r\nUSN: uuid:stand-in-" + n + "::" + st + "\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8);
					ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!ssdp.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		if (ssdp != null) {
			ssdp.close();
			descriptions.stop(0);
		}
	}

	/** One controller's server: http on port, https on port + 443. */
	public static class Controller implements HttpHandler {
		public final String id;
		public final int port;
		public final String password;
		/** security id -> alarm type (fire, water, invade) */
		public final Map<Integer, String> alarms = new ConcurrentHashMap<Integer, String>();
		public final JSONArray cameras = new JSONArray();
		private final AtomicInteger lastUserid = new AtomicInteger();
		private final Set<String> connected = ConcurrentHashMap.newKeySet();
		private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
		private HttpServer http;
		private HttpsServer https;

		public Controller(String id, int port, String password) {
			this.id = id;
			this.port = port;
			this.password = password;
		}

		/** The model number that announces this controller. */
		public String modelNumber(String expaddr) {
			JSONObject json = new JSONObject(true);
			json.put("id", id);
			json.put("ip", HOST);
			json.put("port", port);
			if (expaddr != null) {
				json.put("expaddr", expaddr);
			}
			return json.toString();
		}

		public void start() throws Exception {
			http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
			http.createContext("/", this);
			http.start();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream("stubs/controller.p12");
			keys.load(in, "standin".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(HOST, port + 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.start();
		}

		public void stop() {
			http.stop(0);
			https.stop(0);
		}

		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> q = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String path = exchange.getRequestURI().getPath();
			JSONObject result = new JSONObject(true);
			result.put("result", 1);
			if (path.equals("/socket.io") && "connect".equals(q.get("action"))) {
				String userid = "u" + lastUserid.incrementAndGet();
				connected.add(userid);
				result.put("result", 0);
				result.put("userid", userid);
			} else if (path.equals("/ssl/login")) {
				if (connected.contains(q.get("userid")) && password.equals(q.get("password"))) {
					loggedIn.add(q.get("userid"));
					result.put("result", 0);
				}
			} else if (path.equals("/ssl/security/")) {
				Integer securityid = null;
				try {
					securityid = Integer.valueOf(q.get("securityid"));
				} catch (NumberFormatException e) {
				}
				String type = securityid == null ? null : alarms.get(securityid);
				if (id.equals(q.get("controllerId")) && loggedIn.contains(q.get("userid"))
						&& password.equals(q.get("password")) && type != null) {
					if ("unalarm".equals(q.get("action"))) {
						alarms.remove(securityid);
						result.put("result", 0);
					} else if ("queryipcamera".equals(q.get("action"))) {
						result.put("result", 0);
						result.put("ipcameraList", cameras);
						result.put("securitytype", type);
					}
				}
			} else {
				reply(exchange, 404, "");
				return;
			}
			System.out.println("stand-in " + id + ": " + exchange.getRequestURI() + " -> " + result);
			reply(exchange, 200, result.toString());
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		String address = System.getProperty(ControlPoint.SSDP_ADDRESS_PROPERTY, ControlPoint.SSDP_ADDRESS);
		List<String[]> controllers = new ArrayList<String[]>();
		List<String> alarms = new ArrayList<String>();
		List<String> cameras = new ArrayList<String>();
		for (String arg : args) {
			String value = arg.substring(arg.indexOf('=') + 1);
			if (arg.startsWith("ssdp=")) {
				address = value;
			} else if (arg.startsWith("controller=")) {
				controllers.add(value.split(":"));
			} else if (arg.startsWith("alarm=")) {
				alarms.add(value);
			} else if (arg.startsWith("camera=")) {
				cameras.add(value);
			} else {
				throw new IllegalArgumentException("unknown argument " + arg);
			}
		}
		ControllerStandIn standIn = new ControllerStandIn();
		for (String[] c : controllers) {
			Controller controller = new Controller(c[0], Integer.parseInt(c[1]), c[2]);
			for (String alarm : alarms) {
				String[] a = alarm.split(":");
				controller.alarms.put(Integer.valueOf(a[0]), a[1]);
			}
			for (String camera : cameras) {
				controller.cameras.add(JSONObject.parseObject(camera));
			}
			controller.start();
			standIn.announce(CONTROLLER_TYPE, controller.modelNumber(c.length > 3 ? c[3] : null));
			System.out.println("controller " + c[0] + " on http://" + HOST + ":" + c[1] + " and https://" + HOST
					+ ":" + (Integer.parseInt(c[1]) + 443) + ", alarms " + controller.alarms);
		}
		for (String camera : cameras) {
			standIn.announce(CAMERA_TYPE, camera);
		}
		standIn.startSsdp(address);
		System.out.println("answering SSDP searches on " + address + " for " + standIn.devices.size() + " devices");
	}
}
