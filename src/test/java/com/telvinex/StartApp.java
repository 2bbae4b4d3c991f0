/*
 * Starts WelActivity from a launcher intent. Robolectric records startActivity calls without
 * launching them, so the test builds and sets up each recorded next activity in turn until one
 * starts nothing with a component. GuideActivity is the only step driven by hand: it is paged to
 * item 2 and its start button is clicked. After three seconds of main-looper time and a wait for
 * the home tab's URL, the test prints each tab's URL. It then draws the last activity's decor view
 * into a bitmap that is saved as PNG.
 */
package com.telvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telvinex.shopfor19n.GuideActivity;
import com.telvinex.shopfor19n.R;
import com.telvinex.shopfor19n.WelActivity;
import com.telvinex.startopening.Tab1Fragment;
import com.telvinex.startopening.Tab2Fragment;
import com.telvinex.startopening.Tab3Fragment;
import com.telvinex.startopening.Tab4Fragment;
import com.telvinex.startopening.TabHome;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches the app as Android would, follows it to the main screen,
 * prints the page loaded in each tab and saves a picture of the screen to target/start.png (drawn
 * with real pixels when run with -Drobolectric.graphicsMode=NATIVE, which needs Robolectric's native
 * graphics library: Linux x86_64, macOS or Windows).
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telvinex.shopfor19n", WelActivity.class.getName());
        Activity current = Robolectric.buildActivity(WelActivity.class, launch).setup().get();
        Intent next = shadowOf(current).getNextStartedActivity();
        // Ends when no activity was started or the intent names no component, since only an
        // explicit class can be built here.
        while (next != null && next.getComponent() != null) {
            System.out.println("started " + next.getComponent().getShortClassName());
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // The click on iv_start lets the loop pick up whatever the guide starts next.
            if (current instanceof GuideActivity) {
                ((GuideActivity) current).viewPager.setCurrentItem(2);
                current.findViewById(R.id.iv_start).performClick();
            }
            next = shadowOf(current).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> TabHome.webshow.getUrl() != null);
        System.out.println("home: " + TabHome.webshow.getUrl());
        System.out.println("tab1: " + Tab1Fragment.webshow.getUrl());
        System.out.println("tab2: " + Tab2Fragment.webshow.getUrl());
        System.out.println("tab3: " + Tab3Fragment.webshow.getUrl());
        System.out.println("tab4: " + Tab4Fragment.webshow.getUrl());
        View screen = current.getWindow().getDecorView();
        // Uses the decor view's laid-out size; Bitmap.createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }
}
