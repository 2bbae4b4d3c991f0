package com.telvinex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.shopfor19n.app;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Starts the server stand-in once, resets the app's static state, and drives the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ShopServer server;

    @Before
    public void startServerAndReset() throws IOException {
        if (server == null) {
            server = ShopServer.start(18019, new File("stubs/data"));
        }
        app.isFirstRun = "1";
        app.CUSERID = "";
        app.USERNO = "";
        app.USERNAME = "";
        app.TOTPKEY = "";
        app.MOBILESTARTUPIMGVERSION = "0";
        app.getInstance().setLoginuser(null);
        WelcomeViewPager.isAppOpen = false;
        WelcomeViewPager.appOpenUrl = "";
        WelcomeViewPager.networksuccess = "";
        WelcomeViewPager.hasAutoCheckUpdate = true;
        WelcomeViewPager.webshow1 = null;
        WelcomeViewPager.mUploadMsg = null;
        // FileProvider keeps the folders of the first app it saw; each test has a new app folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the main screen and lets the welcome page hand over to the home tab. */
    protected static WelcomeViewPager startMain() {
        WelcomeViewPager activity = Robolectric.buildActivity(WelcomeViewPager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Waits for the page call fn(arg); returns the JSON text of arg: '<json>', '<json \\u-escaped>' or "<json quoted>". */
    protected static String page(String fn) throws Exception {
        String p = "javascript:" + fn + "(";
        idleUntil(() -> String.valueOf(lastUrl(WelcomeViewPager.webshow1)).startsWith(p));
        String u = lastUrl(WelcomeViewPager.webshow1), lit = u.substring(p.length(), u.length() - 1);
        String in = lit.substring(1, lit.length() - 1);
        return lit.matches("'[\\[{].*") ? in : (String) new JSONTokener(lit.startsWith("'") ? '"' + in + '"' : lit).nextValue();
    }

    protected static AppInterace bridge(WebView view) {
        return (AppInterace) shadowOf(view).getJavascriptInterface("AppInterace");
    }

    protected static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }
}
