/*
 * Loads the URL passed in the starting intent's "url" extra into a WebView with JavaScript, zoom,
 * light touch and multiple windows enabled. Settings and the client are applied by inits before
 * the first load. Links stay inside the WebView because shouldOverrideUrlLoading returns false.
 */
package com.zentalix.zb.supereye.v2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

/**
 * 显示网页
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShowWeb extends SuperTopTitleActivity{
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolTipText("正在加载，请稍后！");
		setContentView(R.layout.activity_showweb);
		webView=(WebView)findViewById(R.id.showWeb);
		initTop("返回", "充值", "");
		// Assumes the starting intent carries extras; the page address is read under the key
		// "url".
		String url=getIntent().getExtras().getString("url");
		inits();
		// On API 19 and above the page loads directly; below that through loadurl.
		if(getAndroidSDKVersion() >= Build.VERSION_CODES.KITKAT){
			webView.loadUrl(url);
		}else{
			loadurl(webView, url);
		}
	}
	
	/**
	 * Parses the string SDK field. If it cannot be parsed the method returns 0, which sends
	 * onCreate down the loadurl branch.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	
	public void inits(){
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}
		});
	}
	
	@SuppressLint("NewApi") 
	public void loadurl(final WebView view,final String url){
		// Both branches in onCreate end in the same loadUrl call on the WebView.
		view.loadUrl(url);
	}

	@Override
	public void centerClikListener() {
		
	}

	@Override
	public void rightClikListener() {
		
	}
	
}
