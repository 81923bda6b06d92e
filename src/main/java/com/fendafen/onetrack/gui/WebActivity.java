/*
 * Fills the screen with a WebView that loads one of two bundled asset pages, chosen by a boolean
 * extra.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the info page ("info" extra true) or the FAQ page ("info" false) from the assets.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// Without the extra the default of false applies, so the FAQ page is shown.
		boolean info = getIntent().getBooleanExtra("info", false);
		webView.loadUrl(info ? "file:///android_asset/info.html" : "file:///android_asset/faq.html");
	}
}
