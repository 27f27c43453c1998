/*
 * Robolectric tests of the version check run by the login screens, and of logging out.
 * versionDialog picks one screen's version dialog out of all the dialogs shown so far. update
 * walks through one download: it taps update, runs the MyIntentDialogService the screen started,
 * waits for 100%, then denies the install permission once. The tests cover a failed download and a
 * successful one, a forced update whose cancel closes the screen, a package that fails the install
 * check, no dialog when the versions match, and a log out that clears the stored session while the
 * server refuses the old token.
 */
package com.jalmevio.tt.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.LoginSelectActivity;
import com.jalmevio.tt.link.Activity.MineSettingActivity;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.fragment.MineFragment;
import com.jalmevio.tt.link.service.MyIntentDialogService;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import linkserver.Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** App update (optional and forced) and log out. */
public class UpdateLogoutTest extends LinkTestCase {

    /** The version dialog the screen shows, or null. */
    private static Dialog versionDialog(Activity screen) {
        // ShadowDialog keeps every dialog shown during the test, including those of screens built
        // earlier. A match therefore needs the version text view, a dialog that is showing, and
        // this screen underneath.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A Dialog's context wraps the activity in a theme wrapper, so the activity is its
            // base context.
            if (d.isShowing() && d.findViewById(R.id.code_new_version) != null && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
                return d;
            }
        }
        return null;
    }

    /**
     * Waits for the version dialog, taps "update" and runs the download service the screen started;
     * "install" then asks for the install permission, and its denial opens the unknown-sources settings.
     */
    private static void update(Activity screen, TextView progress, View install) {
        waitFor("version dialog", () -> versionDialog(screen) != null);
        click(versionDialog(screen).findViewById(R.id.sure_dialog));
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentDialogService.class.getName(), download.getComponent().getClassName());
        // The started service does not run by itself; the test builds it from the captured intent
        // and delivers one start command with start id 1.
        Robolectric.buildService(MyIntentDialogService.class, download).create().startCommand(0, 1);
        waitFor("download", () -> "100%".equals(progress.getText().toString()));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);   // Robolectric keeps it between tests
        click(install);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // The install button asks for REQUEST_INSTALL_PACKAGES with request code 0. The test
        // answers with a denial directly, and that denial must open the unknown-sources settings
        // for this package.
        assertEquals(0, ask.requestCode);
        assertArrayEquals(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, ask.requestedPermissions);
        screen.onRequestPermissionsResult(0, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = nextStarted(screen);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        shadowOf(app).clearNextStartedActivities();   // the permission request's own screen
        // Allowed again so that the caller's next install click goes on to the install itself.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledThroughTheFileProvider() {
        server.setVersion("1.1", 0);
        String url = server.state().version.url;
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.apk");
        // a download that fails closes the progress, says so and offers the update again
        server.state().version.url = "/public/apk/gone.apk";
        LoginActivity failed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("version dialog", () -> versionDialog(failed) != null);
        click(versionDialog(failed).findViewById(R.id.sure_dialog));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MyIntentDialogService.class, download).create().startCommand(0, 1);
        waitFor("failure", () -> "下载失败".equals(toast()));
        // No progress dialog may stay showing after the failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.findViewById(R.id.progress_txt) != null && d.isShowing());
        }
        assertNotNull(versionDialog(failed));
        // No partial apk may stay in the cache either.
        assertFalse(apk.exists());
        // Restored so that the next screen downloads the real package.
        server.state().version.url = url;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("version dialog", () -> versionDialog(login) != null);
        Dialog version = versionDialog(login);
        // Both the version line and the notes come from the server's version 1.1.
        assertEquals("版本： 1.1", ((TextView) version.findViewById(R.id.code_new_version)).getText().toString());
        assertEquals("版本 1.1 更新说明", ((TextView) version.findViewById(R.id.txt_new_version)).getText().toString());

        update(login, login.progress_txt, login.install_progress);
        // The version dialog closes once the update starts.
        assertFalse(version.isShowing());
        // the apk is kept in the app's own folder, out of other apps' reach
        assertEquals(server.state().version.size, apk.length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "new.apk").exists());
        click(login.install_progress);
        // The install uses ACTION_VIEW with the apk MIME type and a content Uri from the app's
        // FileProvider. Read permission is granted so that the installer can open a file kept in
        // the app's cache.
        Intent install = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jalmevio.tt.link.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateClosesOnCancelAndAForeignPackageIsNotInstalled() {
        server.setVersion("2.0", 1);
        LoginSelectActivity declined = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        waitFor("version dialog", () -> versionDialog(declined) != null);
        // In a forced update, the cancel button closes the screen itself.
        click(versionDialog(declined).findViewById(R.id.cnacel_dialog));
        assertTrue(declined.isFinishing());
        LoginSelectActivity left;
        synchronized (server) {   // the version answer only after the screen was closed
            left = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
            // Back is pressed while the server is still held, so the screen closes before the
            // version answer arrives; no dialog may then appear on it.
            left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        settle();
        assertNull(versionDialog(left));

        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        update(select, select.progress_txt, select.install_progress);
        click(select.install_progress);
        // The downloaded 2.0 package fails the check: a toast says so, and no install screen
        // starts.
        assertEquals("安装包校验失败", toast());
        assertNull(nextStarted(select));

        // With the server reporting 1.0, no version dialog is shown.
        server.setVersion("1.0", 0);
        LoginActivity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        assertNull(versionDialog(current));
    }

    @Test
    public void logOutClearsTheSessionAndTheOldTokenIsRefused() throws Exception {
        User user = signedIn("13911115555");
        String oldToken = user.apiToken;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.self));
        // The settings entry is reached through MineFragment.instance after the self tab is
        // clicked.
        click(MineFragment.instance.getView().findViewById(R.id.setting_mine));
        Intent settings = nextStarted(main);
        assertEquals(MineSettingActivity.class.getName(), settings.getComponent().getClassName());
        MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class, settings).setup().get();

        click(setting.findViewById(R.id.signout_mine_setting));
        waitFor("log out", setting::isFinishing);
        // Log out opens the login screen and finishes both the settings screen and the main
        // screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The id and both tokens are emptied, and the stored Alias is checked as well.
        assertEquals("", SharedUtil.getString("id"));
        assertEquals("", SharedUtil.getString("myToken"));
        assertEquals("", SharedUtil.getString("token"));
        assertEquals("6002", SharedUtil.getString("Alias"));
        // The server dropped the token as well.
        assertNull(user.apiToken);

        // The old token is tried by hand: a POST to getAllUserUrl with userId and a sign made as
        // the MD5 of Appkey, Secret and the old token.
        HttpURLConnection http = (HttpURLConnection) new URL(LinkAppUrl.getAllUserUrl).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("userId=" + user.id + "&sign=" + PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + oldToken))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertNotNull(answer);
        // The answer must be a code -1 refusal saying that the login has expired.
        assertTrue(answer, answer.contains("\"code\":-1") && answer.contains("登录已失效"));
    }
}
