package com.telvinex.Util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundled pages, shared callback state and the bridge's answer format ["true"|"false", data].
 */
public class Constant {
    public static final String blankpage = "about:blank";
    public static final String loginpage = "file:///android_asset/mjcb/dlq/login/login.html";
    public static final String myinfopage = "file:///android_asset/mjcb/dlq/person/myinfo.html";
    /** A URL containing this needs a logged-in member. */
    public static final String mustloginstr = "mobile/mobileadmin";
    public static final boolean chromedebug = false;

    public static String PhotoPickcallback = "";
    public static int PhotoPickcallbackPosition = 0;

    /** DownloadManager only fetches http and https addresses. */
    public static boolean isCanDownload(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static String returnSuccess(Object obj) {
        List returnlist = new ArrayList();
        returnlist.add("true");
        returnlist.add(obj);
        return toJson(returnlist);
    }

    public static String returnError(String errorMessage) {
        List returnlist = new ArrayList();
        returnlist.add("false");
        returnlist.add(errorMessage);
        return toJson(returnlist);
    }
}
