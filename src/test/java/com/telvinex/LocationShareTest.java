/*
 * Tests the location, geocoding and sharing bridge calls against the server run by PayTest. The
 * Geocoder is shadowed so every instance answers with the single place built in open(). Answers
 * arrive through page callbacks read with page().
 */
package com.telvinex;

import static com.telvinex.PayTest.OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.telvinex.javascriptinterface.AppInterace;
import com.telvinex.shopfor19n.app;
import com.telvinex.shopfor19n.apshare.ShareEntryActivity;
import com.telvinex.startopening.TabHome;
import com.telvinex.startopening.WelcomeViewPager;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** CurrentLocation, address2geo, shareMsg and the Alipay share callback. */
@Config(shadows = LocationShareTest.Places.class)
public class LocationShareTest extends AppTestBase {
    private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private WelcomeViewPager a;
    private AppInterace b;

    /** The platform's geocoder with one place for every Geocoder (Robolectric's keeps places per instance). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static so the Geocoder instances the app creates all see the place set in open().
         */
        static Address place;

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            // Reverse geocoding returns the one place whatever the coordinates.
            l.onGeocode(Collections.singletonList(place));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
            l.onGeocode(name.contains(place.getFeatureName()) ? Collections.singletonList(place) : Collections.emptyList());
        }
    }

    @BeforeClass
    public static void ownServer() throws IOException {
        PayTest.ownServer();
    }

    @AfterClass
    public static void stopServer() {
        PayTest.stopServer();
    }

    @Before
    public void open() {
        // The static manager is cleared so a test never starts with one held from before.
        AppInterace.locationManager = null;
        // Points the app at PayTest's server so that shares are recorded where the test reads
        // them.
        app.getInstance().setBASEURL(PayTest.serverUrl);
        Address p = Places.place = new Address(Locale.CHINA);
        p.setFeatureName("科技园路1号");
        p.setAddressLine(0, "南山区科技园路1号");
        p.setCountryName("中国");
        p.setAdminArea("广东省");
        p.setLocality("深圳市");
        p.setSubLocality("南山区");
        p.setThoroughfare("科技园路");
        p.setLatitude(22.54);
        p.setLongitude(113.95);
        a = startMain();
        b = bridge(TabHome.webshow);
    }

    /**
     * Flattens the callback JSON into one string so a whole answer can be compared at once.
     */
    private static String where(String fn) throws Exception {
        JSONObject o = new JSONObject(page(fn));
        return o.getString("flag") + " " + o.getDouble("latitude") + "," + o.getDouble("longitude") + " " + o.getString("addr")
                + " " + o.getString("country") + o.getString("province") + o.getString("city") + o.getString("district")
                + o.getString("street");
    }

    @Test
    public void currentLocationAsksPermissionThenAnswersPositionAndAddress() throws Exception {
        LocationManager lm = a.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String here = "true 22.54,113.95 南山区科技园路1号 中国广东省深圳市南山区科技园路";
        // Without permission, the call requests code 2 and answers only after the grant.
        assertEquals(OK, b.CurrentLocation("loc.asked"));
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(PERMS);
        a.onRequestPermissionsResult(2, PERMS, new int[] {0, 0, 0});
        assertEquals(here, where("loc.asked"));
        // With permission already held, the call answers without asking.
        assertEquals(OK, b.CurrentLocation("loc.held"));
        assertEquals(here, where("loc.held"));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no last fix and location off, the flag is false.
        shadowOf(lm).setLocationEnabled(false);
        assertEquals(OK, b.CurrentLocation("loc.none"));
        assertEquals("false", new JSONObject(page("loc.none")).getString("flag"));
    }

    @Test
    public void address2geoAnswersPositionOfKnownAddress() throws Exception {
        assertEquals(OK, b.address2geo("深圳市", "科技园路1号", "geo.hit"));
        JSONArray hit = new JSONArray(page("geo.hit"));
        assertEquals("true 22.54,113.95", hit.get(0) + " " + hit.getJSONObject(1).get("lat") + "," + hit.getJSONObject(1).get("lng"));
        assertEquals(OK, b.address2geo("深圳市", "无名路9号", "geo.miss"));
        // A miss answers with an error text, not an empty position.
        assertEquals("[\"false\",\"系统定位失败，请重试\"]", page("geo.miss"));
    }

    private Intent share() {
        assertEquals(OK, b.shareMsg("https://shop.example/p/1", "好物推荐", "快来看看", null));
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share panel opens the system share sheet.
        assertEquals("更多", shadowOf(panel).getItems()[0].toString());
        shadowOf(panel).clickOnItem(0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void shareOffersTheShareSheetAndRecordsSharesOfMembers() throws InterruptedException {
        int before = server.shares.size();
        share();
        // Waits for the named callback thread of the share made while logged out, so any record it
        // made is in place before the count below.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ShareSDK-callback")) {
                t.join();
            }
        }
        PayTest.login(b);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent sheet = share(), send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " 好物推荐 快来看看",
                sheet.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        idleUntil(() -> server.shares.size() > before);
        // Only the logged-in share added a record, and it carries the member's id.
        assertEquals(Collections.singletonList("M1001"), server.shares.subList(before, server.shares.size()));
    }

    @Test
    public void alipayShareCallbackCloses() {
        // The share callback screen finishes as soon as it starts.
        assertTrue(Robolectric.buildActivity(ShareEntryActivity.class).setup().get().isFinishing());
    }
}
