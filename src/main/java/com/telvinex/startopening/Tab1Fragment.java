/*
 * Each time this fragment's view is created, it inflates fragment_tab1, stores the found
 * XyjWebView in the static webshow, and replaces it with whatever app.SetWebView returns. It then
 * hands the view, the root view, htmlpath and WelcomeViewPager.TAB_1 to
 * FragmentAdapter.webviewInit. Any code reading webshow sees the view from the latest creation.
 */
package com.telvinex.startopening;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvinex.adapter.FragmentAdapter;
import com.telvinex.custom.XyjWebView;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;

/**
 * Bottom tab 1 showing a bundled page; the static webshow holds the most recently created view.
 */
public class Tab1Fragment extends Fragment {
    public static XyjWebView webshow;

    /**
     * Bundled page in the APK assets that webviewInit receives for this tab.
     */
    public static final String htmlpath = "file:///android_asset/mjcb/dlq/directory/directory.html";

    public Tab1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webshow = view.findViewById(R.id.webshow_tab1);
        // The returned view replaces the found one, so webviewInit and webshow both use whatever
        // SetWebView hands back.
        webshow = app.SetWebView(webshow);
        FragmentAdapter.webviewInit(webshow, view, htmlpath, WelcomeViewPager.TAB_1);
    }
}
