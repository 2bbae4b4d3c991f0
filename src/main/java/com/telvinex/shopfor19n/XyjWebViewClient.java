/*
 * Each client coordinates one WebView's page cycle. onPageStarted shows the dialog set by
 * setLoadDialog, onPageFinished posts its dismissal through the handler, and onReceivedError
 * stores the failure on the JS interface object. Both URL hooks pass URLs through
 * UrlFilterUtil.HandleUrl. Navigations go to handleGoWebview or back into this view, and
 * subresources rewritten to an asset path are read from the APK's assets.
 */
package com.telvinex.shopfor19n;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinex.Util.UrlFilterUtil;
import com.telvinex.javascriptinterface.AppInterace;

import java.util.Map;

/**
 * Shows the loading dialog while a page loads, routes links through the URL rules into the next
 * wait view, and serves URLs that a filepath rule maps to a bundled file from the assets.
 */
public class XyjWebViewClient extends WebViewClient {
    private static final String ASSETPREFIX = "file:///android_asset/";
    private final Handler handler;
    private Dialog loadDialog;
    private AppInterace jsInterace;

    public XyjWebViewClient(Handler handler) {
        this.handler = handler;
    }

    public void setLoadDialog(Dialog loadDialog) {
        this.loadDialog = loadDialog;
    }

    public void setJSInterace(AppInterace jsInterace) {
        this.jsInterace = jsInterace;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // If rewriting throws, the original URL is used so the link still goes somewhere.
        String newurl = url;
        try {
            newurl = UrlFilterUtil.HandleUrl(view.getContext(), url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // handleGoWebview gets the current page's URL and the target; when it returns false, the
        // target loads in this same view.
        if (!UrlFilterUtil.handleGoWebview(view.getUrl(), newurl)) {
            view.loadUrl(newurl);
        }
        // Always returns true, so the WebView never follows the link itself and every load goes
        // through the code above.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // HTML documents are never served from here; only other resources, such as scripts and
        // images, can be redirected to assets.
        if (url.contains(".html") || url.contains(".htm")) {
            return null;
        }
        try {
            String newurl = UrlFilterUtil.HandleUrl(view.getContext(), url);
            // Only a URL that the rules actually changed and that points into the assets is served
            // locally; anything else returns null and loads normally.
            if (!newurl.equals(url) && newurl.startsWith(ASSETPREFIX)) {
                String assetpath = newurl.substring(ASSETPREFIX.length()).split("[?#]")[0];
                Map mime = UrlFilterUtil.getMimeType(assetpath);
                return new WebResourceResponse(mime.get("mimeType").toString(), mime.get("encoding").toString(),
                        view.getContext().getAssets().open(assetpath));
            }
        } catch (Throwable e) {
            // A missing asset or mime entry lands here, and the null below lets the request go
            // through normally.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Dismissal is posted to the handler's thread rather than done inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (jsInterace != null) {
            // Stored only when an interface object has been set; otherwise the error is just
            // passed to the base class.
            jsInterace.setErrorCode(String.valueOf(errorCode));
            jsInterace.setDescription(description);
            jsInterace.setFailingUrl(failingUrl);
        }
    }
}
