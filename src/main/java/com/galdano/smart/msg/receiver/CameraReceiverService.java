/*
 * Shows a full-screen overlay window for a security alarm. alertmsg splits the message into a
 * controller id and the text, inflates a pad or phone layout, and then takes one of two paths:
 * with cameras it loads a local page into a WebView, and without them it sizes the WebView and
 * paints an alarm picture on it. The camera list is kept in a field so that the page-finished
 * callback of the inner WebViewClient can hand it to the page's JavaScript. The dismiss button
 * sends connect, login and unalarm requests on a worker thread and then closes the window, while
 * the other button closes it at once. Whether the device counts as a pad is decided by its screen
 * diagonal.
 */
package com.galdano.smart.msg.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdano.smart.R;

public class CameraReceiverService {
	/**
	 * Set by each alertmsg call and read later by both button handlers, so one instance serves one
	 * window at a time.
	 */
	LinearLayout layout;
	WindowManager wm;
	/**
	 * Read by MyWebViewClient.onPageFinished after alertmsg has set it; a page is loaded only when
	 * this list is non-empty.
	 */
	JSONArray ipcameraList;
	/**
	 * Picks the background picture when there are no cameras: "fire", "water" or "invade", and any
	 * other value leaves the WebView transparent.
	 */
	String securityType;
	
