/*
 * Checks MainActivity with a signed-in user. Each bottom button must move the pager to its own
 * page. When no location provider is on, a GPS prompt shows; declining it finishes the screen, and
 * accepting it waits for location to be enabled. Destroying the screen sends a usage-time entry to
 * the backend. The prompt is found among all dialogs shown in the test, since a second
 * MainActivity is built there after the first one finishes.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalmevio.tt.link.fragment.MineFragment;
import com.jalmevio.tt.link.fragment.MyConversationListFragment;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;

import linkserver.Model.LogEntry;
import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's four tabs, its permission prompts and the usage-time log. */
public class MainScreenTest extends LinkTestCase {

    @Test
    public void fourTabsFollowTheirButtons() {
        User user = signedIn("13900000003");
        MainActivity main = HomeWebTest.home().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(0) instanceof ShareMemberFragment);
        // No dialog, the GPS prompt included, is shown when the screen opens here.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        click(main.findViewById(R.id.self));
        // R.id.self maps to the last page, 3; the clicks below walk down to pages 2, 1 and 0.
        assertEquals(3, pager.getCurrentItem());
        TextView name = MineFragment.instance.getView().findViewById(R.id.name_mine);
        // The name on the card comes from the backend, so the test waits for the signed-in user's
        // nickname to appear.
        waitFor("my card", () -> user.nickName.equals(name.getText().toString()));

        click(main.findViewById(R.id.find));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pages.getItem(2) instanceof MyConversationListFragment);
        assertTrue(pages.getItem(2).getView().findViewById(R.id.to_contacts_list).isShown());

        click(main.findViewById(R.id.human));
        assertEquals(1, pager.getCurrentItem());
        RecyclerView news = pages.getItem(1).getView().findViewById(R.id.recycleview_know);
        // The adapter is checked for null because the list may not have one yet on the first
        // polls.
        waitFor("news rows", () -> news.getAdapter() != null && news.getAdapter().getItemCount() > 0);

        click(main.findViewById(R.id.weixin));
        assertEquals(0, pager.getCurrentItem());
    }

    /** The screen's GPS prompt, if it shows. */
    private static Dialog gpsPrompt(MainActivity main) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Two checks pick the prompt. The button id marks the GPS prompt, and the base context
            // must be this activity, because getShownDialogs still holds the first MainActivity's
            // prompt when the second one is built.
            if (d.findViewById(R.id.cnacel_dialog_open2) != null && ((ContextWrapper) d.getContext()).getBaseContext() == main) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void permissionPromptsAndDecliningGpsCloses() {
        signedIn("13900000004");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS and network both off, the screen opens the prompt during setup.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog gps = gpsPrompt(main);
        assertTrue(gps != null && gps.isShowing());
        assertFalse(main.isFinishing());
        gps.findViewById(R.id.cnacel_dialog_open2).performClick();
        assertTrue(main.isFinishing());

        // back from the location settings: the prompt stays while location is off, and closes once it is on
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        gps = gpsPrompt(main);
        gps.findViewById(R.id.sure_dialog_open2).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Coming back with location still off leaves the prompt up, so the user can try again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(gps.isShowing());
        gps.findViewById(R.id.sure_dialog_open2).performClick();
        settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // GPS is turned on before the result arrives. The prompt then closes even though the
        // result is RESULT_CANCELED, so the screen goes by the provider state, not by the result
        // code.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(gps.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closingMainLogsTheUsageTime() {
        User user = signedIn("13900000005");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the requests started at launch finish first, so the log found afterwards is the one
        // sent on destroy.
        settle();
        controller.pause().stop().destroy();
        waitFor("usage log", () -> !server.logs().isEmpty());
        LogEntry log = server.logs().get(0);
        assertEquals(user.id, log.userId);
        // The entry carries the start time the app recorded, and an end time no earlier than that.
        assertEquals(Myapp.instance.startTime, log.startTime);
        assertTrue(log.endTime >= log.startTime);
    }
}
