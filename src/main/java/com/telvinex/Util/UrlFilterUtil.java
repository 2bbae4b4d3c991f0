/*
 * Loads URL rewrite rules from an XML asset into static lists, then uses them to send WebView URLs
 * to bundled asset pages. It also moves navigation between the pooled wait WebViews and the main
 * tabs. getUrlFilter has to run before HandleUrl, because HandleUrl reads only the lists that
 * getUrlFilter fills. handleGoWebview and handleBackWebview use the WaitWebviewHelper stack to
 * choose which view shows a page and to switch the WelcomeViewPager tab, and they hide the nav bar
 * except on a few main-tab pages. getMimeType maps a URL to a MIME type and an encoding by its
 * extension.
 */
package com.telvinex.Util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.telvinex.custom.XyjWebView;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.Tab3Fragment;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class UrlFilterUtil {
    /**
     * Holds every parsed item, whatever its contenttype. Each getUrlFilter call appends without
     * clearing, so loading the same asset twice keeps both copies.
     */
    public static List<Map> UrlFilter = new ArrayList<Map>();
    /**
     * Items whose contenttype is html in any case. HandleUrl matches these by substring against
     * .html/.htm URLs when no user is logged in.
     */
    public static List<Map> htmlFilter = new ArrayList<Map>();
    /**
     * Items whose contenttype is filepath. HandleUrl matches these as prefixes after the default
     * base URL, for URLs that are not HTML pages.
     */
    public static List<Map> filepathFilter = new ArrayList<Map>();

    /**
     * Pull-parses the asset at xmlpath. The text of each item's child tags fromurl, tourl, desc,
     * contenttype and type is stored under that tag name in one map. At the closing item tag, a
     * non-empty map is added to UrlFilter and, depending on its contenttype, to htmlFilter or
     * filepathFilter.
     */
    public static void getUrlFilter(Context mContext, String xmlpath) throws Throwable {
        Map currentitem = null;
        XmlPullParser parser = Xml.newPullParser();
        InputStream inStream = mContext.getAssets().open(xmlpath);
        parser.setInput(inStream, "UTF-8");
        int eventtype = parser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {
            switch (eventtype) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("item")) {
                        // A new map is made only when none is open, so a nested item start keeps
                        // filling the current map.
                        if (currentitem == null) {
                            currentitem = new HashMap();
                        }
                    } else if (tagName.equals("fromurl")) {
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag, so the END_TAG case only ever handles item.
                        currentitem.put("fromurl", parser.nextText());
                    } else if (tagName.equals("tourl")) {
                        currentitem.put("tourl", parser.nextText());
                    } else if (tagName.equals("desc")) {
                        currentitem.put("desc", parser.nextText());
                    } else if (tagName.equals("contenttype")) {
                        currentitem.put("contenttype", parser.nextText());
                    } else if (tagName.equals("type")) {
                        currentitem.put("type", parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("item")) {
                        // An item with no recognized children is not stored; its map stays open
                        // and collects the next item's fields.
                        if (!currentitem.isEmpty()) {
                            if (currentitem.get("contenttype").toString().equalsIgnoreCase("html")) {
                                htmlFilter.add(currentitem);
                            } else if (currentitem.get("contenttype").toString().equalsIgnoreCase("filepath")) {
                                filepathFilter.add(currentitem);
                            }
                            UrlFilter.add(currentitem);
                            // Reset so that the next item gets a fresh map instead of overwriting
                            // this one, which the lists now hold by reference.
                            currentitem = null;
                        }
                    }
                    break;
            }
            eventtype = parser.next();
        }
        inStream.close();
    }


    /**
     * Returns the URL to load in place of oldurl. alipays links pass through unchanged, .html/.htm
     * URLs may go to the login page or a local asset page with the original URL in goby, and other
     * URLs that match a start-type filepath rule become asset file URLs. When nothing matches, the
     * input is returned as is.
     */
    public static String HandleUrl(Context mContext, String oldurl) throws Throwable {
        Log.d("HandleUrl", "oldurl=" + oldurl);
        if (oldurl.contains("alipays://")) {
            return oldurl;
        }
        String oldurlleft = oldurl;
        String oldurlright = "";
        if (oldurl.indexOf("?") > -1) {
            String[] arr = oldurl.split("\\?");
            oldurlleft = arr[0];
            oldurlright = "?" + (arr.length > 1 ? arr[1] : "");
        } else if (oldurl.indexOf("#") > -1) {
            String[] arr = oldurl.split("\\#");
            oldurlleft = arr[0];
            oldurlright = "#" + (arr.length > 1 ? arr[1] : "");
        }
        // Base address taken from the defulturl resource with every ServletIn substring removed;
        // filepath rules are matched as prefixes relative to it.
        String defulturl = mContext.getResources().getString(R.string.defulturl).replace("ServletIn", "");
        String newurl = "";
        // The .htm test also matches .html, and both tests look anywhere in the URL, query
        // included.
        if (oldurl.indexOf(".html") > -1 || oldurl.indexOf(".htm") > -1) {
            newurl = oldurl;
            // Not logged in: a page containing mustloginstr is first wrapped as the login page
            // with the original URL encoded in goby. The html rules are then checked against that
            // wrapped result.
            if (app.getInstance().getLoginuser() == null) {
                if (newurl.contains(Constant.mustloginstr)) {
                    newurl = Constant.loginpage + "?goby=" + URLEncoder.encode(newurl);
                }
                for (int index = 0; index < htmlFilter.size(); index++) {
                    Map melem = htmlFilter.get(index);
                    // The first rule whose fromurl occurs anywhere in the URL wins, and rules are
                    // tried in XML order.
                    if (newurl.contains(melem.get("fromurl").toString())) {
                        newurl = "file:///android_asset/" + melem.get("tourl").toString() + "?goby=" + URLEncoder.encode(newurl);
                        break;
                    }
                }
            } else {
                // Logged in: any request that contains the login page goes to the personal info
                // page instead, and its query is dropped.
                if (newurl.contains(Constant.loginpage)) {
                    newurl = Constant.myinfopage;
                }
            }
        } else {
            for (int index = 0; index < filepathFilter.size(); index++) {
                Map melem = filepathFilter.get(index);
                // The three variants let fromurl match with zero, one or two slashes after the
                // base.
                String listurl1 = defulturl + melem.get("fromurl");
                String listurl2 = defulturl + "/" + melem.get("fromurl");
                String listurl3 = defulturl + "//" + melem.get("fromurl");
                String type = melem.get("type").toString();
                if (type.equalsIgnoreCase("start")) {
                    if (oldurl.startsWith(listurl1) || oldurl.startsWith(listurl2) || oldurl.startsWith(listurl3)) {
                        String[] parts = oldurl.split(Pattern.quote(melem.get("fromurl").toString()), 2);
                        newurl = "file:///android_asset/" + melem.get("tourl").toString() + parts[1];
                        break;
                    }
                } else if (type.equalsIgnoreCase("contains")) {
                } else if (type.equalsIgnoreCase("end")) {
                }
            }
        }
        // An empty newurl means no branch rewrote the URL, so the original is returned.
        if (!newurl.equals("")) {
            oldurl = newurl;
        }
        return oldurl;
    }


    /**
     * Opens newurl in the next wait WebView, switches the pager to that view's tab and returns
     * true. It returns false without acting when newurl contains the login page, lasturl is null
     * or contains the login page, or the two URLs are equal.
     */
    public static boolean handleGoWebview(final String lasturl, final String newurl) {
        if (newurl.contains(Constant.loginpage)) {
            return false;
        }
        if (lasturl != null && !lasturl.contains(Constant.loginpage)) {
            if (!lasturl.equals(newurl)) {
                // Advances the wait stack; at the top of the stack the oldest view is blanked and
                // reused.
                WaitviewObj obj = WaitWebviewHelper.getInstance().getNextWaitviewObj();
                if (obj.getWebshow() != null) {
                    obj.getWebshow().loadUrl(newurl);
                }
                WelcomeViewPager.viewPager.setCurrentItem(obj.getTab(), true);
                // The nav bar is left as it is only when the shown tab is one of the four main
                // tabs and newurl is one of these four pages; every other case hides it.
                if ((WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_HOME ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_1 ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_2 ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_3)
                        && ((newurl.equals("file:///android_asset/mjcb/dlq/parts/parts.html"))
                        || (newurl.equals("file:///android_asset/mjcb/dlq/directory/directory.html"))
                        || (newurl.equals("file:///android_asset/mjcb/dlh/person/template/message/message.html"))
                        || (newurl.equals(Tab3Fragment.htmlpath)))) {
                } else {
                    WelcomeViewPager.setNavVisiable(false);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the URL of the history entry just before the current one. It returns
     * Constant.blankpage when the history is empty or no item comes back for that index, for
     * example when the current entry is at index 0 and the lookup is at -1.
     */
    public static String getLastUrl(XyjWebView webview) {
        WebBackForwardList webBackForwardList = webview.copyBackForwardList();
        if (null == webBackForwardList || webBackForwardList.getSize() == 0) {
            return Constant.blankpage;
        }
        int currentIndex = webBackForwardList.getCurrentIndex();
        WebHistoryItem item = webBackForwardList.getItemAtIndex(currentIndex - 1);

        if (null != item) {
            return item.getUrl();
        }
        return Constant.blankpage;
    }

    /**
     * Steps back one level on the UI thread, so the stored webview context has to be an Activity
     * for the cast. The current wait view is blanked and views already showing about:blank are
     * skipped. The method then goes back inside the view already on screen or switches to the
     * revealed view's tab.
     */
    public static void handleBackWebview() {
        ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitviewObj obj = WaitWebviewHelper.getInstance().getPrevWaitviewObj();
                if (obj != null) {
                    boolean isOk = false;
                    // Keeps popping while the candidate shows about:blank. Once the stack is
                    // empty, getPrevWaitviewObj returns the tab_nav view, and a null result sends
                    // the user to the home tab.
                    while (!isOk) {
                        if ("about:blank".equals(obj.getWebshow().getUrl())) {
                            obj = WaitWebviewHelper.getInstance().getPrevWaitviewObj();
                            if (obj == null) {
                                WelcomeViewPager.main_tab_home.performClick();
                                isOk = true;
                            }
                        } else {
                            isOk = true;
                        }
                    }
                    // The revealed view is already on screen, so navigation happens inside it
                    // instead of switching tabs.
                    if (WelcomeViewPager.viewPager.getCurrentItem() == obj.getTab()) {
                        if (app.getInstance().getLoginuser() == null) {
                            try {
                                String lasturl = getLastUrl(obj.getWebshow());
                                // Not logged in: going back is skipped when the previous page
                                // needs login, so the current page stays.
                                if (lasturl.contains(Constant.mustloginstr)) {

                                } else {
                                    obj.getWebshow().goBack();
                                }
                            } catch (Exception e) {
                                // Any failure while going back falls back to the home tab.
                                WelcomeViewPager.viewPager.setCurrentItem(WelcomeViewPager.TAB_HOME, false);
                            }
                        } else {
                            // Logged in on a main tab: the tab is re-selected through tabClick;
                            // any other tab resets to home.
                            switch (obj.getTab()) {
                                case WelcomeViewPager.TAB_HOME:
                                case WelcomeViewPager.TAB_1:
                                case WelcomeViewPager.TAB_2:
                                case WelcomeViewPager.TAB_3:
                                    WelcomeViewPager.tabClick(obj.getTab());
                                    break;
                                default:
                                    WelcomeViewPager.main_tab_home.performClick();
                                    break;
                            }
                        }
                    } else {
                        if (app.getInstance().getLoginuser() == null) {
                            // Not logged in and the revealed view holds a login-only page: the URL
                            // goes through HandleUrl again so it is redirected before being shown.
                            // If that throws, the unchanged URL is loaded.
                            if (obj.getWebshow().getUrl().contains(Constant.mustloginstr)) {
                                String newurl = obj.getWebshow().getUrl();
                                try {
                                    newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                obj.getWebshow().loadUrl(newurl);
                            }
                        }
                        WelcomeViewPager.viewPager.setCurrentItem(obj.getTab(), true);
                    }
                } else {
                    WelcomeViewPager.main_tab_home.performClick();
                }
                // Same nav bar rule as in handleGoWebview, applied to the URL now in obj's
                // WebView.
                if ((WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_HOME ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_1 ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_2 ||
                        WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_3)
                        && ((obj.getWebshow().getUrl().equals("file:///android_asset/mjcb/dlq/parts/parts.html"))
                        || (obj.getWebshow().getUrl().equals("file:///android_asset/mjcb/dlq/directory/directory.html"))
                        || (obj.getWebshow().getUrl().equals("file:///android_asset/mjcb/dlh/person/template/message/message.html"))
                        || (obj.getWebshow().getUrl().equals(Tab3Fragment.htmlpath)))) {
                } else {
                    WelcomeViewPager.setNavVisiable(false);
                }
            }
        });
    }

    /**
     * Picks a type by substring tests in this order, and the first match wins. For example,
     * page.html?x=1 gives text/html and a.css gives text/css, while URLs that match nothing get an
     * empty type. The encoding entry is always UTF-8.
     */
    public static Map getMimeType(String oldurl) {
        Map map = new HashMap();
        String mimeType = "";
        if (oldurl.contains(".html") || oldurl.contains(".htm")) {
            mimeType = "text/html";
        } else if (oldurl.contains(".css")) {
            mimeType = "text/css";
        } else if (oldurl.contains(".js")) {
            mimeType = "application/x-javascript";
        } else if (oldurl.contains(".jpg") || oldurl.contains(".jpeg")) {
            mimeType = "image/jpeg";
        } else if (oldurl.contains(".png")) {
            mimeType = "image/png";
        } else if (oldurl.contains(".gif")) {
            mimeType = "image/gif";
        } else if (oldurl.contains(".cur")) {
            mimeType = "image/ico";
        } else if (oldurl.contains(".ico")) {
            mimeType = "image/ico";
        }

        String encoding = "UTF-8";
        map.put("mimeType", mimeType);
        map.put("encoding", encoding);
        return map;
    }
}
