package com.phonegap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.phonegap.api.PhonegapActivity;

/**
 * Base activity of the app: a FrameLayout root as content view, holding the WebView that shows the
 * page. Subclasses may lay their own views over or under the page in root.
 */
public class DroidGap extends PhonegapActivity {
	protected FrameLayout root;
	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first, as Activity requires, before any view is made.
		super.onCreate(savedInstanceState);
		// Subclasses add their views to root. Child order decides drawing, with later children on
		// top.
		root = new FrameLayout(this);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// Transparent until the page paints, so that views laid under it show through.
		appView.setBackgroundColor(Color.TRANSPARENT);
		root.addView(appView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// The root, not the WebView, is the content view, so other views can share the screen with
		// the page.
		setContentView(root);
	}

	/**
	 * This only works after onCreate, because appView is null before it.
	 */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
