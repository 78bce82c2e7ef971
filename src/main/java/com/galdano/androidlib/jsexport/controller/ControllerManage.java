/*
 * Runs the UPnP controller search and returns its result as JSON text, holding a result code and,
 * when controllers are found, their list.
 */
package com.galdano.androidlib.jsexport.controller;

import com.alibaba.fastjson.JSONObject;
import com.galdano.androidlib.upnp.Upnp;

/**
 * @Description：控制器自动搜索管理
 */
public class ControllerManage {


    /**
     * 自动搜索控制器 （封装）
     *
     * @return 搜索到的控制器列表
     */
    public String searchController() {
        Upnp upnp = new Upnp();
        JSONObject rst = upnp.searchControllerSet();
        return rst != null ? rst.toString() : null;
    }


}