	// 安全警报对话框建立，获取摄像头信息，并根据所需要的调用获取视频的接口
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void alertmsg(final Context context, final int securityid,final String sType,
			String msgtitle, String msgstr, final JSONArray cameraList) {
		// msgstr must hold at least one ';' with text after it, as "controllerId;text", or msgs[1]
		// throws; only the part before the first ';' is the controller id, the rest is the text.
		String[] msgs = msgstr.split(";", 2);
		final String controllerId = msgs[0];
		String dialogmsg = msgs[1];
		//当前的摄像头的列表，以 json 格式的方式，存储在需要在界面加载是调用的函数后返回
		ipcameraList = cameraList;
		securityType = sType;
		// Taken from the application context; this same instance adds the window and later removes
		// it.
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Not focusable, so the overlay gets no key input; touches on its own views still reach
		// the buttons.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		LayoutInflater localinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取浮动窗口视图所在布局
		if(isPad(context)){
			layout = (LinearLayout) localinflater.inflate(
					R.layout.camera_dialog_pad, null);
		}else{
			layout = (LinearLayout) localinflater.inflate(
					R.layout.camera_dialog_mobile, null);
		}
		// Both layouts must hold views with these ids, and the root is cast to LinearLayout, so
		// the WebView's layout params below are LinearLayout params.
		final WebView wv = (WebView) layout.findViewById(R.id.wv);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(context.getString(R.string.security_alarm));
		TextView tipcontent = (TextView) layout.findViewById(R.id.tipcontent);
		Button unalarm = (Button) layout.findViewById(R.id.unalarm);
		unalarm.setText(context.getString(R.string.dismiss_alarm));
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setText(context.getString(R.string.knowing));
		tipcontent.setText(dialogmsg);
		unalarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network calls run off the UI thread; their result is shown back on it.
				new Thread(new Runnable() {
					public void run() {
						final boolean result = doUnalarm(context,securityid,controllerId);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast t;
								if (result) {
									t = Toast.makeText(context, context.getString(R.string.dismiss_alarm_success), Toast.LENGTH_SHORT);
								} else {
									t = Toast.makeText(context, context.getString(R.string.dismiss_alarm_fail), Toast.LENGTH_SHORT);
								}
								t.show();
								// Destroying the WebView stops video playback before the window is
								// removed; the view must not be used afterwards. A window that the
								// other button or an earlier tap has closed already is left as it is.
								if(layout.getParent() != null){
									if(wv != null){
										wv.destroy();  //销毁 webview，停止视频
									}
									wm.removeView(layout);
								}
							}
						});
					}
				}).start();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the UI thread and closes the window at once, with no server request.
				if(wv != null){
					wv.destroy();  //销毁 webview，停止视频
				}
				wm.removeView(layout);
			}
		});
		// webview 设置。
		// 1 编码
		// 2 启用 javascript
		// 3 设置 web 调用返回对象
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// 必须保证数据返回。
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new MyWebViewClient());
		// 如果没有摄像头填写相应的图片
		if (ipcameraList != null && ipcameraList.size() > 0) {
			String cameraulr;
			if(isPad(context)){
				cameraulr = "file:///android_asset/pad/ipcamera.html";
			}else{
				cameraulr = "file:///android_asset/mobile/ipcamera.html";
			}
			wv.loadUrl(cameraulr);
		} else {
            // Pixel sizes: 640x480 on a pad and 460x345 on a phone, both in a 4:3 ratio.
            int w_screen = 640;
            int h_screen = 480;
            
        	if(!isPad(context)){
            	w_screen = 460;
            	h_screen = 345;
            }
        	LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) wv.getLayoutParams(); //取控件当前的布局参数 
        	linearParams.height = h_screen;// 控件的高强制设成 h_screen 
        	linearParams.width = w_screen;// 控件的宽强制设成 w_screen 
        	wv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件 
        	// Made transparent first, so nothing shows unless one of the three known types sets
        	// its drawable below.
        	wv.setBackgroundColor(Color.TRANSPARENT);
            // The constant comes first in each comparison, so a null type falls through and no
            // picture is set.
            if("fire".equals(securityType)){
            	if(isPad(context)){
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fire_pad));
            	}else{
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fire_mobile));
            	}
            }else if("water".equals(securityType)){
            	if(isPad(context)){
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.water_pad));
            	}else{
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.water_mobile));
            	}
            }else if("invade".equals(securityType)){
            	if(isPad(context)){
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invade_pad));
            	}else{
            		wv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invade_mobile));
            	}
            }
		}
		// The window appears only after all views, listeners and WebView settings are in place; an
		// overlay of this type needs the system-alert-window permission to be added.
		wm.addView(layout, params);
	}
	
    /**
     * Converts pixel counts to inches per axis using the dpi values, then takes the diagonal.
     * Example: 1280x800 at 160 dpi gives 8 by 5 inches, about 9.43 diagonal, so a pad; 720x1280 at
     * 320 dpi gives 2.25 by 4, about 4.59, so a phone.
     */
    private boolean isPad(Context context){
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay(); // 默认屏幕
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm); // 取得分辨率序类
    	double diagonalInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
    	+ Math.pow(dm.heightPixels / dm.ydpi, 2)); // 计算出屏幕对角线英寸数
    	
    	// 对角线不小于 7 英寸视为平板
    	if (diagonalInches >= 7) {
    	return true;
    	}
    	else {
    	return false;
    	}
    }	

	private String getCameraList() {
		JSONArray ipcameralist = new JSONArray();
		JSONObject ipcamerajson = new JSONObject();
		ipcamerajson.put("name", "95摄像头");
		ipcamerajson.put("iconid", 3000);
		ipcamerajson.put("localIp", "192.168.0.95");
		ipcamerajson.put("localPort", "81");
		ipcamerajson.put("remoteIp", "192.168.0.95");
		ipcamerajson.put("remotePort", "81");
		ipcamerajson.put("username", "admin");
		ipcamerajson.put("password", "admin");
		ipcameralist.add(ipcamerajson);
		JSONObject ipcamerajson1 = new JSONObject();
		ipcamerajson1.put("name", "111摄像头");
		ipcamerajson1.put("iconid", 3000);
		ipcamerajson1.put("localIp", "192.168.0.111");
		ipcamerajson1.put("localPort", "81");
		ipcamerajson1.put("remoteIp", "192.168.0.111");
		ipcamerajson1.put("remotePort", "81");
		ipcamerajson1.put("username", "admin");
		ipcamerajson1.put("password", "admin");
		ipcameralist.add(ipcamerajson1);
		return ipcameralist.toString();
	}

	/**
	 * Sends three requests in order, each using the result of the one before: connect yields a
	 * user id, login must succeed with that id, and then the unalarm URL carries the user,
	 * controller and security ids. It returns true only when all three succeed; an empty user id
	 * or a failed login skips the remaining requests and gives false. The callers here run it on a
	 * worker thread.
	 */
	private boolean doUnalarm(Context context,int securityid,String controllerId) {
		boolean result = false;
		//请求报警接口
		RequestServer requestServer = new RequestServer();
		//connect
		String url = requestServer.groupConnectUrl(context);
		String userid = requestServer.connectServer(url);
		if(!"".equals(userid)){
			//login
			url = requestServer.groupLoginUrl(userid);
			boolean loginsuccess = requestServer.loginServerSuccess(url);
			if(loginsuccess){
				System.out.println("-------------login success------------");
				//unalarm
				url = requestServer.groupDisalarmUrl(userid,controllerId,securityid);
				boolean unalarmsuccess = requestServer.unalarmSuccess(url);
				if(unalarmsuccess){
					System.out.println("-------------unalarm success------------");
					result = true;
				}
			}
		}
		return result;
	}
	/*
	 * 添加页面监听
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String callbackMethod = "sendSecurityIPCameraList";
			// 转义后放入 javascript 单引号字符串
			String listStr = ipcameraList.toString().replace("\\", "\\\\").replace("'", "\\'");
			// Yields javascript:sendSecurityIPCameraList('<list>'), which calls the page's
			// function of that name with the list as a JSON string.
			String sw = String.format("javascript:%s('%s')", callbackMethod, listStr);
			System.out.println("calljs="+sw);
			view.loadUrl(sw);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
