package com.phonegap.api;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * Plugin interface must be implemented by any plugin classes. 实现插件接口必须执行任何插件类。
 * 
 * The execute method is called by the PhonegapActivity instance. 执行的方法被调用的PhonegapActivity实例。
 * 
 */
public interface IPlugin {
	
	/**
	 * Executes the request and returns PluginResult. 执行请求,并返回PluginResult。
	 * 
	 * @param action		The action to execute. 要执行动作。
	 * @param args			JSONArry of arguments for the plugin. PluginJSONArry参数。
	 * @param callbackId	The callback id used when calling back into JavaScript. 返回的回调id用jscript。
	 * @return 				A PluginResult object with a status and message. 包含状态和消息PluginResult实例对象。
	 */
	PluginResult execute(String action, JSONArray args, String callbackId);
	
	/**
	 * Identifies if action to be executed returns a value and should be run synchronously.
	 * 识别如果动作执行返回一个值,应该是同步运行。
	 * 
	 * @param action	The action to execute 要执行动作
	 * @return			T=returns value 返回值
	 */
	public boolean isSynch(String action);

	/**
	 * Sets the context of the Command. This can then be used to do things like get file paths associated with the Activity.
	 * 		设置的上下文命令。这样就可以得到文件路径关联的Activity。
	 *  
	 * @param ctx The context of the main Activity. 上下文的主要Activity。
	 */
	public void setContext(PhonegapActivity ctx);
	
	/**
	 * Sets the main View of the application, this is the WebView within which a PhoneGap app runs.
	 * 设置应用程序的主视图,这里是WebView,在一个PhoneGap应用程序运行的。
	 *  
	 * @param webView The PhoneGap WebView WebView控件。
	 */
	public void setView(WebView webView);
	
	/*
	 * Called by the PhonegapActivity when the program goes into onPause().
	 * 程序进入onPause()时的PhonegapActivity调用。
	 * Most plugins can probably ignore this, however if you have a plugin that spawns threads you probably want to stop them here. 这个绝大多数插件可能会忽略,但是如果你有一个显示线程可能想要停止它们。
	 */
	public void onPause(boolean multitasking);
	
	/*
	 * Called by the PhonegapActivity when the program goes into onResume().
	 * 程序进入onResume()时的PhonegapActivity调用。
	 * Many plugins can probably ignore this, however plugins that require the webview will want to listen for the javascript to
	 * tell us that the webview is ready. Once this happens you will want to fire off anything that was waiting there.
	 * 很多插件可能会忽略,然而之前需要插件会想听javascript告诉我们,webview已经准备好。一旦有自己想要开除
	 */
	public void onResume(boolean multitasking);
	
	/*
	 * Called by the PhonegapActivity when the program is going to be destroyed, so you should detroy any threads here.
	 * 程序要破坏时的PhonegapActivity,被称为这样,所以你应该detroy这里的任何线程。
	 */
	public void onDestroy();
	
	/*
	 * This function is called when a Plugin is started for result. This probably means that there is an Plugin
	 * earlier in the list of plugins that has called startActivityForResult and has not yet responded with the
	 * onActivityResult. A plugin using this must *always* call super.onActivityResult(requestCode, resultCode, intent);
	 * so that by default it is called up at the end of the stack.
	 * 这个函数被称为当插件启动时。这可能意味着有一个Plugin在前面的插件列表有被调用 
	 * startActivityForResult,尚未对onActivityResult响应。插件仍然使用
	 *  * *总是调用super.onActivityResult (requestCode, resultCode,意向);
	 *  所以默认被调用的堆栈的末端。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent);

	/*
	 * This function is called when a Plugin launches a new Intent and onNewIntent is called on PhonegapActivity. This probably means that there is an Plugin
	 * earlier in the list of plugins that has called startActivForResult and has not yet responded with the
	 * onActivityResult. A plugin using this must *always* call super.onNewIntent(intent);
	 * so that by default it is called up at the end of the stack.
	 * 这个函数是调用时的一个插件发射新的意图和onNewIntent PhonegapActivity调用。意味着有一个插件列表之前 插件调用startActivForResult还没有反应onActivityResult。 使用插件 仍必须总是调用超级。onNewIntent(意向);所以默认情况下,它被调用时的堆栈的末端。
	 */
	public void onNewIntent(Intent intent);

}
