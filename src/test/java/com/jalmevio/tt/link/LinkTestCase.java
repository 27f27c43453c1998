/*
 * Base for the app's Robolectric tests. Before each test it resets the backend and the app-wide
 * state an earlier test can leave behind, then runs the launcher screen once. Subclasses then seed
 * the backend through server, write a session with signedIn, and start and drive screens with the
 * helpers here. The app's HTTP answers are posted to the main looper, which Robolectric runs only
 * when told, so waitFor and settle alternate idling that looper with short real sleeps that give
 * the request threads time to answer.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.EntranceActivity;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;
import linkserver.LinkServer;
import linkserver.Model.Group;
import linkserver.Model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the replacement backend (stubs/server), started once on link.host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class LinkTestCase {

    protected LinkServer server;

    @Before
    public void startBackend() {
        server = LinkServer.start();
        // Clears whatever an earlier test stored on the backend, so every test starts from the
        // same seed.
        server.reset();
        // Chat login, share platform info, the share flag and the geocoder's answer are static and
        // would otherwise carry over from the test before.
        RongIM.getInstance().logout();
        com.umeng.socialize.UMShareAPI.setPlatformInfo(null);
        DeviceGeocoder.answer = new ArrayList<>();
        com.umeng.socialize.ShareAction.setShared(false);
        // the app starts from its launcher, which every screen's requests rely on (EntranceActivity.instance.imei)
        Robolectric.buildActivity(EntranceActivity.class).setup();
        // The launcher may ask for another screen; dropping that intent keeps nextStarted in the
        // tests from returning it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            // the clock restarts with each test: forget the last click of the one before
            java.lang.reflect.Field last = HelperUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1);
            // each test has its own storage folders: forget the FileProvider roots of the one before
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // Glide outlives a test: a load whose answer the last test's looper dropped never ends, and a
            // later load of the same picture (every user's default avatar) would wait on it; start a new one
            java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            glide.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflective failure means a field was not found, so the test fails here instead of
            // running with stale state.
            throw new AssertionError(e);
        }
    }

    /** The device has this fix from the provider (location granted) and the geocoder this answer (none for a null street); the app starts from its launcher again. */
    protected static void locatedAt(String provider, double latitude, double longitude, String street, String city) {
        // The permission is granted before the launcher is rebuilt below, so the launcher can read
        // the fix instead of being denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Emptied first so an answer from an earlier call does not remain; with a null street the
        // list stays empty and the geocoder finds nothing.
        DeviceGeocoder.answer.clear();
        if (street != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, street);
            address.setLocality(city);
            DeviceGeocoder.answer.add(address);
        }
        Robolectric.buildActivity(EntranceActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Idles the main looper (advancing its clock) until the condition holds: the app's HTTP answers arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The ten-second limit is real time, not looper time. Each round idles the looper 50 ms,
        // tests the condition, then sleeps 20 ms so the threads doing the app's requests can post
        // their answers.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is tested only after an idle, so even a condition that is already true
            // costs one 50 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's pending requests finish and their answers run. */
    protected static void settle() {
        // Fifteen rounds advance the looper 1.5 s in all and take at least 300 ms of real time.
        // Unlike waitFor there is no condition, so callers check the result themselves.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks after the app's fast-click guard has let time pass. */
    protected static void click(View view) {
        // Runs the pending looper tasks and advances its clock one second before the tap, so the
        // fast-click guard does not drop the tap as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The user leaves the screen (back) at once, before its answers have arrived: it finishes and is destroyed. */
    protected static <T extends Activity> T leftAtOnce(ActivityController<T> screen) {
        // finish() comes first so the activity reports isFinishing() through pause, stop and
        // destroy, as it would after back.
        screen.get().finish();
        return screen.pause().stop().destroy().get();
    }

    /** The text of a string resource of the app. */
    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the app asked for (checked by its class), built and shown. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** LoginActivity with this phone and password typed in, and the login button tapped. */
    protected static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.communication_login_phone, phone);
        type(login, R.id.communication_login_password, password);
        click(login.findViewById(R.id.communication_login));
        return login;
    }

    /** A group on the backend, owned by its first member. */
    protected Group group(String name, User... members) {
        // The id is taken and the group stored under the server's lock, so other code that locks
        // the server never sees one without the other.
        synchronized (server) {
            Group g = new Group();
            g.id = server.state().nextId("group");
            g.name = name;
            // At least one member is needed: with none, members[0] throws.
            g.ownerId = members[0].id;
            for (User u : members) {
                g.members.add(u.id);
                g.nickNames.put(u.id, u.nickName);
            }
            server.state().groups.put(g.id, g);
            return g;
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next recorded intent off the queue and returns null when nothing
        // more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A user who registered earlier and signed in on this device: the session keys a login writes. */
    protected User signedIn(String mobile) {
        return signedIn(server.addUser(mobile, "secret1"));
    }

    /** The session keys of this user's login on this device. */
    protected static User signedIn(User u) {
        // The keys are written as the app reads them. id is stored as text, token holds the chat
        // token and myToken the API token.
        SharedUtil.putString("Frist", "dd");
        SharedUtil.putString("id", u.id + "");
        SharedUtil.putString("token", u.chatToken);
        SharedUtil.putString("nickname", u.nickName);
        SharedUtil.putString("myToken", u.apiToken);
        return u;
    }
}
