/*
 * Builds request URLs for a remote security server and sends GET requests to them, reading the
 * JSON replies. groupConnectUrl must run first on the same instance, because it fills the ip,
 * port, password and scheme fields that the other URL builders read; until then those builders
 * return "". Each request method returns a default (empty string, false or empty JSON object) when
 * its URL or the reply is empty or anything throws. It reports success only when the reply's
 * "result" is 0.
 */
package com.galdano.smart.msg.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.database.PU;
import com.galdano.androidlib.util.HttpConnect;

public class RequestServer {
	private String connecturl = "/socket.io";
	private String loginurl = "/ssl/login";
	private String unalarmurl = "/ssl/security/";
	/**
	 * These stay at their empty defaults unless groupConnectUrl finds a stored record whose id is
	 * non-null.
	 */
	String ip = "";
	int port = 0;
	String password = "";
	boolean withssl = false;
	String httptitle = "";

	public String groupConnectUrl(Context context) {
		PU pu = new PU();
		pu = pu.queryPU(context);
		if (pu != null) {
			if (pu.getPuId() != null) {
				ip = pu.getRemoteIp();
				port = pu.getRemotePort();
				password = pu.getPassword();
				// A stored flag of 0 selects https; any other value selects http.
				if (pu.getWithssl() == 0) {
					withssl = true;
				} else {
					withssl = false;
				}

			}
		}
		String httpaddress = "";
		// All of ip, port and password must be set, otherwise the method returns "" and leaves
		// httptitle unchanged.
		if (!"".equals(ip)&&port!=0 && !"".equals(password)) {
			if (withssl) {
				httptitle = "https://";
				// In https mode the port is offset, e.g. 8000 becomes 8443, and the field keeps
				// the offset value for the later builders.
				port = port + 443;
			} else {
				httptitle = "http://";
			}
			httpaddress = httptitle + ip + ":" + port + connecturl
					+ "?action=connect";
		}
		return httpaddress;
	}

	public String groupLoginUrl(String userid) {
		String httpaddress = "";
		if (!"".equals(ip)&&port!=0 && !"".equals(password)) {
			httpaddress = httptitle + ip + ":" + port + loginurl + "?userid="
					+ userid + "&password=" + password;
		}
		return httpaddress;
	}

	public String groupDisalarmUrl(String userid, String controllerId,
			int securityid) {
		String httpaddress = "";

		if (!"".equals(ip)&&port!=0 && !"".equals(password)) {
			httpaddress = httptitle + ip + ":" + port + unalarmurl + "?controllerId="+controllerId+"&userid="+userid+"&password="+password+"&action=unalarm&securityid="+securityid;
		}
		return httpaddress;
	}
	
	public String groupGetCameraListUrl(String userid, String controllerId,
			int securityid) {
		String httpaddress = "";

		if (!"".equals(ip)&&port!=0 && !"".equals(password)) {
			// Same path and parameters as the disarm URL; only the action value differs.
			httpaddress = httptitle + ip + ":" + port + unalarmurl + "?controllerId="+controllerId+"&userid="+userid+"&password="+password+"&action=queryipcamera&securityid="+securityid;
		}
		return httpaddress;
	}

	/**
	 * A non-numeric "result" makes parseInt throw; the exception is caught, and the method returns
	 * "".
	 */
	public String connectServer(String httpaddress) {
		String userid = "";
		if (!"".equals(httpaddress)) {
			try {
			// Plain GET, where the other request methods use the HTTPS variant.
			String resultString = HttpConnect.doGet(httpaddress);
			if (!"".equals(resultString)) {
				JSONObject resultjson = JSONObject.parseObject(resultString);
				if (resultjson.containsKey("result")) {
					int result = Integer.parseInt(resultjson
							.getString("result"));
					if (result == 0) {
						userid = resultjson.getString("userid");
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return userid;
	}
	public boolean loginServerSuccess(String httpaddress) {
		boolean success = false;
		if (!"".equals(httpaddress)) {
			try {
			String resultString = HttpConnect.doHttpsGet(httpaddress);
			if (!"".equals(resultString)) {
				JSONObject resultjson = JSONObject.parseObject(resultString);
				if (resultjson.containsKey("result")) {
					int result = Integer.parseInt(resultjson
							.getString("result"));
					if(result==0){
						success = true;
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;

	}
	/**
	 * On result 0, copies "ipcameraList" into "cameralist" and "securitytype" as a string. A key
	 * missing from the reply is left out of the returned object.
	 */
	public JSONObject getIpcameraList(String httpaddress) {
		JSONObject json=new JSONObject();
		if (!"".equals(httpaddress)) {
			try {
				
			String resultString = HttpConnect.doHttpsGet(httpaddress);
			System.out.println("notice resultString="+resultString);
			if (!"".equals(resultString)) {
				JSONObject resultjson = JSONObject.parseObject(resultString);
				if (resultjson.containsKey("result")) {
					int result = resultjson
							.getIntValue("result");
					if(result==0){
						//result=0的情况下，需要解析ipcameraList，以及securitytype
						if(resultjson.containsKey("ipcameraList")){
							JSONArray cameraarray = resultjson.getJSONArray("ipcameraList");
							//cameraarray 为摄像头列表，每一个元素为一个摄像头名称
							json.put("cameralist", cameraarray);
						}
						if(resultjson.containsKey("securitytype")){
							json.put("securitytype", resultjson.getString("securitytype"));
						}
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * True only if the reply's "result" is 0, as in loginServerSuccess.
	 */
	public boolean unalarmSuccess(String httpaddress) {
		boolean success = false;
		if (!"".equals(httpaddress)) {
			try {
			String resultString = HttpConnect.doHttpsGet(httpaddress);
			if (!"".equals(resultString)) {
				JSONObject resultjson = JSONObject.parseObject(resultString);
				if (resultjson.containsKey("result")) {
					int result = Integer.parseInt(resultjson
							.getString("result"));
					if(result==0){
						success = true;
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;

	}

}
