/*
 * Supplies the ten fragments of the main pager, mapping each WelcomeViewPager tab constant to a
 * new fragment instance. Its static webviewInit configures one XyjWebView: it attaches the
 * JavaScript interface and the chrome and view clients, which share a loading dialog. It also sets
 * back-key handling that shares one static exit flag, and a download listener. It then loads the
 * start page, restoring the logged-in user from config first. A page URL saved in the activity's
 * intent is loaded last, so it replaces the start page.
 */
package com.telvinex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvinex.Util.BaseUser;
import com.telvinex.Util.Constant;
import com.telvinex.Util.DownloadManagerUtil;
import com.telvinex.Util.UrlFilterUtil;
import com.telvinex.custom.XyjWebView;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.network.SavedNetData;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.XyjWebChromeClient;
import com.telvinex.shopfor19n.XyjWebViewClient;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.Tab1Fragment;
import com.telvinex.startopening.Tab2Fragment;
import com.telvinex.startopening.Tab3Fragment;
import com.telvinex.startopening.Tab4Fragment;
import com.telvinex.startopening.TabHome;
import com.telvinex.startopening.Wait1Fragment;
import com.telvinex.startopening.Wait2Fragment;
import com.telvinex.startopening.Wait3Fragment;
import com.telvinex.startopening.Wait4Fragment;
import com.telvinex.startopening.WelcomeFragment;
import com.telvinex.startopening.WelcomeViewPager;

/**
 * 类的说明:
 * Tab选项卡控制器  Fragment   在fm管理下
 */
public class FragmentAdapter extends FragmentPagerAdapter  {
    /**
     * Must equal the number of cases in getItem; a larger count would make getItem return null for
     * the extra positions.
     */
    public static final int TAB_COUNT = 10; // 总共10个Fragment

    /**
     * Static, so it is shared by every web view set up here: a back press on any main tab opens
     * the two-second exit window for all of them.
     */
    private static Boolean isExit = false;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position not matched below.
        Fragment fragment=null;
        switch (position){
            case WelcomeViewPager.TAB_WELCOME:
                fragment = new WelcomeFragment();//第0个是欢迎Fragment
                break;
            case WelcomeViewPager.TAB_HOME:
                fragment = new TabHome();
                break;
            case WelcomeViewPager.TAB_1:
                fragment = new Tab1Fragment();
                break;
            case WelcomeViewPager.TAB_2:
                fragment = new Tab2Fragment();
                break;
            case WelcomeViewPager.TAB_3:
                fragment = new Tab3Fragment();
                break;
            case WelcomeViewPager.TAB_4:
                fragment = new Tab4Fragment();
                break;
            case WelcomeViewPager.TAB_WAIT1:
                fragment = new Wait1Fragment();
                break;
            case WelcomeViewPager.TAB_WAIT2:
                fragment = new Wait2Fragment();
                break;
            case WelcomeViewPager.TAB_WAIT3:
                fragment = new Wait3Fragment();
                break;
            case WelcomeViewPager.TAB_WAIT4:
                fragment = new Wait4Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
            return TAB_COUNT;
    }

