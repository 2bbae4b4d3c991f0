/*
 * Hosts the app's main screen: a pager of ten web-view fragments (welcome, home, four numbered
 * tabs and four wait pages) with a bottom bar of radio buttons. Its views are kept in static
 * fields so other classes can switch pages, set badges and call into the current web view.
 * onCreate builds the pager, hides the bar, asks for storage permission, records an openurl
 * deep-link value and starts a background request for company configuration; WelcomeHandle turns
 * the reply into an offline screen, or into stored settings, a start page and a one-time update
 * check. Selecting a page sets webshow1, the web view that every later JavaScript callback here
 * targets. File-chooser, activity-result and permission callbacks finish work that the web pages
 * started, and report back by loading javascript: URLs into webshow1.
 */
package com.telvinex.startopening;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.telvinex.Util.Constant;
import com.telvinex.Util.DownloadManagerUtil;
import com.telvinex.Util.ImageUtil;
import com.telvinex.Util.UpdateAppManager;
import com.telvinex.Util.UploadUtil;
import com.telvinex.Util.UrlFilterUtil;
import com.telvinex.Util.WaitWebviewHelper;
import com.telvinex.Util.WaitviewObj;
import com.telvinex.adapter.FragmentAdapter;
import com.telvinex.custom.FixedSpeedScroller;
import com.telvinex.custom.XyjViewPager;
import com.telvinex.custom.XyjWebView;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.network.AppConnData;
import com.telvinex.network.NetworkRespondData;
import com.telvinex.network.SavedNetData;
import com.telvinex.network.network;
import com.telvinex.network.offline_activity;
import com.telvinex.network.welcomeIntentServices;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.XyjWebChromeClient;
import com.telvinex.shopfor19n.app;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the web chrome client's file-chooser callback and the EasyPermissions result
 * callbacks, so both the chooser dialog and the permission outcomes are handled by this activity.
 */
