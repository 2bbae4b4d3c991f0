package com.telvinex.shopfor19n;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's file input to the activity, which implements OpenFileChooserCallBack.
 */
public class XyjWebChromeClient extends WebChromeClient {
    private final Context context;

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    public XyjWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (!(context instanceof OpenFileChooserCallBack)) {
            // Returning false leaves the chooser request unhandled when the context isn't a
            // callback.
            return false;
        }
        ((OpenFileChooserCallBack) context).openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A picked Uri becomes a one-element array; null tells the WebView the choice was
                // cancelled.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        }, TextUtils.join(",", fileChooserParams.getAcceptTypes()));
        return true;
    }
}
