package com.telvinex.Util;

import com.telvinex.custom.XyjWebView;

/**
 * A web view of the main screen with the fragment it belongs to and its page number.
 */
public class WaitviewObj {
    private XyjWebView webshow;
    private String name;
    private int tab;

    public WaitviewObj(XyjWebView webshow, String name, int tab) {
        this.webshow = webshow;
        this.name = name;
        this.tab = tab;
    }

    public XyjWebView getWebshow() {
        return webshow;
    }

    public int getTab() {
        return tab;
    }
}