public class WelcomeViewPager extends FragmentActivity implements
        XyjWebChromeClient.OpenFileChooserCallBack, EasyPermissions.PermissionCallbacks {

    /**
     * ViewPager
     */
    public static XyjViewPager viewPager;
    public static View main_nav;// 底部导航的容器
    public static RadioGroup radiogroup;
    public static RadioButton main_tab_home;
    public static RadioButton main_tab_1;
    public static RadioButton main_tab_2;
    public static RadioButton main_tab_3;
    public static RadioButton main_tab_4;
    /**
     * Badge views: main_tab_new_message_tabN is the badge that updateMsgNav changes for type N, so
     * tab0 follows type TAB_WELCOME, tab1 follows TAB_HOME, and so on up to tab4 for TAB_3.
     */
    public static TextView main_tab_new_message_tab0;
    public static TextView main_tab_new_message_tab1;
    public static TextView main_tab_new_message_tab2;
    public static TextView main_tab_new_message_tab3;
    public static TextView main_tab_new_message_tab4;

    /**
     * Page indexes passed to viewPager.setCurrentItem and matched in onPageSelected and
     * tabClickAssist; the values 0 to 4 are also the badge types accepted by updateMsgNav.
     */
    public static final int TAB_WELCOME = 0;
    public static final int TAB_HOME = 1;
    public static final int TAB_1 = 2;
    public static final int TAB_2 = 3;
    public static final int TAB_3 = 4;
    public static final int TAB_4 = 5;
    public static final int TAB_WAIT1 = 6;
    public static final int TAB_WAIT2 = 7;
    public static final int TAB_WAIT3 = 8;
    public static final int TAB_WAIT4 = 9;

    private int currentPageScrollStatus;
    private ArrayList<View> pageViews;
    /**
     * Root view inflated from R.layout.viewpagers; every static view below is looked up inside it.
     */
    private ViewGroup viewGroup;
    /**
     * Created only on KitKat and later, so it stays null on older systems.
     */
    public static SystemBarTintManager tintManager;
    /**
     * Replaced on every page selection; until the first selection it is null or still holds a view
     * left from an earlier instance, which is why WelcomeHandle checks it before loading a page.
     */
    public static XyjWebView webshow1 = null;// 当前页面的WebView，用来调用js刷新事件

    /**
     * Set together with appOpenUrl when onCreate finds an openurl query parameter in the launching
     * intent's data URI.
     */
    public static boolean isAppOpen = false;
    public static String appOpenUrl = "";
    /**
     * Carries the JavaScript callback name (or, for request code 5, the download argument) from
     * the code that asks for a permission to onPermissionsGranted; it must be set before the
     * request is made.
     */
    public static String EasyPermissionsCallback = "";
    /**
     * When true, onCreate reloads the page saved in the intent's "savednetdata" extra.
     */
    public static boolean isloaddialog = false;

    /**
     * After a failed config request it holds exactly two entries: the string "false" and the error
     * text from the XYJERROR extra.
     */
    public static List networklist = new ArrayList(); // 存储网络连接失败时的数据
    /**
     * Filled only when the config reply arrives before any web view has been selected; in that
     * case loadConfigPage is not called from the handler.
     */
    public static String networksuccess = ""; // 存储服务端返回的配置数据
    /**
     * Static, so it survives activity recreation and limits the automatic update check to once per
     * process.
     */
    public static boolean hasAutoCheckUpdate = false; // 是否已经检测过更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers with the app's activity list; onDestroy removes it again.
        app.getInstance().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status bar lets the tint manager paint the status and navigation bar
            // backgrounds with the chosen color.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);// 通知栏背景
            tintManager.setNavigationBarTintEnabled(true);// 底部导航箭头背景
            tintManager.setStatusBarTintResource(R.color.nadie);// 通知栏背景
        }
        // Many static methods here cast this context to Activity for runOnUiThread and
        // startActivityForResult, so it has to be set before any of them run.
        app.getInstance().setWebviewcontext(this);
        LayoutInflater inflater = getLayoutInflater();
        // inflate填充表示将一个xml的布局文件转换成一个view对象
        viewGroup = (ViewGroup) inflater.inflate(R.layout.viewpagers, null);
        setContentView(viewGroup);
        // 初始化界面
        viewPager = viewGroup.findViewById(R.id.viewPagers);
        main_nav = viewGroup.findViewById(R.id.main_nav);
        radiogroup = viewGroup.findViewById(R.id.main_tab_group);
        main_tab_home = viewGroup.findViewById(R.id.main_tab_home);
        main_tab_1 = viewGroup.findViewById(R.id.main_tab_1);
        main_tab_2 = viewGroup.findViewById(R.id.main_tab_2);
        main_tab_3 = viewGroup.findViewById(R.id.main_tab_3);
        main_tab_4 = viewGroup.findViewById(R.id.main_tab_4);
        main_tab_new_message_tab0 = viewGroup.findViewById(R.id.main_tab_new_message_tab0);
        main_tab_new_message_tab1 = viewGroup.findViewById(R.id.main_tab_new_message_tab1);
        main_tab_new_message_tab2 = viewGroup.findViewById(R.id.main_tab_new_message_tab2);
        main_tab_new_message_tab3 = viewGroup.findViewById(R.id.main_tab_new_message_tab3);
        main_tab_new_message_tab4 = viewGroup.findViewById(R.id.main_tab_new_message_tab4);
        // Each bottom-bar button calls tabClick with its page index, so taps go through the same
        // load-and-register path as calls from JavaScript.
        main_tab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(TAB_HOME);
            }
        });
        main_tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(TAB_1);
            }
        });
        main_tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(TAB_2);
            }
        });
        main_tab_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(TAB_3);
            }
        });
        main_tab_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(TAB_4);
            }
        });
        app.readConfig(getBaseContext());
        viewPager.setFadeEnabled(true);// 翻页特效
        viewPager.setTransitionEffect(XyjViewPager.TransitionEffect.Standard); // 翻页特效
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setScroll(false);// 设置滑动(false)与否
        // With ten pages (0 to 9) a limit of 9 keeps every page within range of any current page,
        // so no fragment is destroyed and each static webshow stays attached.
        viewPager.setOffscreenPageLimit(9);// 预加载的页面数
        // Page changes drive webshow1, the checked radio button and WaitWebviewHelper, see
        // NavigationPageChangeListener.
        viewPager.addOnPageChangeListener(new NavigationPageChangeListener());
        // When the flag is set and the launching intent carries a SavedNetData extra, its saved
        // URL is loaded into webshow1 to show the earlier page again.
        if (isloaddialog) {
            SavedNetData savednetdata = this.getIntent().getParcelableExtra("savednetdata");
            if (savednetdata != null) {
                webshow1.loadUrl(savednetdata.getSavedUrl()); // 显示上一次页面
            }
        }
        try {
            // Replaces ViewPager's private mScroller by reflection so that page changes use
            // FixedSpeedScroller; if the field is missing or can't be set, the error is only
            // printed and the pager keeps its default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The bar starts hidden; in this file it is shown again only when TAB_4 is selected.
        setNavVisiable(false);
        //申请SD卡写入权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 0 is the start-up storage request; onPermissionsGranted does nothing for
        // it, and the callback is cleared so no stale value rides along.
        if (!EasyPermissions.hasPermissions(app.getInstance().getWebviewcontext(), perms)) {
            EasyPermissionsCallback = "";
            EasyPermissions.requestPermissions(this, "应用正在申请必要的权限，请允许", 0, perms);
        }
        Intent appopenIntent=this.getIntent();
        Uri uri=appopenIntent.getData();
        // Only a data URI that has an openurl query parameter switches on isAppOpen; a launch
        // without data leaves both fields unchanged.
        if(uri!=null&&uri.getQueryParameter("openurl")!=null){
            try {
                isAppOpen=true;
                appOpenUrl=uri.getQueryParameter("openurl");
            } catch (Exception e) {
                e.printStackTrace();
                isAppOpen=false;
            }
        }
        // 向服务端请求公司配置，结果由WelcomeHandle处理
        network nwork = new network(this);
        nwork.setHandler(new WelcomeHandle(this));
        nwork.setUrl(getResources().getString(R.string.defulturl));
        nwork.setRequestMode("PostSend");
        // The timeout comes from a string resource, so that resource must hold a plain integer for
        // parseInt to succeed.
        nwork.setConnectTimeout(Integer.parseInt(getResources().getString(R.string.Timeout)));
        nwork.getParam().put("xyjJspname", "BbBaseCompany");
        nwork.getParam().put("xyjid", "getCompanyByCOMID");
        nwork.getParam().put("companyID", getResources().getString(R.string.companyID));
        // The request runs on its own thread, while WelcomeHandle is created here on the main
        // thread, so handleMessage runs on the main looper and may touch views.
        new Thread(nwork).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which in turn calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Keeps the shared state in step with the visible page: webshow1, the checked bar button and
     * the WaitWebviewHelper entry for the five bar pages.
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
            currentPageScrollStatus = state;
        }

        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        /**
         * Welcome and wait pages only change webshow1; the five bar pages also check their radio
         * button and register with WaitWebviewHelper, and TAB_4 also shows the bar.
         */
        public void onPageSelected(int position) {
            Log.i("currentPage", "currentPage is " + position);
            String jsFindData = "javascript:window.JsInterace.againload()";
            switch (position) {
                case TAB_WELCOME:
                    webshow1 = TabHome.webshow;
                    break;
                case TAB_HOME:
                    main_tab_home.setChecked(true);
                    webshow1 = TabHome.webshow;
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(TabHome.webshow, "TabHome", TAB_HOME));
                    break;
                case TAB_1:
                    main_tab_1.setChecked(true);
                    webshow1 = Tab1Fragment.webshow;
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab1Fragment.webshow, "Tab1Fragment", TAB_1));
                    break;
                case TAB_2:
                    main_tab_2.setChecked(true);
                    webshow1 = Tab2Fragment.webshow;
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab2Fragment.webshow, "Tab2Fragment", TAB_2));
                    break;
                case TAB_3:
                    main_tab_3.setChecked(true);
                    webshow1 = Tab3Fragment.webshow;
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab3Fragment.webshow, "Tab3Fragment", TAB_3));
                    break;
                case TAB_4:
                    main_tab_4.setChecked(true);
                    webshow1 = Tab4Fragment.webshow;
                    WelcomeViewPager.setNavVisiable(true);
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab4Fragment.webshow, "Tab4Fragment", TAB_4));
                    break;
                case TAB_WAIT1:
                    webshow1 = Wait1Fragment.webshow;
                    break;
                case TAB_WAIT2:
                    webshow1 = Wait2Fragment.webshow;
                    break;
                case TAB_WAIT3:
                    webshow1 = Wait3Fragment.webshow;
                    break;
                case TAB_WAIT4:
                    webshow1 = Wait4Fragment.webshow;
                    break;
            }
            // Every selected page gets an againload call in its web view, so its page can refresh
            // itself when it becomes visible.
            webshow1.loadUrl(jsFindData);
        }
    }


    /**
     * 切换到指定页签并加载对应页面，type为6时在Wait1Fragment中打开openurl
     */
    public static void tabClickAssist(int type, String openurl) {
        // Shared pattern for each case: switch page without animation, choose the URL, rewrite it
        // for login if needed, load it only if it differs from the current URL, register the view
        // with WaitWebviewHelper and call againload in webshow1. Types not listed here
        // (TAB_WELCOME, TAB_WAIT2 to TAB_WAIT4) do nothing.
        String newurl = "";
        String jsFindData = "javascript:window.JsInterace.againload()";
        switch (type) {
            case TAB_HOME: {
                // setCurrentItem calls onPageSelected synchronously when the page actually
                // changes, so webshow1 already points at this page's view by the time againload
                // runs below.
                viewPager.setCurrentItem(TAB_HOME, false);
                newurl = "file:///android_asset/mjcb/dlq/parts/parts.html";

                // Only when there is no logged-in user and the URL contains Constant.mustloginstr
                // is it passed to UrlFilterUtil.HandleUrl; if that throws, the original URL is
                // kept.
                if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                    try {
                        newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
                // Reselecting a tab whose view already shows this URL skips loadUrl, so the
                // current page stays as it is; getUrl is null before the first load, which forces
                // a load.
                if (TabHome.webshow.getUrl() == null || !TabHome.webshow.getUrl().equals(newurl)) {
                    TabHome.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                }
                WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(TabHome.webshow, "TabHome", TAB_HOME));
                // When the page changed, onPageSelected has already sent againload, so the page
                // gets it twice; when the page was already current, this is the only call.
                webshow1.loadUrl(jsFindData);
                break;
            }
            case TAB_1: {
                viewPager.setCurrentItem(TAB_1, false);
                newurl = "file:///android_asset/mjcb/dlq/directory/directory.html";

                if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                    try {
                        newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
                if (Tab1Fragment.webshow.getUrl() == null || !Tab1Fragment.webshow.getUrl().equals(newurl)) {
                    Tab1Fragment.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                }
                WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab1Fragment.webshow, "Tab1Fragment", TAB_1));
                webshow1.loadUrl(jsFindData);
                break;
            }
            case TAB_2: {
                viewPager.setCurrentItem(TAB_2, false);

                newurl = "file:///android_asset/mjcb/dlh/person/template/message/message.html";

                if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                    try {
                        newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
                if (Tab2Fragment.webshow.getUrl() == null || !Tab2Fragment.webshow.getUrl().equals(newurl)) {
                    Tab2Fragment.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                }

                WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab2Fragment.webshow, "Tab2Fragment", TAB_2));
                webshow1.loadUrl(jsFindData);
                break;
            }
            case TAB_3: {
                viewPager.setCurrentItem(TAB_3, false);

                // Unlike the other tabs, the URL comes from Tab3Fragment.htmlpath rather than a
                // fixed asset path.
                newurl = Tab3Fragment.htmlpath;

                if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                    try {
                        newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
                if (Tab3Fragment.webshow.getUrl() == null || !Tab3Fragment.webshow.getUrl().equals(newurl)) {
                    Tab3Fragment.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                }
                WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab3Fragment.webshow, "Tab3Fragment", TAB_3));
                webshow1.loadUrl(jsFindData);
                break;
            }
            case TAB_4: {
                viewPager.setCurrentItem(TAB_4, false);

                newurl = "file:///android_asset/mjcb/dlq/person/person.html";

                if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                    try {
                        newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
                if (Tab4Fragment.webshow.getUrl() == null || !Tab4Fragment.webshow.getUrl().equals(newurl)) {
                    Tab4Fragment.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                }
                // TAB_4 is the one case that shows the bottom bar.
                setNavVisiable(true);
                WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Tab4Fragment.webshow, "Tab4Fragment", TAB_4));
                webshow1.loadUrl(jsFindData);
                break;
            }
            case TAB_WAIT1: {
                // A null or empty openurl makes this case do nothing, so tabClick(TAB_WAIT1) never
                // changes the page.
                if (openurl != null && openurl.length() > 0) {
                    viewPager.setCurrentItem(TAB_WAIT1, false);

                    newurl = openurl;
                    if (app.getInstance().getLoginuser() == null && newurl.contains(Constant.mustloginstr)) {// 当前需要登录信息但是没有找到登录信息则强制跳转
                        try {
                            newurl = UrlFilterUtil.HandleUrl(app.getInstance().getWebviewcontext(), newurl);
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (Wait1Fragment.webshow.getUrl() == null || !Wait1Fragment.webshow.getUrl().equals(newurl)) {
                        Wait1Fragment.webshow.loadUrl(newurl);// 设置对应位置的webviewurl
                    }
                    // The wait page hides the bottom bar, the opposite of TAB_4.
                    setNavVisiable(false);
                    WaitWebviewHelper.getInstance().setTab_nav(new WaitviewObj(Wait1Fragment.webshow, "Wait1Fragment", TAB_WAIT1));
                    webshow1.loadUrl(jsFindData);
                }
                break;
            }
        }
    }

    /**
     * Passes no URL, so it works for the five bar pages only; TAB_WAIT1 needs tabClickAssist with
     * a URL.
     */
    public static void tabClick(int type) {
        tabClickAssist(type, null);
    }


    /**
     * Relies on main_nav having been found in onCreate; showing sets visibility only when the bar
     * is not already visible, hiding always sets GONE.
     */
    public static void setNavVisiable(boolean visiable) {
        if (visiable) {
            if (main_nav.getVisibility() != View.VISIBLE)
                main_nav.setVisibility(View.VISIBLE);
        } else {
            main_nav.setVisibility(View.GONE);
        }
    }

    /**
     * 设置底部导航栏的数字等角标
     */
    public static void updateMsgNav(final int type, final String str) {
        if (type <= 4 && type >= 0) {
            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                public void run() {
                    if (str.length() == 0) {// 清空显示
                        switch (type) {
                            case TAB_WELCOME:
                                main_tab_new_message_tab0.setVisibility(View.GONE);
                                break;
                            case TAB_HOME:
                                main_tab_new_message_tab1.setVisibility(View.GONE);
                                break;
                            case TAB_1:
                                main_tab_new_message_tab2.setVisibility(View.GONE);
                                break;
                            case TAB_2:
                                main_tab_new_message_tab3.setVisibility(View.GONE);
                                break;
                            case TAB_3:
                                main_tab_new_message_tab4.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        switch (type) {
                            case TAB_WELCOME:
                                main_tab_new_message_tab0.setVisibility(View.VISIBLE);
                                main_tab_new_message_tab0.setText(str);
                                break;
                            case TAB_HOME:
                                main_tab_new_message_tab1.setVisibility(View.VISIBLE);
                                main_tab_new_message_tab1.setText(str);
                                break;
                            case TAB_1:
                                main_tab_new_message_tab2.setVisibility(View.VISIBLE);
                                main_tab_new_message_tab2.setText(str);
                                break;
                            case TAB_2:
                                main_tab_new_message_tab3.setVisibility(View.VISIBLE);
                                main_tab_new_message_tab3.setText(str);
                                break;
                            case TAB_3:
                                main_tab_new_message_tab4.setVisibility(View.VISIBLE);
                                main_tab_new_message_tab4.setText(str);
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        app.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so cancelled activities also reach the handlers; each
        // handler treats a missing intent or file as nothing chosen.
        switch (requestCode) {
            case REQUEST_CODE_SCAN_AFTER:
                OnScanAfter(data);
                break;
            case REQUEST_CODE_PICK_IMAGE:
                OnChooseAfter(data);
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                OnCaptureAfter(data);
                break;
            case REQUEST_CODE_MOVIE_CAPTURE:
                OnMovieAfter(data);
                break;
        }
    }

    /**********************************************
     * 调用二维码的扫描组件后的业务处理
     **********************************************/
    public void OnScanAfter(Intent data) {
        // A null intent, such as from a cancelled scan, does nothing and answers no callback.
        if (null != data) {
            Bundle bundle = data.getExtras();
            String scandata = bundle.getString("result");
            String callback = bundle.getString("callback");
            // Backslashes are doubled first so the backslashes added for quotes and line breaks
            // are not doubled again; scanning It's gives It\'s inside the quoted argument.
            if (scandata != null) {
                // 转义后再拼入js字符串，防止扫描内容注入脚本
                scandata = scandata.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            // The callback name comes back in the result extras under "callback", which
            // onPermissionsGranted put into the scan intent; if the result is missing, the text
            // null is passed instead.
            String jsFindData = "javascript:" + callback + "('" + scandata + "')";
            webshow1.loadUrl(jsFindData);
        }
    }

    /**********************************************
     * 图片选择框点击后的操作处理，是否上传，并记录地址
     **********************************************/
    public void OnChooseAfter(Intent data) {
        // The path stays empty when there is no result URI or when retrievePath fails;
        // retrievePath also gets mSourceIntent, the intent that started the picker.
        String absolutepath = "";
        if (data != null && data.getData() != null) {
            try {
                absolutepath = ImageUtil.retrievePath(this, mSourceIntent, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            absolutepath = "";
        }
        // Two modes: a pending WebView file chooser receives the file directly, otherwise the
        // image is uploaded and the result goes to Constant.PhotoPickcallback.
        if (mUploadMsg != null) {// WebView的文件选择回调，把选择的文件交给WebView
            if (!TextUtils.isEmpty(absolutepath) && new File(absolutepath).exists()) {
                Uri uri = Uri.fromFile(new File(absolutepath));
                // Besides answering the chooser, the page is told the local path through
                // callbackInputFileBtnPath; clearing mUploadMsg afterwards makes sure each chooser
                // request is answered once.
                mUploadMsg.onReceiveValue(uri);
                // 证明已经获取到文件地址了需要回掉
                String jsFindData = "javascript:window.JsInterace.callbackInputFileBtnPath('file://{path}')"
                        .replace("{path}", absolutepath);
                webshow1.loadUrl(jsFindData);
                mUploadMsg = null;
            } else {
                // A null value tells the WebView nothing was chosen, which ends that chooser
                // request so the page can open a new one.
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        } else {
            // 否则上传到服务端
            final String localpath = absolutepath;
            Map<String, String> paramMap = new HashMap<String, String>();
            // Constant.PhotoPickcallbackPosition is sent as file_input, and the file_input
            // returned by the server is handed back to the page so it can tell which input the
            // upload belongs to.
            paramMap.put("file_input", String.valueOf(Constant.PhotoPickcallbackPosition));
            UploadUtil.OnUploadProcessListener imgUploadListener = new UploadUtil.OnUploadProcessListener() {
                @Override
                public void onUploadProcess(int uploadSize) {
                }

                @Override
                public void initUpload(int fileSize) {
                }

                @Override
                public void onUploadDone(int responseCode, String message) {
                    // Code 1 means success; message must then be a JSON array whose element 1 is
                    // an object with file_input and path. A parse error reports the exception text
                    // through Constant.returnError, and any other code reports message itself.
                    if (responseCode == 1) {
                        org.json.JSONArray resArr;
                        try {
                            resArr = new org.json.JSONArray(message);
                            org.json.JSONObject resdataObj = resArr.getJSONObject(1);
                            Map<String, String> inputwresultMap = new HashMap<String, String>();
                            inputwresultMap.put("file_input", resdataObj.getString("file_input"));
                            inputwresultMap.put("serverpath", resdataObj.getString("path"));
                            inputwresultMap.put("localpath", "file://" + localpath);
                            final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                    + Constant.returnSuccess(inputwresultMap) + "')";
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    webshow1.loadUrl(jsFindData);
                                }
                            });
                        } catch (JSONException e1) {
                            final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                    + Constant.returnError(e1.toString()) + "')";
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    webshow1.loadUrl(jsFindData);
                                }
                            });
                            e1.printStackTrace();
                        }
                    } else {
                        final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                + Constant.returnError(message) + "')";
                        ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                            public void run() {
                                webshow1.loadUrl(jsFindData);
                            }
                        });
                    }
                }
            };
            // The listener is set before uploadFile so that the upload's completion reaches this
            // handler and its captured localpath.
            UploadUtil.getInstance().setOnUploadProcessListener(imgUploadListener);
            UploadUtil.getInstance().uploadFile(absolutepath, "photo",
                    app.getInstance().getBASEURL() + "?xyjJspname=ImagerController&xyjid=receveImage", paramMap);
        }
    }

    /**********************************************
     * 相机拍照的回掉的操作，是否上传，并记录地址
     **********************************************/
    public void OnCaptureAfter(Intent data) {
        String absolutepath = "";
        if (data != null && data.getData() != null) {
            try {
                absolutepath = ImageUtil.retrievePath(this, mSourceIntent, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Without a result URI the camera wrote to ImageUtil.capturepath, and its
                // compressed copy becomes the path; a compression IOException leaves the path
                // empty.
                absolutepath = ImageUtil.CompressIMG(ImageUtil.capturepath);
                // 没有拍到照片：文件选择回调仍需答复，否则直接返回
                if (mUploadMsg == null && absolutepath == null)
                    return;
                // null was already ruled out just above, so length() can't throw here; an empty
                // path with no pending chooser likewise ends the method without uploading.
                if (mUploadMsg == null && absolutepath.length() == 0)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Same chooser answer and upload flow as OnChooseAfter, here for a photo taken with the
        // camera.
        if (mUploadMsg != null) {// WebView的文件选择回调，把拍摄的照片交给WebView
            if (!TextUtils.isEmpty(absolutepath) && new File(absolutepath).exists()) {
                Uri uri = Uri.fromFile(new File(absolutepath));
                mUploadMsg.onReceiveValue(uri);
                // 证明已经拍照完成了需要回掉
                String jsFindData = "javascript:window.JsInterace.callbackInputFileBtnPath('file://{path}')"
                        .replace("{path}", absolutepath);
                webshow1.loadUrl(jsFindData);
                mUploadMsg = null;
            } else {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        } else {
            // 否则上传到服务端
            final String localpath = absolutepath;
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("file_input", String.valueOf(Constant.PhotoPickcallbackPosition));
            UploadUtil.OnUploadProcessListener imgUploadListener = new UploadUtil.OnUploadProcessListener() {
                @Override
                public void onUploadProcess(int uploadSize) {
                }

                @Override
                public void initUpload(int fileSize) {
                }

                @Override
                public void onUploadDone(int responseCode, String message) {
                    // Same response format and error reporting as the upload in OnChooseAfter.
                    if (responseCode == 1) {
                        org.json.JSONArray resArr;
                        try {
                            resArr = new org.json.JSONArray(message);
                            org.json.JSONObject resdataObj = resArr.getJSONObject(1);
                            Map<String, String> inputwresultMap = new HashMap<String, String>();
                            inputwresultMap.put("file_input", resdataObj.getString("file_input"));
                            inputwresultMap.put("serverpath", resdataObj.getString("path"));
                            inputwresultMap.put("localpath", "file://" + localpath);
                            final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                    + Constant.returnSuccess(inputwresultMap) + "')";
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    webshow1.loadUrl(jsFindData);
                                }
                            });
                        } catch (JSONException e1) {
                            final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                    + Constant.returnError(e1.toString()) + "')";
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    webshow1.loadUrl(jsFindData);
                                }
                            });
                            e1.printStackTrace();
                        }
                    } else {
                        final String jsFindData = "javascript:" + Constant.PhotoPickcallback + "('"
                                + Constant.returnError(message) + "')";
                        ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                            public void run() {
                                webshow1.loadUrl(jsFindData);
                            }
                        });
                    }
                }
            };
            UploadUtil.getInstance().setOnUploadProcessListener(imgUploadListener);
            UploadUtil.getInstance().uploadFile(absolutepath, "photo",
                    app.getInstance().getBASEURL() + "?xyjJspname=ImagerController&xyjid=receveImage", paramMap);
        }
    }

    /**********************************************
     * 相机摄像的回掉的操作，拼装好js声明交给webview调用
     **********************************************/
    public void OnMovieAfter(Intent data) {
        // Without a result URI the recording is assumed to be at ImageUtil.moviepath.
        String absolutepath = "";
        if (data != null && data.getData() != null) {
            try {
                absolutepath = ImageUtil.retrievePath(this, mSourceIntent, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            absolutepath = ImageUtil.moviepath;
        }
        // Videos are only handed to a pending chooser; with no pending chooser the result is
        // dropped and nothing is uploaded.
        if (mUploadMsg != null) {// WebView的文件选择回调，把拍摄的视频交给WebView
            if (!TextUtils.isEmpty(absolutepath) && new File(absolutepath).exists()) {
                Uri uri = Uri.fromFile(new File(absolutepath));
                mUploadMsg.onReceiveValue(uri);
                // 证明已经摄像完成了需要回掉
                String jsFindData = "javascript:window.JsInterace.callbackInputFileBtnPath('file://{path}')"
                        .replace("{path}", absolutepath);
                webshow1.loadUrl(jsFindData);
                mUploadMsg = null;
            } else {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**********************************************
     * 图片选择框组件调用,图片选择的时候Webview的呼叫按钮
     **********************************************/
    public static Intent mSourceIntent;
    /**
     * The chooser callback waiting for an answer: set in openFileChooserCallBack and set back to
     * null by the result handlers or the cancel listener once it has been answered.
     */
    public static ValueCallback<Uri> mUploadMsg;

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        try {
            mUploadMsg = uploadMsg;
            // Makes sure the media directory from ImageUtil exists before the camera or recorder
            // writes into it.
            String dirPath = ImageUtil.getDirPath();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Picking an item dismisses the dialog without cancelling it, so this listener only
            // runs on back or outside taps; after a pick, mUploadMsg is answered in
            // onActivityResult instead.
            alertDialog.setOnCancelListener(new ReOnCancelListener());
            alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 0 picks from the gallery, 1 takes a photo and 2 records a video; each result
                    // comes back through onActivityResult with the matching request code.
                    if (which == 0) {
                        mSourceIntent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    } else if (which == 1) {
                        mSourceIntent = ImageUtil.takeBigPicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    } else if (which == 2) {
                        mSourceIntent = ImageUtil.takeMovie();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_MOVIE_CAPTURE);
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Log.e("openFileChooserCallBack", e.toString());
        }
    }

    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // 当对话框取消的时候所有的都需要清空
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**
     * Activity request codes routed by onActivityResult; they are separate from the permission
     * request codes 0 to 5 handled in onPermissionsGranted.
     */
    public static final int REQUEST_CODE_SCAN_AFTER = 1;
    public static final int REQUEST_CODE_PICK_IMAGE = 2;
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 3;
    public static final int REQUEST_CODE_MOVIE_CAPTURE = 4;

    /**********************************************
     * 处理服务端请求的结果：失败时打开离线页，成功时更新配置
     **********************************************/
    private class WelcomeHandle extends Handler {
        private Activity activity = null;

        public WelcomeHandle(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {// 网络请求失败
                    Bundle bundle = msg.getData();
                    // The list is reset so it never holds more than the latest failure.
                    if (networklist != null)
                        networklist.clear();
                    networklist.add("false");
                    networklist.add(bundle.getString("XYJERROR"));
                    Bundle offlinebundle = new Bundle();
                    AppConnData appconndata = new AppConnData();
                    // The "networkmust" value is passed to offline_activity in the "appdata"
                    // parcel.
                    appconndata.setAppCon("networkmust");
                    offlinebundle.putParcelable("appdata", appconndata);
                    Intent intent = new Intent(WelcomeViewPager.this, offline_activity.class);
                    intent.putExtras(offlinebundle);
                    WelcomeViewPager.this.startActivity(intent);
                    break;
                }
                case 3: {// 更新服务端配置
                    Bundle bundle = msg.getData();
                    try {
                        // XYJOK holds a JSON array: element 0 is "true" on success, and element 1
                        // is the configuration as a JSON object string.
                        org.json.JSONArray resArr = new JSONArray(bundle.getString("XYJOK"));
                        Bundle offlinebundle = new Bundle();
                        NetworkRespondData networkresponddata = new NetworkRespondData();
                        // Only the exact string "true" gives 1; anything else gives 0.
                        networkresponddata.setIsOk(resArr.getString(0).equals("true") ? 1 : 0);
                        networkresponddata.setResData(resArr.getString(1));
                        offlinebundle.putParcelable("netdata", networkresponddata);
                        org.json.JSONObject jsonObj = new org.json.JSONObject(resArr.getString(1));
                        // Versions are compared as numbers: a stored 1.2 against a server 1.3
                        // starts welcomeIntentServices with the reply, while an equal or lower
                        // server version starts nothing.
                        if (Double.parseDouble(app.MOBILESTARTUPIMGVERSION) < Double.parseDouble(jsonObj.getString("MOBILESTARTUPIMGVERSION"))) {
                            Intent serviceIntent = new Intent(WelcomeViewPager.this, welcomeIntentServices.class);
                            serviceIntent.putExtras(offlinebundle);
                            WelcomeViewPager.this.startService(serviceIntent);
                        }
                        // Without a selected web view there is nowhere to load the start page, so
                        // the raw configuration is kept in networksuccess instead.
                        if (webshow1 == null) {
                            // 存储服务端返回的配置数据
                            networksuccess = resArr.getString(1);
                        } else {
                            loadConfigPage(WelcomeViewPager.this, jsonObj);
                        }
                        // 存储新的
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILESTARTUPIMGPATH", jsonObj.getString("MOBILESTARTUPIMGPATH"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILESTARTUPIMGVERSION", jsonObj.getString("MOBILESTARTUPIMGVERSION"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEHOMEPATH",jsonObj.getString("MOBILEHOMEPATH"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEFIRSTBOOTPSTH", jsonObj.getString("MOBILEFIRSTBOOTPSTH"));
                        // The Android path and version are read from the fields ending in 1 but
                        // stored under names without the 1.
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEPATHANDROID", jsonObj.getString("MOBILEPATHANDROID1"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEPATHANDROIDVERSION", jsonObj.getString("MOBILEPATHANDROIDVERSION1"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEPATHIPHONE", jsonObj.getString("MOBILEPATHIPHONE"));
                        app.writeConfig(WelcomeViewPager.this.getBaseContext(), "MOBILEPATHIPHONEVERSION", jsonObj.getString("MOBILEPATHIPHONEVERSION"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 每次运行只自动检测一次更新；在配置比较开机图版本之后，因为检测也会存储开机图版本
                    if (!hasAutoCheckUpdate) {
                        // The flag is set before the check starts, so a second configuration reply
                        // in the same process never starts another one.
                        hasAutoCheckUpdate = true;
                        new UpdateAppManager(WelcomeViewPager.this, false).getUpdateMsg();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * 在当前页面打开服务端配置的页面：首次运行显示首次启动页，否则显示首页
     */
    static void loadConfigPage(Context context, org.json.JSONObject jsonObj) throws JSONException {
        if (app.isFirstRun.equals("1")) // 首次运行显示首次启动页
        {
            webshow1.loadUrl(jsonObj.getString("MOBILEFIRSTBOOTPSTH"));
            app.writeConfig(context, "isFirstRun", "0");//  存储成0 已经不是首次运行
        } else if (app.isFirstRun.equals("0")) {
            webshow1.loadUrl(jsonObj.getString("MOBILEHOMEPATH"));
        }
    }

    /**
     * Set in onCreate when the reflective swap succeeds, otherwise it stays null.
     */
    public static FixedSpeedScroller scroller;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast appears on every denial; the settings dialog follows only when a permission
        // can no longer be requested by prompt.
        Toast.makeText(this.getApplicationContext(), "用户授权失败", Toast.LENGTH_SHORT).show();
        // 检查是否存在被永久拒绝的权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 用户拒绝并选择不再提示时，弹出dialog提示去设置页面打开权限
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this.getApplicationContext(), "用户授权成功", Toast.LENGTH_SHORT).show();
        Intent intent = null;
        Bundle bundle = null;
        switch (requestCode) {
            case 0:   //应用启动申请SD卡权限，并不需要执行动作
                break;
            case 1:  // 扫描二维码的回调
                if (EasyPermissionsCallback != null && EasyPermissionsCallback.length() > 0) {
                    // The callback name travels in the scan intent so OnScanAfter can call it with
                    // the scanned text.
                    intent = new Intent(app.getInstance().getWebviewcontext(), CaptureActivity.class);
                    bundle = new Bundle();
                    bundle.putString("callback", EasyPermissionsCallback);
                    intent.putExtras(bundle);
                    ((Activity) app.getInstance().getWebviewcontext()).startActivityForResult(intent, REQUEST_CODE_SCAN_AFTER);
                }
                break;
            case 2: //定位的回调
                if (EasyPermissionsCallback != null && EasyPermissionsCallback.length() > 0) {
                    // The callback name is also stored in AppInterace.CurrentLocationCallback for
                    // code outside this file.
                    AppInterace.CurrentLocationCallback = EasyPermissionsCallback;
                    // 创建定位请求
                    TencentLocationRequest request = TencentLocationRequest.create();
                    request.setRequestLevel(3);// 包含行政区划信息
                    // Updates are requested every 1000 ms, but the first delivery removes the
                    // listener, so only one fix is reported.
                    request.setInterval(1000L);
                    if (AppInterace.locationManager == null)
                        AppInterace.locationManager = TencentLocationManager.getInstance(app.getInstance().getWebviewcontext());
                    AppInterace.locationManager.requestLocationUpdates(request, new TencentLocationListener() {
                        @Override
                        public void onLocationChanged(TencentLocation location, int error, String reason) {
                            // 只定位一次
                            AppInterace.locationManager.removeUpdates(this);
                            Map<String, Object> returnMap = new HashMap<String, Object>();
                            // An error of 0 means success and the address fields are filled; any
                            // other value reports flag false with the reason text.
                            if (error == 0) {
                                returnMap.put("flag", "true");
                                returnMap.put("latitude", location.getLatitude());
                                returnMap.put("longitude", location.getLongitude());
                                returnMap.put("addr", location.getAddress());
                                returnMap.put("country", location.getNation());
                                returnMap.put("province", location.getProvince());
                                returnMap.put("city", location.getCity());
                                returnMap.put("district", location.getDistrict());
                                returnMap.put("street", location.getStreet());
                            } else {
                                returnMap.put("flag", "false");
                                returnMap.put("msg", "定位失败:" + reason);
                            }
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    // EasyPermissionsCallback is read when this runs, not when the
                                    // request was made, so a callback set in the meantime receives
                                    // the result.
                                    String jsFindData = "javascript:" + EasyPermissionsCallback + "('" + toJson(returnMap) + "')";
                                    if (null != webshow1) {
                                        webshow1.loadUrl(jsFindData);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStatusUpdate(String name, int status, String desc) {
                            // Every status update reports flag false to the page, with a message
                            // only for status 2, and the listener is not removed.
                            Map<String, Object> returnMap = new HashMap<String, Object>();
                            returnMap.put("flag", "false");
                            if (status == 2) {
                                returnMap.put("msg", "定位权限被禁用!");
                            }
                            ((Activity) app.getInstance().getWebviewcontext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    String jsFindData = "javascript:" + EasyPermissionsCallback + "('" + toJson(returnMap) + "')";
                                    if (null != webshow1) {
                                        webshow1.loadUrl(jsFindData);
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            case 3:  //启动应用相机的回调
                // The result comes back as REQUEST_CODE_IMAGE_CAPTURE; with no pending chooser,
                // OnCaptureAfter uploads the photo.
                mSourceIntent = ImageUtil.takeBigPicture();
                ((Activity) app.getInstance().getWebviewcontext()).startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);// 设置标志
                break;
            case 4:// 录音回调
                // Records whether this call creates the recorder, so that the catch block releases
                // only a recorder made here and keeps one that already existed.
                boolean newRecorder = AppInterace.mRecorder == null;
                try {
                    // This relative file name is separate from the temp file created below, which
                    // is where the recording goes.
                    File f = new File("record_tmp.mp3");
                    if (f.exists()) {
                        Log.d("startVoice", "file exist");
                        f.delete();
                    }

                    // An existing recorder is reused as it is and just started again; a new one is
                    // configured in the order MediaRecorder requires: source, output format,
                    // output file, encoder, then prepare before start.
                    if (AppInterace.mRecorder == null) {
                        AppInterace.mPttFile = File.createTempFile("record_tmp", ".mp3");
                        AppInterace.mRecorder = new MediaRecorder();
                        AppInterace.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        // AAC编码MP4容器对应的格式
                        AppInterace.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        AppInterace.mRecorder.setOutputFile(AppInterace.mPttFile.getAbsolutePath());
                        AppInterace.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        AppInterace.mRecorder.setPreviewDisplay(null);
                        AppInterace.mRecorder.prepare();
                    }
                    // Holds the start time in milliseconds; the error listener turns it into the
                    // elapsed time.
                    AppInterace.mPttRecordTime = System.currentTimeMillis();
                    AppInterace.mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                        public void onError(MediaRecorder mr, int what, int extra) {
                            // On error the recorder is stopped, released and set to null, so the
                            // next request creates a new one.
                            if (AppInterace.mRecorder != null) {
                                AppInterace.mRecorder.setOnErrorListener(null);
                                try {
                                    AppInterace.mRecorder.stop();
                                } catch (IllegalStateException e) {
                                    Log.e("cancelVoice", "stop Record error:" + e.getMessage());
                                } catch (Exception e) {
                                    Log.e("cancelVoice", "stop Record Exception:" + e.getMessage());
                                }
                                AppInterace.mRecorder.release();
                                AppInterace.mRecorder = null;
                            }
                            AppInterace.mPttRecordTime = System.currentTimeMillis() - AppInterace.mPttRecordTime;
                            // 10 × 60 × 1000 = 600000 ms; a run longer than ten minutes gets an
                            // extra toast.
                            if (AppInterace.mPttRecordTime > 10 * 60 * 1000) {
                                Toast.makeText(app.getInstance().getWebviewcontext(), "录音时间不能超过10分钟!", Toast.LENGTH_SHORT).show();
                            }
                            Log.d("cancelVoice", "time:" + SystemClock.elapsedRealtime());
                            // The elapsed time is stored in whole seconds, so 125000 ms becomes
                            // 125.
                            AppInterace.mPttRecordTime /= 1000;
                            Toast.makeText(app.getInstance().getWebviewcontext(), "录音发生错误:" + what, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppInterace.mRecorder.start();
                } catch (Exception e) {
                    // 新建的录音机准备或启动失败（如麦克风被占用）时释放，下次重新创建
                    if (newRecorder && AppInterace.mRecorder != null) {
                        AppInterace.mRecorder.release();
                        AppInterace.mRecorder = null;
                    }
                    Toast.makeText(app.getInstance().getWebviewcontext(), "录音发生错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:  // 下载更新
                try {
                    // EasyPermissionsCallback is passed as the download's first argument, with the
                    // app name as its title.
                    DownloadManagerUtil.getInstance()
                            .startDownload(EasyPermissionsCallback, app.getAppName(app.getInstance().getWebviewcontext()), "正在为您下载更新...", true);
                    Toast.makeText(app.getInstance().getWebviewcontext(), "正在后台为您下载更新...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(app.getInstance().getWebviewcontext(), "下载更新失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Serializes the result map with Gson, for example a failed location becomes
     * {"flag":"false","msg":"..."}; the key order follows HashMap iteration and is not fixed.
     */
    protected String toJson(Object list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
