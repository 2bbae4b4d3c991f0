/*
 * Adapts a fixed list of prebuilt page views to a ViewPager; each page is shown by adding its view
 * to the container and removed the same way. When the page that maps to case 1 is instantiated, it
 * also sets up the shared web view WelcomeViewPager.webshow1. That setup adds the JavaScript
 * interface, the clients and the loading dialog, then opens the login page or a URL saved in the
 * intent. No pager state is saved or restored.
 */
package com.telvinex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvinex.Util.Constant;
import com.telvinex.custom.XyjWebView;
import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.network.SavedNetData;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.XyjWebChromeClient;
import com.telvinex.shopfor19n.XyjWebViewClient;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.util.ArrayList;

/**
 * 欢迎系列页面ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<View> pageViews;
    /**
     * Created with the adapter and handed to XyjWebViewClient, so the client posts its work onto
     * the thread that built this adapter.
     */
    protected Handler handler = new Handler();

    public ViewPagerAdapter(Context context, ArrayList<View> pageViews) {
        this.pageViews = pageViews;
        mContext = context;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Removes the view by list position, matching the view instantiateItem added for that
     * position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(View container, int position) {
        // The view always comes from the unshifted position; only the setup branch chosen below
        // uses the shifted value.
        int mposition = position;
        View view = pageViews.get(mposition);
        if(WelcomeViewPager.isloaddialog) {
            // With the dialog flag set, pager position 0 runs the case 1 setup, e.g. position 0
            // becomes 1 and sets up webshow1 in the first page.
            mposition = position + 1;//显示加载对话框时，页面位置整体后移一位
        }
        switch (mposition) {
            case 1:
                // Assigns the static webshow1 that other classes use, for example the payment
                // result callback. It is reassigned each time the pager instantiates this page.
                WelcomeViewPager.webshow1 = app.SetWebView(view.findViewById(R.id.webshow_home));
                //为了方便调试方便解决webview调试问题，不用像以前一样调试JS靠alert了
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(Constant.chromedebug);
                }
                final AppInterace jsinterface = new AppInterace(mContext);
                app.addJavascriptInterface(WelcomeViewPager.webshow1, jsinterface);
                XyjWebChromeClient xyjwcc = new XyjWebChromeClient(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
                LinearLayout layout = v.findViewById(R.id.loading_dialog);
                ImageView spaceshipImage = v.findViewById(R.id.loading_img);
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                        mContext, R.anim.loading_animation);
                spaceshipImage.startAnimation(hyperspaceJumpAnimation);
                final Dialog loadDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
                loadDialog.setCancelable(false);// 不可以用“返回键”取消
                loadDialog.setContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

                app.SetWebChromeClient(WelcomeViewPager.webshow1, xyjwcc);
                XyjWebViewClient xyjwvc = new XyjWebViewClient(handler);
                xyjwvc.setLoadDialog(loadDialog);
                xyjwvc.setJSInterace(jsinterface);
                app.SetWebViewClient(WelcomeViewPager.webshow1, xyjwvc);
                // Returns false for every key, so back presses in this web view get the default
                // handling.
                WelcomeViewPager.webshow1.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int i, KeyEvent keyEvent) {

                        return false;
                    }
                });
                WelcomeViewPager.webshow1.setXyjScrollChanged(new XyjWebView.onXyjScrollChanged() {
                    @Override
                    public void XyjScrollChanged(int l, int t, int oldl, int oldt) {
                    }
                });
                // Loads the login page first; a URL saved in the intent, when present, replaces it
                // as the page left shown.
                WelcomeViewPager.webshow1.loadUrl(Constant.loginpage);
                SavedNetData savednetdata = ((Activity) mContext).getIntent().getParcelableExtra("savednetdata");
                if(savednetdata!=null){
                    WelcomeViewPager.webshow1.loadUrl(savednetdata.getSavedUrl());
                }
                break;
            // These pages need no setup and are only added to the container.
            case 2:
            case 3:
            case 4:
            case 5:
                break;
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null and ignoring restoreState means the pager keeps no page state across
     * configuration changes.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

}
