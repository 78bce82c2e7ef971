package com.galdano.androidlib.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP GET requests to the controller. The controller serves https with its own self-signed
 * certificate, reached by its address, so https connections accept any certificate and host name.
 */
public class HttpConnect {

	/**
	 * The value is in milliseconds: ten seconds each for connecting and for reading. A controller
	 * that stops answering makes doGet give "" instead of hanging.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * @return the response body, or "" on any failure
	 */
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Plain http connections skip this and are used as opened.
			if (conn instanceof HttpsURLConnection) {
				acceptControllerCertificate((HttpsURLConnection) conn);
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status but 200, even another 2xx, counts as failure and gives "" without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream. The buffer is never empty, so read never
			// returns 0 before then.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// This runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The same request as doGet: either takes http and https addresses.
	 */
	public static String doHttpsGet(String url) {
		return doGet(url);
	}

	private static void acceptControllerCertificate(HttpsURLConnection conn) throws Exception {
		TrustManager[] trustAll = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, trustAll, null);
		conn.setSSLSocketFactory(sc.getSocketFactory());
		conn.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
