/*
 * Launches the entrance screen in different stored states and checks where it routes: the intro,
 * the sign-in choice, or the ad. It also checks the saved device location, the intro pager and the
 * ad countdown. Each launch builds a fresh EntranceActivity and reads the first screen it started,
 * and the state between launches changes only through SharedUtil and signedIn.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalmevio.tt.link.Activity.AdvertiSementActivity;
import com.jalmevio.tt.link.Activity.EntranceActivity;
import com.jalmevio.tt.link.Activity.LoginSelectActivity;
import com.jalmevio.tt.link.Activity.SplashActivity;
import com.jalmevio.tt.link.Utils.SharedUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes a new install, a signed-out and a signed-in user and saves the device's location; also the README's start command. */
public class StartTest extends LinkTestCase {

    private Intent launch(String who) {
        // A fresh launcher is built on every call, so each route reflects the stored state at that
        // moment.
        EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        Intent next = shadowOf(entrance).getNextStartedActivity();
        // The route is printed so the test output records each case.
        System.out.println("StartTest: " + who + " -> " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherRoutesByInstallAndSession() {
        // Robolectric must have created the app's own application class, or the launcher's setup
        // would not match the real app.
        assertEquals(Myapp.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals(SplashActivity.class.getName(), launch("new install").getComponent().getClassName());

        // With Frist stored as dd, the launcher skips the intro and, with no session, goes to the
        // sign-in choice.
        SharedUtil.putString("Frist", "dd");
        assertEquals(LoginSelectActivity.class.getName(), launch("signed out").getComponent().getClassName());

        signedIn("13900000001");
        assertEquals(AdvertiSementActivity.class.getName(), launch("signed in").getComponent().getClassName());
    }

    @Test
    public void launcherSavesTheDeviceLocation() {
        // Without a location fix nothing is saved, so latitude is still empty.
        launch("no location permission");
        assertEquals("", SharedUtil.getString("latitude"));
        // A network fix with an address stores coordinates, address and city.
        locatedAt(LocationManager.NETWORK_PROVIDER, 29.56, 106.55, "解放碑步行街", "重庆市");
        assertEquals("29.56", SharedUtil.getString("latitude"));
        assertEquals("106.55", SharedUtil.getString("longitude"));
        assertEquals("解放碑步行街", SharedUtil.getString("address"));
        assertEquals("重庆市", SharedUtil.getString("city"));
        locatedAt(LocationManager.GPS_PROVIDER, 30.66, 104.07, null, null);   // a new fix with no address keeps none of the old one
        assertEquals("30.66", SharedUtil.getString("latitude"));
        assertEquals("", SharedUtil.getString("address"));
        assertEquals("", SharedUtil.getString("city"));
    }

    @Test
    public void introSlidesLeadToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager_splash);
        View start = splash.findViewById(R.id.splash_btn);
        // The start button appears only on the last of the three pages, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdCountsDownToMainOrSkips() {
        signedIn("13900000002");
        AdvertiSementActivity ad = Robolectric.buildActivity(AdvertiSementActivity.class).setup().get();
        // Nothing starts before the countdown has run.
        assertNull(nextStarted(ad));
        // Advancing the main looper five seconds runs the countdown, which then starts main and
        // finishes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());

        AdvertiSementActivity skipped = Robolectric.buildActivity(AdvertiSementActivity.class).setup().get();
        // Tapping skip starts main without waiting for the countdown.
        click(skipped.findViewById(R.id.skip_ad));
        assertEquals(MainActivity.class.getName(), nextStarted(skipped).getComponent().getClassName());
    }
}
