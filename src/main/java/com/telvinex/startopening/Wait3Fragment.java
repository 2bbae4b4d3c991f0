/*
 * Shows the third wait tab as a web page. onViewCreated takes the XyjWebView from the inflated
 * layout and passes it through app.SetWebView. It keeps the result in a static field and hands it
 * to FragmentAdapter.webviewInit with htmlpath and the TAB_WAIT3 tag.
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

public class Wait3Fragment extends Fragment {

    public static XyjWebView webshow;
    /**
     * Empty by default and read only in onViewCreated, so any page for this tab has to be set
     * beforehand.
     */
    public static String htmlpath = "";

    public Wait3Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wait3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webshow = view.findViewById(R.id.webshow_wait3);
        webshow = app.SetWebView(webshow);

        FragmentAdapter.webviewInit(webshow, view, htmlpath, WelcomeViewPager.TAB_WAIT3);
    }
}
