/*
 * Forwards every scroll change to one optional listener after the WebView has handled it. Setting
 * a new listener replaces the old one, and null turns reporting off.
 */
package com.telvinex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll changes to an onXyjScrollChanged listener.
 */
public class XyjWebView extends WebView {
    private onXyjScrollChanged xyjScrollChanged;

    public interface onXyjScrollChanged {
        void XyjScrollChanged(int l, int t, int oldl, int oldt);
    }

    public XyjWebView(Context context) {
        super(context);
    }

    public XyjWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXyjScrollChanged(onXyjScrollChanged xyjScrollChanged) {
        this.xyjScrollChanged = xyjScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // sees the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (xyjScrollChanged != null) {
            xyjScrollChanged.XyjScrollChanged(l, t, oldl, oldt);
        }
    }
}
