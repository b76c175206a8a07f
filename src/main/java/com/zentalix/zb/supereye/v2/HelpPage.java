/*
 * Shows a help page packaged with the app in a transparent `WebView`, with JavaScript, zoom and
 * multiple windows enabled; the title bar buttons do nothing.
 */
package com.zentalix.zb.supereye.v2;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

public class HelpPage extends SuperTopTitleActivity {
    private static final String EMPTY_CONTENT="        ";
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
        setTopShowText("帮助信息");
        inits();
        loadurl(webView, "file:///android_asset/supereye_v2_help.html");
    }
    public void inits(){
        // The view must be found here before `loadurl` runs in `onCreate`.
        webView=(WebView)findViewById(R.id.webview);
        // Fully transparent, so the activity background shows through behind the
        // page.
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.getSettings().setJavaScriptEnabled(true);//打开js支持
        webView.getSettings().setSupportZoom(true);  //显示放大缩小
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
    }
    public void loadurl(final WebView view, final String url) {
        view.loadUrl(url);
    }
    @Override
    public void centerClikListener() {

    }

    @Override
    public void rightClikListener() {

    }
}
