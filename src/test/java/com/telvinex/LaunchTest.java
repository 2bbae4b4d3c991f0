/*
 * Starts the launcher activity with different intents, then checks which screen it opens next and
 * which page URL it leaves in appOpenUrl for the main screen. Push payloads reach that URL by
 * several routes: a plain "ext" extra, a serialized message under "key_message" on one brand, an
 * "entity" extra on another, or a receiver that stores the payload for the next launch.
 */
package com.telvinex;

import static com.telvinex.startopening.WelcomeViewPager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.telvinex.offlinepush.receiver.VivoPushMessageReceiver;
import com.telvinex.shopfor19n.*;
import com.telvinex.startopening.*;

import common.mobile.push.model.PushMessage;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@Config(shadows = MainScreenTest.PageWebView.class)
public class LaunchTest extends AppTestBase {
    /**
     * Each push payload's ext value is appended to this page URL.
     */
    private static final String PUSHPAGE = "file:///android_asset/dist/index.html?ext=";

    /** Starts the launcher and returns the class name of the screen it opened. */
    private static String launch(Intent intent) {
        WelActivity wel = Robolectric.buildActivity(WelActivity.class, intent).setup().get();
        // In every route here, the launcher finishes itself once it has started the next screen.
        assertTrue(wel.isFinishing());
        return shadowOf(wel).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void deepLinkOpensGuideFirstThenItsPageInFirstWaitView() throws Exception {
        // The space and plus in the page check that the deep link's encoding round-trips.
        String page = "file:///android_asset/mjcb/dlq/goods/goods.html?id=7&n=a b+c";
        // A first launch goes to the guide, yet the deep-link page is kept and shown in the first
        // wait tab once the main screen starts.
        assertEquals(GuideActivity.class.getName(), launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("shopfor19n://open?openurl=" + URLEncoder.encode(page, "UTF-8")))));
        startMain();
        assertEquals(TAB_WAIT1, viewPager.getCurrentItem());
        assertEquals(page, Wait1Fragment.webshow.getUrl());
    }

    @Test
    public void pushPayloadOfEachChannelBecomesTheOpenPage() {
        launch(new Intent().putExtra("ext", "e1"));
        assertEquals(PUSHPAGE + "e1", appOpenUrl);
        ShadowBuild.setBrand("Xiaomi");
        PushMessage message = new PushMessage();
        message.extra.put("ext", "e2");
        launch(new Intent().putExtra("key_message", message));
        assertEquals(PUSHPAGE + "e2", appOpenUrl);
        // A message without extras must not break the launch.
        launch(new Intent().putExtra("key_message", new PushMessage()));
        ShadowBuild.setBrand("OPPO");
        // For this brand, the payload is read from "entity" even when other extras come first.
        launch(new Intent().putExtra("other", "x").putExtra("entity", "e3"));
        assertEquals(PUSHPAGE + "e3", appOpenUrl);
        // Robolectric registers no manifest receiver: deliver the vivo push as the system would
        new VivoPushMessageReceiver().onReceive(app.getInstance(), new Intent().putExtra("ext", "e4"));
        // A plain launch picks up the payload the receiver stored.
        launch(new Intent());
        assertEquals(PUSHPAGE + "e4", appOpenUrl);
        isAppOpen = false;
        launch(new Intent());
        // With no payload left, a plain launch does not set isAppOpen.
        assertFalse(isAppOpen);
    }

    @Test
    public void guideDotsFollowPagesAndStartImageOpensMainAndIsNotShownAgain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(3, guide.viewPager.getAdapter().getCount());
        // The order includes jumps and a revisit. Each time, only the dot of the current page is
        // enabled.
        for (int page : new int[]{0, 2, 1, 2}) {
            guide.viewPager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, guide.dots[i].isEnabled());
            }
        }
        guide.findViewById(R.id.iv_start).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(WelcomeViewPager.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // After the start image has been used, the launcher skips the guide.
        assertEquals(WelcomeViewPager.class.getName(), launch(new Intent()));
    }
}
