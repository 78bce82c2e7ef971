/*
 * Hosts a PhoneGap web view and loads the pad or phone page, chosen by the physical screen
 * diagonal, with a matching fixed orientation. Splash views are laid over the page and removed
 * when the bridge reports stage 100. The JSInterfaceExport bridge is exposed to scripts as
 * "controller". The activity, its web view and a URL-loading handler are registered with
 * GaldanoSDKRuntime, which the bridge and the back-key override then use. The back key is
 * forwarded to a script function instead of closing the activity.
 */
package com.galdano.smart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.phonegap.DroidGap;
import com.galdano.androidlib.android.GaldanoSDKRuntime;

import java.util.TimerTask;

public class MainActivity extends DroidGap {
	/**
	 * Its progress output is wired to startupProgressHandler in onCreate.
	 */
	public JSInterfaceExport jsi = new JSInterfaceExport();
	private boolean ispad;
	public TextView startupMessage;
	public ImageView backgroundpic;
	private GifView gf1;
	/**
	 * Set in addImageView so the handler can reach the activity's root layout.
	 */
	public MainActivity me;
	private int testIndex = 0;
	private TimerTask testTask = new TimerTask() {
		public void run() {
			
		}
	};
	/**
	 * Loads msg.obj as a URL into the runtime's web view; senders must put a String in obj, or the
	 * cast fails.
	 */
	private static Handler jsCallbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			GaldanoSDKRuntime.getInstance().getWebkit().loadUrl((String) msg.obj);
		}
	};
	
	/**
	 * 页面初始化处理
	 */
	private Handler startupProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//处理退出状态
			if (msg.what == 102)
			{
				exitApp();
			}
			// backgroundpic is null once stage 100 has run, so later progress updates are ignored
			// and the views are never removed twice.
			if (backgroundpic == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				startupMessage.setText(R.string.SearchController);
				break;
			case 2:
				startupMessage.setText(R.string.ConnectController);
				break;
			case 100:
				// The GIF view exists only in pad mode, so it is removed only then.
				me.root.removeView(backgroundpic);
				me.root.removeView(startupMessage);
				backgroundpic = null;
				startupMessage = null;
				if(ispad) {
					me.root.removeView(gf1);
					gf1 = null;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // ispad must be known before addImageView, which uses it to pick drawables and child
        // indices.
        ispad = isPad();
        addImageView();
        if (ispad)
        {
        	super.loadUrl("file:///android_asset/pad/index.html");
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
        }
        else
        {	
        	super.loadUrl("file:///android_asset/mobile/index.html");
	        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
        }
        
		// Connects the bridge to this activity's progress handler, then exposes the bridge to page
		// scripts as "controller".
		jsi.setStartupProgressHandler(this.startupProgressHandler);
        appView.addJavascriptInterface(jsi, "controller");
        // The runtime shares this context, web view and handler with the bridge and with
        // onKeyDown.
        GaldanoSDKRuntime.getInstance().setContext(this);
        GaldanoSDKRuntime.getInstance().setWebkit(appView);
        GaldanoSDKRuntime.getInstance().setMessageHandler(jsCallbackHandler);
    }
	
	private boolean isPad()
	{
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
	     
		display.getMetrics(dm);
		// Pixels divided by dots per inch gives inches. For example, 1280x800 at 160 dpi gives 8
		// by 5, a diagonal of about 9.43, so it counts as a pad.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		return (screenInches >= 7.0);
	}
	
	private void exitApp()
	{
	    // Confirming kills the whole process; cancelling only closes the dialog.
	    new AlertDialog.Builder(this).setTitle("退出")
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setMessage("你确定退出吗?")
	            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	android.os.Process.killProcess(android.os.Process.myPid());   //获取PID   
	                }
	            })
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            }).show();
	}
	
	public void addImageView() {
        me = this;
        
        // Add image
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Stacking order in root: background at index 0, the pad GIF at 1, and the text at 2 on a
        // pad or 1 on a phone, so the text draws on top.
        backgroundpic = new ImageView(this);
        if (ispad)
        {
        	backgroundpic.setBackgroundResource(R.drawable.startbg5_pad);
        }
        else
        {
        	backgroundpic.setBackgroundResource(R.drawable.startbg5_mobile);
        }
        backgroundpic.setLayoutParams(params);
        root.addView(backgroundpic, 0);
        if(ispad) {
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        	// Centres an item 280 pixels wide: on an 800-pixel-wide display, the left margin is
        	// 260.
        	lp.leftMargin = uflogoLeftMargin() ;
        	lp.topMargin = uflogoTopMargin() ;
        	
            gf1 = new GifView(this);
            gf1.setGifImage(R.drawable.startbg_pad);
            gf1.setGifImageType(GifView.GifImageType.COVER);
            gf1.setLayoutParams(lp);
            root.addView(gf1, 1);
        }
        
        // Add the message TextView 
        startupMessage = new TextView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = getMessageTop();
        startupMessage.setLayoutParams(lp);
        startupMessage.setText(R.string.StartUp);
        if (ispad) {
        	root.addView(startupMessage, 2);
        } else {
        	root.addView(startupMessage, 1);
        }
    }

	// LOGO的left坐标
	public int uflogoLeftMargin() {
		Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
		// Integer division; an odd remainder is dropped.
		return (width-280)/2;
	}
	
	// LOGO的top坐标
	public int uflogoTopMargin() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Top edge at 65% of the height; for example, 1280 gives 832.
		return new Float(height*0.65).intValue();
	}

	//声明"正在启动"文字显示位置
	public int getMessageTop() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Used as a bottom margin despite its name: on a 800-pixel-tall display, the text sits 120
		// pixels above the bottom edge.
		return new Float(height*0.15).intValue();
	}
	
	/**
	 * @Description : 屏蔽物理返回按键。 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resultValue;
		// Only a Back key press is consumed and passed to the page's onKeyBack; other keys and
		// actions get the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				GaldanoSDKRuntime.getInstance().getWebkit().loadUrl("javascript:GaldaNoSDK.onKeyBack();");
				resultValue = true;
			} else {
				resultValue = super.onKeyDown(keyCode, event);
			}
		} else {
			resultValue = super.onKeyDown(keyCode, event);
		}
		return resultValue;
	}
	
}
