/*
 * Robolectric tests that drive the main pager screen through its welcome image, tab switching, the
 * routing of page links into the wait pages, back-key handling, the page's file chooser and its
 * download listener. The tests share the screen's static views (viewPager, main_nav, webshow1, the
 * tab views) and each fragment's static webshow, and they read them after every step. The
 * PageWebView shadow makes getUrl report the last real page and sends keys through View's own
 * dispatch, so the app's back handling runs. Time moves only when the main looper is advanced, so
 * the welcome show time and the double-back window are stepped explicitly with idle.
 */
package com.telvinex;

import static com.telvinex.startopening.WelcomeViewPager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.ImageView;

import com.telvinex.Util.Constant;
import com.telvinex.Util.ImageUtil;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;

@Config(shadows = MainScreenTest.PageWebView.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Links under this base are rewritten by the app's rules, as the login-gate test shows, where
     * mobile/goods?id=5 ends up as GOODS?id=5.
     */
    static final String SERVER = "http://127.0.0.1:18019/shop/";
    /**
     * The local asset page that server goods links and test clicks load into.
     */
    static final String GOODS = "file:///android_asset/mjcb/dlq/goods/goods.html";

    /** As on a device: a javascript: URL leaves getUrl() at the page, and the page leaves keys unhandled. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * The last URL that was not a javascript: URL; it stays null until the first load.
         */
        private String page;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            // A javascript: URL runs script in the page without navigating. Keeping the previous
            // page here stops bridge callbacks from making getUrl report the script.
            page = url.startsWith("javascript:") ? page : url;
        }

        @Implementation
        protected String getUrl() {
            return page;
        }

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            // Dispatches through View's implementation, skipping the shadow's, so the app's key
            // listeners on the view see the event.
            return reflector(ViewKeys.class, realView).dispatchKeyEvent(event);
        }
    }

    @ForType(View.class)
    public interface ViewKeys {
        @Direct
        boolean dispatchKeyEvent(KeyEvent event);
    }

    /** Counts exit() instead of ending the JVM (System.exit). */
    static class NoExitApp extends app {
        /**
         * The number of exit calls; the double-back test expects 0 after a single press and 1
         * after two quick presses.
         */
        int exits;
        public void exit() { exits++; }
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within ms of simulated time. With 0 it runs
        // only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int item() {
        // The index of the shared pager's current page, which the tests compare with the TAB_
        // constants.
        return viewPager.getCurrentItem();
    }

    /** The page's link, as the WebView hands it to its client. */
    static void click(WebView view, String url) {
        // Calls the app's WebViewClient directly, so its routing alone decides where the URL
        // loads. The boolean it returns is ignored.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static void back(WebView view) {
        // Sends only ACTION_DOWN, then idles so any work the handler posts runs before the caller
        // asserts.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    @Test
    public void welcomeImageThenHomeEachTabNavBarAndBadges() throws Exception {
        // An empty file at Welcomeimg/welcome.png in the files dir makes the welcome page show a
        // saved image.
        File img = new File(app.getInstance().getFilesDir(), "Welcomeimg/welcome.png");
        img.getParentFile().mkdirs();
        new FileOutputStream(img).close();
        org.robolectric.android.controller.ActivityController<WelcomeViewPager> screen =
                Robolectric.buildActivity(WelcomeViewPager.class).setup();
        WelcomeViewPager a = screen.get();
        // Runs the start-up work the activity posted, so the pager settles on page 0.
        idle(0);
        assertEquals(0, item());
        assertEquals(View.GONE, main_nav.getVisibility());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable();
        // Robolectric records which file a bitmap was created from, which proves the image came
        // from the saved file.
        assertEquals(img.getAbsolutePath(), shadowOf(shown.getBitmap()).getCreatedFromPath());
        // After SHOWTIME ms the pager moves to page 1 (home) and the nav bar appears.
        idle(WelcomeFragment.SHOWTIME);
        assertEquals(1, item());
        assertEquals(View.VISIBLE, main_nav.getVisibility());
        assertEquals(TabHome.htmlpath, TabHome.webshow.getUrl());

        // These are parallel arrays: clicking tabs[i] must select page items[i] and load pages[i].
        // For example, main_tab_3 leads to page 4 and Tab3Fragment.htmlpath. Home comes last, at
        // page 1.
        View[] tabs = {main_tab_1, main_tab_2, main_tab_3, main_tab_4, main_tab_home};
        String[] pages = {Tab1Fragment.htmlpath, "file:///android_asset/mjcb/dlh/person/template/message/message.html",
                Tab3Fragment.htmlpath, "file:///android_asset/mjcb/dlq/person/person.html", TabHome.htmlpath};
        int[] items = {2, 3, 4, 5, 1};
        for (int i = 0; i < 5; i++) {
            tabs[i].performClick();
            assertEquals(items[i], item());
            // webshow1 follows the current page, so after each click it is that tab's WebView.
            assertEquals(pages[i], webshow1.getUrl());
        }
        // The bridge hides the nav bar on "0" and shows it on "1".
        bridge(webshow1).setNavbarVisiable("0");
        assertEquals(View.GONE, main_nav.getVisibility());
        bridge(webshow1).setNavbarVisiable("1");
        assertEquals(View.VISIBLE, main_nav.getVisibility());
        // A count of "9" shows the badge for tab 2 with that text; an empty count hides the badge.
        bridge(webshow1).updateMsgNav("2", "9");
        assertEquals(View.VISIBLE, main_tab_new_message_tab2.getVisibility());
        assertEquals("9", main_tab_new_message_tab2.getText().toString());
        bridge(webshow1).updateMsgNav("2", "");
        assertEquals(View.GONE, main_tab_new_message_tab2.getVisibility());
        // a closed screen leaves the app's list of open screens
        screen.destroy();
        // After destroy, the activity must be gone from the app's private activitys list, read
        // here by reflection.
        assertFalse(((List<?>) ReflectionHelpers.getField(app.getInstance(), "activitys")).contains(a));
    }

    @Test
    public void linksOpenInNextWaitViewFiveDeepAndBackWalksBackLevelByLevel() {
        startMain();
        WebView view = TabHome.webshow;
        // Five links cycle through four wait views, so the fifth link reuses Wait1. The expected
        // page is TAB_WAIT1 + i % 4; for i = 4 that is TAB_WAIT1 again.
        WebView[] waits = {Wait1Fragment.webshow, Wait2Fragment.webshow, Wait3Fragment.webshow,
                Wait4Fragment.webshow, Wait1Fragment.webshow};
        for (int i = 0; i < 5; i++) {
            click(view, GOODS + "?id=" + i);
            // Each link loads in the next wait view, which then becomes webshow1, so the next
            // click comes from there.
            view = webshow1;
            assertEquals(waits[i], view);
            assertEquals(TAB_WAIT1 + i % 4, item());
            assertEquals(GOODS + "?id=" + i, view.getUrl());
            assertEquals(View.GONE, main_nav.getVisibility());
        }
        // This walks back from i = 3 down to 0, using the page's GoBack bridge call on even i and
        // the back key on odd i; both must step back one level. Wait1's id=0 page was replaced by
        // id=4, so the last step lands on home rather than on Wait1.
        for (int i = 3; i >= 0; i--) {
            if (i % 2 == 0) {
                bridge(view).GoBack();
            } else {
                back(view);
            }
            view = webshow1;
            assertEquals(i == 0 ? TabHome.webshow : waits[i], view);
            assertEquals(i == 0 ? TabHome.htmlpath : GOODS + "?id=" + i, view.getUrl());
        }
        assertEquals(TAB_HOME, item());
    }

    @Test
    public void loginGateAndRulesFileRouteLinks() throws Exception {
        startMain();
        // The server goods link keeps its query but loads the local goods asset in Wait1.
        click(TabHome.webshow, SERVER + "mobile/goods?id=5");
        WebView wait = Wait1Fragment.webshow;
        assertEquals(TAB_WAIT1, item());
        assertEquals(GOODS + "?id=5", wait.getUrl());
        // The request for the server's app.js is answered locally with a script body that contains
        // againload.
        WebResourceResponse js = shadowOf(wait).getWebViewClient().shouldInterceptRequest(wait, SERVER + "mjcb/js/app.js");
        assertEquals("application/x-javascript", js.getMimeType());
        assertTrue(new String(js.getData().readAllBytes(), "UTF-8").contains("againload"));

        String admin = SERVER + "mobile/mobileadmin/orders.html?id=1";
        // While logged out, an admin link is replaced by the login page with the target
        // URL-encoded in goby.
        click(wait, admin);
        assertEquals(Constant.loginpage + "?goby=" + URLEncoder.encode(admin, "UTF-8"), wait.getUrl());
        bridge(wait).login("u1", "n1", "name", "id", "sig");
        // After login, the same admin link loads unchanged in the same view rather than in the
        // next wait view.
        click(wait, admin);
        assertEquals(admin, wait.getUrl());
        // The goods link opens in Wait2, and the next one opens in Wait3 even though both come
        // from Wait1. The target therefore advances with each link, not with the view that was
        // clicked.
        click(wait, GOODS);
        assertEquals(GOODS, Wait2Fragment.webshow.getUrl());
        assertEquals(TAB_WAIT2, item());
        click(wait, SERVER + "mobile/goods");
        assertEquals(GOODS, Wait3Fragment.webshow.getUrl());
    }

    @Test
    public void backOnTabRootToastsFirstAndExitsOnSecondWithinTwoSeconds() {
        WelcomeViewPager a = startMain();
        // Swaps the app's static instance for NoExitApp so that exit is counted; the finally block
        // puts the real instance back for later tests.
        NoExitApp stand = new NoExitApp();
        stand.setWebviewcontext(a);
        app real = app.getInstance();
        ReflectionHelpers.setStaticField(app.class, "instance", stand);
        try {
            back(TabHome.webshow);
            // A first back press on a tab root only shows this toast.
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            int toasts = ShadowToast.shownToastCount();
            // After 2.1 s the window has passed, so the next press counts as a first press again:
            // one more toast and no exit.
            idle(2100);
            back(TabHome.webshow);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // A press 1.9 s after the previous one falls inside the window and calls exit once.
            idle(1900);
            assertEquals(0, stand.exits);
            back(TabHome.webshow);
            assertEquals(1, stand.exits);
            // Runs the tasks posted during the window before the real instance is restored.
            idle(2100);
        } finally {
            ReflectionHelpers.setStaticField(app.class, "instance", real);
        }
    }

    @Test
    public void fileInputGetsPickedFileAndNothingOnCancel() throws Exception {
        WelcomeViewPager a = startMain();
        List<Uri[]> got = new ArrayList<>();
        // An empty file that is handed back as the picked file.
        File photo = new File(a.getFilesDir(), "p.jpg");
        new FileOutputStream(photo).close();
        // Cancelling the chooser dialog must still answer the callback, with null.
        chooseFile(got);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        // Option 0 is tried twice. RESULT_OK with the file's Uri must deliver that Uri;
        // RESULT_CANCELED must deliver null.
        Uri[] picks = {Uri.fromFile(photo), null};
        for (Uri picked : picks) {
            chooseFile(got);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                    picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picked));
        }
        // The three answers are: the cancelled dialog, the picked file and the cancelled pick.
        assertEquals(3, got.size());
        assertNull(got.get(0));
        assertEquals(picks[0], got.get(1)[0]);
        assertNull(got.get(2));
        // photo: the camera's picture comes back (compressed); a cancelled camera hands back nothing
        for (boolean shot : new boolean[]{true, false}) {
            // For a shot, an 8×8 JPEG is written to capturepath before the result arrives. The
            // camera result carries no data, so the answer comes from that path.
            chooseFile(got);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
            if (shot) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                        new FileOutputStream(ImageUtil.capturepath));
            }
            shadowOf(a).receiveResult(camera, shot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        assertTrue(new File(got.get(3)[0].getPath()).exists());
        assertNull(got.get(4));
        // video: the recorded file comes back
        chooseFile(got);
        // The recorder also returns no data; the answer is the Uri of the file at moviepath.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent recorder = shadowOf(a).getNextStartedActivityForResult().intent;
        new FileOutputStream(ImageUtil.moviepath).close();
        shadowOf(a).receiveResult(recorder, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(ImageUtil.moviepath)), got.get(5)[0]);
        // a later photo pick of the page goes to the server, not to the answered file input
        bridge(TabHome.webshow).PhotoPick("1", "cb");
        // Item 1 of the page's own picker is answered with a file Uri. The test waits until the
        // page gets its cb callback and checks that no seventh file-chooser answer arrived.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picks[0]));
        idleUntil(() -> lastUrl(TabHome.webshow).startsWith("javascript:cb("));
        assertEquals(6, got.size());
    }

    private static void chooseFile(List<Uri[]> got) {
        // got::add records every answer, null included, so each chooser round adds exactly one
        // entry. The params ask for MODE_OPEN and image types.
        WebView page = TabHome.webshow;
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, got::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    @Test
    public void downloadLinkStartsADownload() {
        WelcomeViewPager a = startMain();
        // Requests go through the activity's DownloadManager, whose shadow records them.
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        String apk = SERVER + "files/shopfor19n.apk";
        shadowOf(TabHome.webshow).getDownloadListener().onDownloadStart(apk, "ua", "", "", 10);
        // One call makes exactly one request, with the URL as its URI and the last path segment as
        // its title; here files/shopfor19n.apk gives shopfor19n.apk.
        assertEquals(1, dm.getRequestCount());
        assertEquals(Uri.parse(apk), shadowOf(dm.getRequest(0)).getUri());
        assertEquals("shopfor19n.apk", shadowOf(dm.getRequest(0)).getTitle().toString());
    }
}
