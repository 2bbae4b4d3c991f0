/*
 * onViewCreated shows the startup image and schedules handOver after SHOWTIME milliseconds on a
 * Handler owned by this fragment, and onDestroyView cancels it if the view goes first. handOver
 * works only through WelcomeViewPager's static state. It shows the navigation, selects the home
 * tab, applies any pending server config, and, when the app was opened with a URL, opens that URL
 * in a wait tab.
 */
package com.telvinex.startopening;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvinex.shopfor19n.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 0: shows the startup image (the downloaded one where there is one), then hands over to the
 * app-open URL or the home tab.
 */
public class WelcomeFragment extends Fragment {
    /**
     * Time in milliseconds the startup image stays on screen before handOver runs.
     */
    public static final long SHOWTIME = 2000;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A downloaded image in the app's files directory replaces the layout's image when
        // present; otherwise the layout image stays.
        File img = new File(getActivity().getFilesDir(), "Welcomeimg/welcome.png");
        if (img.exists()) {
            ((ImageView) view.findViewById(R.id.imageView1)).setImageBitmap(BitmapFactory.decodeFile(img.getAbsolutePath()));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handOver();
            }
        }, SHOWTIME);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending handOver so it doesn't run after this view has gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void handOver() {
        WelcomeViewPager.setNavVisiable(true);
        WelcomeViewPager.tabClick(WelcomeViewPager.TAB_HOME);
        // The server's config answered before any page was current: load what it names now.
        if (WelcomeViewPager.networksuccess.length() > 0) {
            try {
                WelcomeViewPager.loadConfigPage(getActivity(), new JSONObject(WelcomeViewPager.networksuccess));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared even if the JSON was invalid, so the same config is never applied twice.
            WelcomeViewPager.networksuccess = "";
        }
        if (WelcomeViewPager.isAppOpen) {
            // Runs after the home tab is selected, so the app-open URL is opened after it in the
            // first wait view.
            WelcomeViewPager.tabClickAssist(WelcomeViewPager.TAB_WAIT1, WelcomeViewPager.appOpenUrl);
        }
    }
}
