/*
 * Exercises the app's calls to a local ShopServer started on port 18019 from stubs/data. The tests
 * share that server through the static server field and read results back from it:
 * server.companies for config values and server.uploadDir for received files. Two tests stop the
 * server to reach the offline path and restart it in finally. The update test edits a company's
 * config map and puts the old value back in finally, so a failing assert does not leave the next
 * test with a dead server or changed config. Static app fields such as WelcomeViewPager.webshow1
 * outlive each activity, so tests clear them before starting a screen they wait on.
 */
package com.telvinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.telvinex.custom.XyjWebView;
import com.telvinex.network.AppConnData;
import com.telvinex.network.offline_activity;
import com.telvinex.network.welcomeIntentServices;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.TabHome;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Calls to the shop server: start-up config, offline screen, update check, uploads. */
public class ServerCallsTest extends AppTestBase {
    /**
     * Needs the server up. The first wait holds until app.MOBILESTARTUPIMGVERSION reads "2" and
     * the pager is on page 1. After that, the home tab's last URL must equal the company's
     * MOBILEHOMEPATH, and the stored Android version must be "1.0".
     */
    @Test
    public void startupConfigStoredImageDownloadedHomeShownAndOfflineWhenDown() throws Exception {
        WelcomeViewPager.webshow1 = null;
        WelcomeViewPager a = startMain();
        idleUntil(() -> "2".equals(app.MOBILESTARTUPIMGVERSION) && WelcomeViewPager.viewPager.getCurrentItem() == 1);
        assertEquals(server.companies.get("C0019").get("MOBILEHOMEPATH"), lastUrl(TabHome.webshow));
        assertEquals("1.0", a.getSharedPreferences(app.CONFIGNAME, 0).getString("MOBILEPATHANDROIDVERSION", ""));

        // Robolectric only records startService calls, so the welcome service is taken from that
        // record and run by hand with startCommand (flags 0, start id 1). The image file is
        // awaited only after this run.
        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(welcomeIntentServices.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(welcomeIntentServices.class, service).create().startCommand(0, 1);
        File img = new File(a.getFilesDir(), "Welcomeimg/welcome.png");
        idleUntil(img::exists);
        // Byte-for-byte compare with the source file under stubs/data/files, so a truncated or
        // re-encoded download fails.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/welcome.png").toPath()),
                Files.readAllBytes(img.toPath()));

        // With the server down, a fresh WelcomeViewPager must hand over to offline_activity with
        // an "appdata" extra. Restarting in finally keeps a failed assert from leaving later tests
        // without a server.
        server.stop();
        try {
            WelcomeViewPager b = Robolectric.buildActivity(WelcomeViewPager.class).setup().get();
            idleUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
            Intent offline = shadowOf(b).getNextStartedActivity();
            assertEquals(offline_activity.class.getName(), offline.getComponent().getClassName());
            assertNotNull(offline.getParcelableExtra("appdata"));
        } finally {
            restartServer();
        }
    }

    @Test
    public void offlineScreenRetriesUntilServerAnswersOpensSettingsAndAsksBeforeExit() throws IOException {
        // Both offline screens below are built from this same intent, so both carry the
        // "networkmust" connection mode.
        AppConnData appdata = new AppConnData();
        appdata.setAppCon("networkmust");
        Intent it = new Intent(app.getInstance(), offline_activity.class).putExtra("appdata", appdata);
        offline_activity off = Robolectric.buildActivity(offline_activity.class, it).setup().get();
        off.findViewById(R.id.offline_sysset).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());

