/*
 * Shows a small overlay alarm dialog with the message text and two buttons. One sends connect,
 * login and unalarm requests on a worker thread, then shows a result toast and closes the window;
 * the other closes it at once. The controller id travels in the message ahead of the first ';'.
 * Unlike the camera alarm window, it has a wrap-content window and no WebView.
 */
package com.galdano.smart.msg.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdano.smart.R;

public class ReceiverService {
	/**
	 * Set by alertmsg and read by both button handlers, so one instance serves one window at a
	 * time.
	 */
	LinearLayout layout;
	WindowManager wm;

	public void alertmsg(final Context context, final int securityid,String msgstr) {
		// msgstr must contain ';' with text after it, as "controllerId;text", or msgs[1] throws;
		// the text may hold ';' too.
		String[] msgs = msgstr.split(";", 2);
		final String controllerId = msgs[0];
		String dialogmsg = msgs[1];
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
		// WRAP_CONTENT sizes the window to the dialog layout instead of covering the screen.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable, so the window takes no key input, while touches outside it pass to the
		// windows behind.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		LayoutInflater localinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取浮动窗口视图所在布局
		layout = (LinearLayout) localinflater.inflate(R.layout.dialog, null);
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
				// The network requests run off the UI thread; their result is shown back on it.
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
								// The window is removed whether or not the unalarm succeeded, unless
								// the other button or an earlier tap has closed it already.
								if(layout.getParent() != null){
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
				// Closes the window at once on the UI thread, with no server request.
				wm.removeView(layout);
			}
		});		
		// Shown only after the text and both listeners are set; this window type needs the
		// system-alert-window permission.
		wm.addView(layout, params);
	}

	/**
	 * Returns true only when connect yields a non-empty user id, login succeeds and the unalarm
	 * request succeeds. Once one step fails, the later requests are not sent. The caller runs it
	 * on a worker thread.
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
}
