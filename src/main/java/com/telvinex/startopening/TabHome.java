/*
 * Shows the home tab as a bundled web page. onCreateView inflates the layout, and onViewCreated
 * takes the XyjWebView from it and passes it through app.SetWebView. The view that comes back goes
 * to FragmentAdapter.webviewInit along with the asset page and the TAB_HOME tag.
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

public class TabHome extends Fragment{
    /**
     * Static and overwritten on every onViewCreated, so it holds the view from the latest creation
     * of this fragment.
     */
    public static XyjWebView webshow;

    public static final String htmlpath = "file:///android_asset/mjcb/dlq/parts/parts.html";

    public TabHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabhome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webshow=view.findViewById(R.id.webshow_home);
        // The returned view, not the one found in the layout, is what gets stored and initialised.
        webshow=app.SetWebView(webshow);

        FragmentAdapter.webviewInit(webshow, view, htmlpath, WelcomeViewPager.TAB_HOME);
    }
}