    /**
     * The view's context must be an Activity, because the saved-URL step at the end casts it to
     * one.
     */
    @SuppressLint("NewApi")
    public static void webviewInit(final XyjWebView webshow,View view,final String htmlpath,int idx){
        final Handler handler = new Handler();
        final Context mContext = view.getContext();
        //为了方便调试，方便解决webview调试问题，不用像以前一样调试JS靠alert了
        app.setWebViewDebugable();
        final AppInterace jsinterface = new AppInterace(mContext);
        app.addJavascriptInterface(webshow, jsinterface);
        XyjWebChromeClient  xyjwcc = new XyjWebChromeClient(mContext);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.loading_dialog);
        ImageView spaceshipImage = v.findViewById(R.id.loading_img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // Built here but only handed to XyjWebViewClient, which decides when it is shown and
        // dismissed; it cannot be closed with the back key.
        final Dialog loadDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
        loadDialog.setCancelable(false);// 不可以用“返回键”取消
        loadDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        app.SetWebChromeClient(webshow,xyjwcc);
        XyjWebViewClient xyjwvc = new XyjWebViewClient(handler);
        xyjwvc.setLoadDialog(loadDialog);
        xyjwvc.setJSInterace(jsinterface);
        app.SetWebViewClient(webshow,xyjwvc);
        webshow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Only the key-down of the back key is handled; key-up events and other keys fall
                // through to return false.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK){
                    // First press on a tab whose index lies between TAB_HOME and TAB_3 inclusive:
                    // it opens the exit window and consumes the event.
                    if (!isExit && WelcomeViewPager.viewPager.getCurrentItem() >= WelcomeViewPager.TAB_HOME && WelcomeViewPager.viewPager.getCurrentItem() <= WelcomeViewPager.TAB_3) {
                        isExit = true;
                        // Closes the exit window after two seconds, so a second press counts as
                        // "exit" only within that time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isExit = false;
                            }
                        }, 2000);
                        // Each && clause binds tighter than the ||, pairing one tab with its own
                        // root page, so the toast appears only when that tab's web view is on its
                        // root URL.
                        if(WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_HOME && ((WebView) v).getUrl()!=null && ((WebView) v).getUrl().equals("file:///android_asset/mjcb/dlq/parts/parts.html")
                                || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_1 && ((WebView) v).getUrl()!=null && ((WebView) v).getUrl().equals("file:///android_asset/mjcb/dlq/directory/directory.html")
                                || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_2 && ((WebView) v).getUrl()!=null && ((WebView) v).getUrl().equals("file:///android_asset/mjcb/dlh/person/template/message/message.html")
                                || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_3 && ((WebView) v).getUrl()!=null && ((WebView) v).getUrl().equals(Tab3Fragment.htmlpath))
                            Toast.makeText(app.getInstance().getWebviewcontext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        // The press is consumed even when no toast was shown, so it does not
                        // navigate back within the page.
                        return true;
                    } else {
                        // Second press inside the window on one of the four main tabs exits the
                        // app; the event is then left unconsumed.
                        if(WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_HOME || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_1
                                || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_2 || WelcomeViewPager.viewPager.getCurrentItem() == WelcomeViewPager.TAB_3){
                            app.getInstance().exit();
                        }else {
                            // Any other tab, such as the waiting tabs, sends back to UrlFilterUtil
                            // on every press.
                            UrlFilterUtil.handleBackWebview();
                            return true;
                        }

                    }
                }
                return false;
            }
        });
        webshow.setXyjScrollChanged(new XyjWebView.onXyjScrollChanged() {
            @Override
            public void XyjScrollChanged(int l, int t, int oldl, int oldt) {
            }
        });
        webshow.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads only URLs that Constant.isCanDownload accepts; anything else just
                // shows a toast.
                if(Constant.isCanDownload(url)) {
                    String appname = mContext.getResources().getString(R.string.app_name);
                    String title = appname+"正在帮您下载：";
                    String description = "";
                    // Looks for a dot after the last slash: for "a/b/report.pdf" the dot is found
                    // and both title and description become "report.pdf". For "a/b/report" there
                    // is none, so the title stays the app-name prompt and the description is
                    // empty.
                    int dotindex = url.indexOf(".", url.lastIndexOf("/"));
                    if(dotindex < 0){
                        description = "";
                    }else{
                        description = url.substring(url.lastIndexOf("/") + 1);
                        title = description;// 有扩展名时title取文件名称
                    }
                    Boolean  isautoinstall = false;
                    DownloadManagerUtil.getInstance().startDownload(url,title,description,isautoinstall);
                }else{
                    Toast.makeText(mContext,"离成功越来越近，再点我一次吧",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A blank or whitespace-only path skips the initial load.
        if(htmlpath.trim().length()>0){
            String newurl=htmlpath;
            // When no user is in memory, login data is read from the config file, so static fields
            // such as CUSERID reflect the saved state.
            if(app.getInstance().getLoginuser()==null){
                app.readConfig(mContext);//如果内存中用户信息为空先从文件中读出，如果文件中有则载入，没有则不动
                // The first-run flag is cleared on the first setup after install, so later
                // launches read "0".
                if(app.isFirstRun.equals("1"))//第一次启动程序设置未登录
                    app.writeConfig(mContext, "isFirstRun", "0");
                if(app.CUSERID.length()==0){
                    // With no saved user, URLs that need login are rewritten by UrlFilterUtil;
                    // URLs without the marker load as given.
                    if(newurl.contains(Constant.mustloginstr)) {
                        try {
                            newurl = UrlFilterUtil.HandleUrl(mContext, newurl);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }else{
                    // Rebuilds the in-memory user from the fields readConfig filled, so later
                    // setups find a user and skip the config read.
                    BaseUser loginuser = new BaseUser();
                    loginuser.setCuserid(app.CUSERID);
                    loginuser.setUserno(app.USERNO);
                    loginuser.setUsername(app.USERNAME);
                    loginuser.setIdentifier(app.IDENTIFIER);
                    loginuser.setUsersig(app.USERSIG);
                    app.getInstance().setLoginuser(loginuser);
                }
            }
            webshow.loadUrl(newurl);
        }
        // A URL saved in the launching intent is loaded after the start page, so it is the page
        // that stays shown.
        SavedNetData savednetdata = ((Activity) mContext).getIntent().getParcelableExtra("savednetdata");
        if(savednetdata!=null){
            webshow.loadUrl(savednetdata.getSavedUrl());
        }
    }
}
