/*
 * Hosts a WebView built in code inside a RelativeLayout. It reads orientation from an int extra
 * and the page size and URL from a JSON string in the data extra. A non-zero webWidth and
 * webHeight give a centered web area; otherwise it fills the screen. A close button is placed at
 * the top right corner of that area. The page loads without cache, with its own URL as Referer,
 * and links with a non-HTTP scheme are handed to another app through ACTION_VIEW.
 */
package org.egret.java.MahjongAndroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.java.MahjongAndroid.util.ResourceUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private WebView webView;

    /**
     * Loading about:blank replaces the current page before the activity closes. Errors are logged,
     * and finishing still happens.
     */
    public void finish() {
        try {
            if (this.webView != null) {
                this.webView.loadUrl("about:blank");
            }
        } catch (Exception e) {
            Log.e("WebViewActivity", "", e);
        }
        super.finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent. That matches neither constant, so the
        // orientation is left as declared.
        int orientation = intent.getIntExtra("orientation", -1);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Both stay 0 if the JSON cannot be parsed or lacks the keys. That selects the full-screen
        // layout and the full-screen button position.
        int webWidth = 0;
        int webHeight = 0;
        this.webView = new WebView(this);
        layout.addView(this.webView);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson = new JSONObject(intent.getStringExtra("data"));
            webHeight = dataJson.optInt("webHeight");
            webWidth = dataJson.optInt("webWidth");
            // Example: a 1920x1080 screen and a 1280x720 web area give x = (1920-1280)/2 = 320 and
            // y = 180. Integer division happens before the float conversion, so an odd difference
            // drops the half pixel.
            if (webHeight == 0 || webWidth == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                this.webView.setLayoutParams(layoutParams);
            } else {
                this.webView.setX((width - webWidth) / 2);
                this.webView.setY((height - webHeight) / 2);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(webWidth, webHeight);
                this.webView.setLayoutParams(layoutParams2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageButton imageBtn = new ImageButton(this);
        imageBtn.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(this, "drawable", "cbtn")));
        layout.addView(imageBtn);
        // Measured with unspecified specs to get the button's natural width before any layout
        // pass, since the position below depends on it.
        imageBtn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int buttonWidth = imageBtn.getMeasuredWidth();
        // Centered case: with the example above and a 96 px button, x = 320 + 1280 - 96 = 1504 and
        // y = 180. Otherwise the button sits at the screen's right edge with y left at 0.
        if (webHeight != 0) {
            imageBtn.setX(this.webView.getX() + webWidth - buttonWidth);
            imageBtn.setY((height - webHeight) / 2);
        } else {
            imageBtn.setX(width - buttonWidth);
        }
        imageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        WebSettings webSettings = this.webView.getSettings();
        // Cache is bypassed, JavaScript, zoom, DOM storage and databases are on, and every form of
        // file access is off.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // CookieManager is a process-wide singleton, so cookies are accepted for every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);
        try {
            Map<String, String> extraHeaders = new HashMap<>();
            String webUrl = dataJson.getString("webUrl");
            // The page is requested with its own URL as the Referer header.
            extraHeaders.put("Referer", webUrl);
            this.webView.loadUrl(webUrl, extraHeaders);
            this.webView.setWebViewClient(new WebViewClient() {
                // Empty URLs return false, letting the WebView handle them. http and https go to
                // the default handling, which returns false and loads them in the WebView. Any
                // other scheme, such as tel: or mailto:, is opened by another app and not loaded
                // here. If no app handles it, the activity closes.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            WebViewActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            WebViewActivity.this.finish();
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