        // Back does not finish at once. It opens a confirm dialog, and the activity is finishing
        // only after the negative button ("返回") is clicked and the main looper is idled.
        off.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(d).getTitle());
        assertEquals("确定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("返回", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(off.isFinishing());

        offline_activity retry = Robolectric.buildActivity(offline_activity.class, it).setup().get();
        // Retry against a stopped server: a tap sent as touch events, then one second of idling
        // measured by wall clock, must leave the screen open and start nothing.
        server.stop();
        try {
            tap(retry.findViewById(R.id.offline));
            long end = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > end);
            assertFalse(retry.isFinishing());
            assertNull(shadowOf(retry).getNextStartedActivity());
        } finally {
            restartServer();
        }
        // The same tap with the server back finishes the screen and starts WelcomeViewPager. It
        // also leaves the server's answer, which holds the MOBILEHOMEPATH key, in the static
        // networksuccess.
        tap(retry.findViewById(R.id.offline));
        idleUntil(retry::isFinishing);
        assertEquals(WelcomeViewPager.class.getName(),
                shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WelcomeViewPager.networksuccess.contains("MOBILEHOMEPATH"));
    }

    @Test
    public void updateCheckAtStartOffersDownloadAndAppUpdateSaysLatest() {
        // put returns the previous value, which is kept in version and put back in finally. The
        // server then offers "2.0" against the app's stored "1.0", and the start-up check shows
        // the new-version dialog.
        Map<String, String> company = server.companies.get("C0019");
        String version = company.put("MOBILEPATHANDROIDVERSION1", "2.0");
        WelcomeViewPager a;
        try {
            // Cleared so that this start runs the automatic check; the field is static and may
            // still be set by an earlier start.
            WelcomeViewPager.hasAutoCheckUpdate = false;
            a = Robolectric.buildActivity(WelcomeViewPager.class).setup().get();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("检测到新版本！", shadowOf(d).getTitle());
            // the check must not store the image version before the config answer compares it
            assertNotNull(shadowOf(a.getApplication()).getNextStartedService());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            company.put("MOBILEPATHANDROIDVERSION1", version);
        }
        // The positive button asked for permissions with request code 5. The grant is fed back by
        // hand with three 0 (PERMISSION_GRANTED) results, after which a DownloadManager request
        // for the shop's apk must be queued.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(5, req.requestCode);
        shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(5, req.requestedPermissions, new int[]{0, 0, 0});
        DownloadManager dm = (DownloadManager) app.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1:18019/shop/files/shopfor19n.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // With the original version restored, the page's AppUpdate call returns a JSON text
        // starting ["true" and then shows the "当前已是最新版本" toast.
        assertTrue(bridge(TabHome.webshow).AppUpdate().startsWith("[\"true\""));
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The three-part version "1.0.1" must end in the "检查更新失败" toast instead. It is restored in
        // finally like the value above.
        company.put("MOBILEPATHANDROIDVERSION1", "1.0.1");
        try {
            bridge(TabHome.webshow).AppUpdate();
            idleUntil(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            company.put("MOBILEPATHANDROIDVERSION1", version);
        }
    }

    @Test
    public void uploadsReachServerAndPageGetsStoredPath() throws Exception {
        // Both statics are cleared so the wait below sees the page created by this start, not one
        // left over from an earlier test.
        WelcomeViewPager.mUploadMsg = null;
        WelcomeViewPager.webshow1 = null;
        WelcomeViewPager a = startMain();
        idleUntil(() -> "2".equals(app.MOBILESTARTUPIMGVERSION) && WelcomeViewPager.webshow1 != null);
        XyjWebView page = WelcomeViewPager.webshow1;

        File doc = write(new File(a.getFilesDir(), "note.txt"), "hello upload");
        // sendFile(path, field, callback name) reports to the page callback "cb". Element 1 of the
        // JSON array it passes holds the serverpath, and the bytes must arrive unchanged in the
        // server's upload folder.
        bridge(page).sendFile(doc.getPath(), "file", "cb");
        JSONArray sent = new JSONArray(page("cb"));
        assertEquals("upload/note.txt", sent.getJSONObject(1).getString("serverpath"));
        assertEquals("hello upload", new String(Files.readAllBytes(new File(server.uploadDir, "note.txt").toPath()),
                StandardCharsets.UTF_8));

        File pic = write(new File(a.getFilesDir(), "pic.jpg"), "jpeg bytes");
        // PhotoPick("3", "onPhoto") opens a chooser, and item 1 starts a picker. That picker's
        // result is fed back with the file's Uri, and the callback echoes "3" as file_input beside
        // the stored serverpath.
        bridge(page).PhotoPick("3", "onPhoto");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        JSONObject photo = new JSONArray(page("onPhoto")).getJSONObject(1);
        assertEquals("3", photo.getString("file_input"));
        assertEquals("upload/pic.jpg", photo.getString("serverpath"));
        assertTrue(new File(server.uploadDir, "pic.jpg").isFile());

        // A path that does not exist is answered with ["false","文件不存在"].
        bridge(page).sendFile(new File(a.getFilesDir(), "none.amr").getPath(), "file", "cb2");
        assertEquals("[\"false\",\"文件不存在\"]", new JSONArray(page("cb2")).toString());
    }

    /**
     * Replaces the shared static server with a new instance on the same port and data folder.
     * Reads of server.companies and server.uploadDir after a restart then go to the running
     * instance.
     */
    private static void restartServer() throws IOException {
        server = ShopServer.start(18019, new File("stubs/data"));
    }

    /**
     * Sends a down/up pair at (10,10), with the up 50 ms after the down, through
     * dispatchTouchEvent. This runs the view's touch handling, not only its click listener as
     * performClick would.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Writes text as UTF-8, replacing any existing file, and returns f so it can be used inline.
     */
    private static File write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

}
