/*
 * Searches the local network over UPnP for controllers and IP cameras through one PUControlPoint
 * shared by every instance. Both searches first call getControllerSet, which waits for search
 * answers. Each then reads JSON that devices place in their model number field. Results come back
 * as JSON objects with result 0 and a list, or result 10008 when the list is empty.
 * aysnSearchIpCamera runs the camera search on another thread through the stored callback.
 */
package com.galdano.androidlib.upnp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.callback.CallbackThreadRunner;
import com.galdano.androidlib.callback.ICallback;

import java.util.Iterator;
import java.util.Set;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

/**
 * @Description：UPNP 搜索控制器与摄像头
 */
public class Upnp {

    /**
     * Static, so every Upnp instance, including the one built in aysnSearchIpCamera, shares the
     * same device list.
     */
    private static PUControlPoint cp;

    private ICallback upnpCallback;

    /*
     * 类加载时先启动的 资源搜索线程
     */
    static {
        // Runs once, when the class loads: the control point starts with the search target
        // upnp:rootdevice, before any search method can run.
        cp = new PUControlPoint();
        cp.start("upnp:rootdevice");
    }

    /** 查找所有控制器
     * @return 控制器列表及结果码
     */
    public JSONObject searchControllerSet() {
        // Blocks for up to five seconds on the first call while answers arrive.
        Set<Device> controllerSet = cp.getControllerSet();
        JSONArray controllerListArray = new JSONArray();
        JSONObject rst;
        if (controllerSet != null && controllerSet.size() > 0) {
            Iterator<Device> iter = controllerSet.iterator();
            while (iter.hasNext()) {
                Device device = iter.next();
                String info = device.getModelNumber();
                if (info != null) {
                    org.json.JSONObject json;
                    try {
                        json = new org.json.JSONObject(info);
                        String controllerId = json.optString("id", null);
                        String ip = json.optString("ip", null);
                        // optInt gives 0 when port is missing or not a number.
                        int port = json.optInt("port");
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("controllerId", controllerId);
                        deviceJson.put("controllerIp", ip);
                        deviceJson.put("controllerPort", port);
                        // The default remote address is the controller id plus a fixed host
                        // suffix; an expaddr field, when present, replaces it.
                        String remoteIp = controllerId + ".dyn.remote.example";
                        if (json.has("expaddr")) {
                            remoteIp = json.optString("expaddr", null);
                        }

                        deviceJson.put("controllerRemoteIp", remoteIp);
                        controllerListArray.add(deviceJson);
                    } catch (Exception e) {
                    }
                }

            }
            // If every controller's text failed to parse, the result is 10008, the same as when no
            // controller was found.
            if (controllerListArray.size() > 0) {
                rst = new JSONObject();
                rst.put("result", 0);
                rst.put("controller", controllerListArray);
            } else {
                rst = new JSONObject();
                rst.put("result", 10008);
            }
        } else {
            rst = new JSONObject();
            rst.put("result", 10008);
        }
        return rst;
    }

    /** 查找所有网络摄像头
     * @return 摄像头列表（各设备 model number 中的 JSON）及结果码
     */
    public JSONObject searchIpCamera() {
        // Waits, as the controller search does, for the search's answers before reading the list.
        cp.getControllerSet();
        DeviceList deviceList = cp.getDeviceList();
        JSONArray ipcameraArray = new JSONArray();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.getDevice(i);
            String deviceType = device.getDeviceType();
            // Filters by the IPCamera URN prefix. Each camera's model number JSON goes into the
            // list as it stands, and null or unparsable ones are skipped.
            if (deviceType != null && deviceType.startsWith("urn:schemas-upnp-org:device:IPCamera")) {
                try {
                    JSONObject camera = JSONObject.parseObject(device.getModelNumber());
                    if (camera != null) {
                        ipcameraArray.add(camera);
                    }
                } catch (Exception e) {
                }
            }
        }
        JSONObject rst = new JSONObject();
        if (ipcameraArray.size() > 0) {
            rst.put("result", 0);
            rst.put("ipcameraList", ipcameraArray);
        } else {
            rst.put("result", 10008);
        }
        return rst;
    }

    /**
     * Does nothing without a callback. The method is named by a string, so renaming searchIpCamera
     * means changing this string too. The runner gets a new Upnp, which still uses the shared
     * control point.
     */
    public void aysnSearchIpCamera() {
        if (upnpCallback != null) {
            CallbackThreadRunner.start(new Upnp(), "searchIpCamera", upnpCallback);
        }
    }

    public ICallback getUpnpCallback() {
        return upnpCallback;
    }

    public void setUpnpCallback(ICallback upnpCallback) {
        this.upnpCallback = upnpCallback;
    }

    /**
     * Runs the controller search once and prints its JSON result.
     */
    public static void main(String[] arg) {
        Upnp u = new Upnp();
        JSONObject ja = u.searchControllerSet();
        System.out.println(ja.toString());
    }

}
