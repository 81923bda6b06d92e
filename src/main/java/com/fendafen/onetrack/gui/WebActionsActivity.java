/*
 * Fills the screen with a WebView and loads the address passed in the url extra.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra, the function button of a server message.
 */
public class WebActionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// The extra is used exactly as given, and the page loads inside this screen's own WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
