/*
 * Follows an update offered by the cloud through the update check, its dialog and the download, up
 * to the system installer. setUp clears the UpdateManager and ClientUpdater singletons and the
 * launched flag, binds dev-1, and builds an offer one version above the installed one with a
 * 200,000-byte package of seeded random bytes. Launching signs in, and the check made during
 * sign-in shows UpdateTranslucentActivity. The dialog's update button starts UpdateService, which
 * the test runs itself through Robolectric, and the install intent is then taken from the
 * activities the app started. A forced offer hides the ways to put it off, and a package changed
 * after the check is deleted with a toast instead of being installed.
 */
package com.baidu.spil.ai.assistant.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.PackageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import standin.cloud.AccountApi;
import standin.cloud.MessageApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private SpeakerCloud cloud;
    /**
     * Built fresh in setUp; a test may change its fields before MessageApi.offer posts it.
     */
    private MessageApi.Offer offer;

    @Before
    public void setUp() throws Exception {
        // the updater singletons of an earlier test hold its application
        for (Class<?> type : new Class<?>[] {UpdateManager.class, ClientUpdater.class}) {
            // Looked up by the name "instance"; getDeclaredField throws if either class has no
            // field of that name.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset along with the singletons so every test starts from the same launch state.
        UpdateManager.setLaunched(false);
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        offer = new MessageApi.Offer();
        // One above the installed version code so the offer counts as newer; versionName is what
        // the dialog shows as V1.4.0.
        offer.versionCode = PackageUtil.getVersionCode(Flow.app()) + 1;
        offer.versionName = "1.4.0";
        offer.changelog = "留言可以连续播放";
        offer.apk = new byte[200_000];
        // The fixed seed 7 gives the same package bytes on each run; the first test compares them
        // byte for byte with the downloaded file.
        new Random(7).nextBytes(offer.apk);
        Flow.grantAll();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void anOfferedVersionIsShownDownloadedAndInstalled() throws Exception {
        MessageApi.offer(cloud, offer);
        String[] asked = new String[1];
        // The decorator keeps the versionname query of the check request, so the test can see
        // which version the app reported.
        cloud.decorate((req, headers) -> {
            if (req.path.endsWith("/clientupdate/check")) {
                asked[0] = req.query.get("versionname");
            }
        });
        UpdateTranslucentActivity host = launch();
        // the check gives the version the app reports to the speaker cloud and in its settings
        assertEquals("1.3.7", asked[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // texts joins the four views' text with newlines, so the expected string is version,
        // changelog and both button labels in that order; on failure the message shows the actual
        // text.
        assertTrue(texts(dialog), texts(dialog).contains("V1.4.0\n留言可以连续播放\n立即更新\n以后再说"));
        dialog.findViewById(R.id.bt_update).performClick();
        Flow.idle(0);
        // With an optional offer the host finishes once update is tapped; the forced test expects
        // it to stay open.
        assertTrue(host.isFinishing());
        // the download service: the package comes down, then the installer gets it from the provider
        download();
        Intent[] install = new Intent[1];
        Flow.waitFor("the installer", () -> (install[0] = installer()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        Uri uri = install[0].getData();
        assertEquals(Flow.app().getString(R.string.file_provide), uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file named by the URI's last segment under the "update" external files directory
        // must hold exactly the offered bytes.
        assertArrayEquals(offer.apk, Files.readAllBytes(
                new File(Flow.app().getExternalFilesDir("update"), uri.getLastPathSegment()).toPath()));
    }

    @Test
    public void aForcedUpdateCannotBePutOffAndAChangedPackageIsDeleted() {
        offer.force = true;
        MessageApi.offer(cloud, offer);
        UpdateTranslucentActivity host = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_update_later).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        // someone changes the package on its way: its MD5 is not the one the check gave
        offer.apk[100] ^= 1;
        dialog.findViewById(R.id.bt_update).performClick();
        Flow.idle(0);
        assertFalse(host.isFinishing());
        download();
        Flow.waitFor("the refusal",
                () -> "安装包存在被劫持风险，已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(installer());
        // The refused package must be gone from the "update" directory, leaving no files.
        assertEquals(0, Flow.app().getExternalFilesDir("update").list().length);
    }

    /**
     * Signs in: the update check made while signing in shows its screen, before or after the main
     * screen comes.
     */
    private static UpdateTranslucentActivity launch() {
        Activity first = Flow.launch();
        // The check can finish before or after the main screen appears, so the first screen is
        // used if it is the update host, otherwise the next UpdateTranslucentActivity.
        return first instanceof UpdateTranslucentActivity ? (UpdateTranslucentActivity) first
                : Flow.next(UpdateTranslucentActivity.class);
    }

    /** The download service the dialog started runs. */
    private static void download() {
        Intent started;
        // Takes started services in order, skipping any without a component or of another class;
        // UpdateService must already have been started, as the loop does not stop on running out.
        do {
            started = shadowOf(Flow.app()).getNextStartedService();
        } while (started.getComponent() == null
                || !started.getComponent().getClassName().equals(UpdateService.class.getName()));
        // create() then startCommand with flags 0 and start id 1 runs the download the way the
        // system would.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    /** The system installer the app started, if any. */
    private static Intent installer() {
        // Drains started activities until an ACTION_VIEW intent; the others are consumed, and null
        // means no installer was started.
        for (Intent i; (i = shadowOf(Flow.app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.tv_version, R.id.tv_update_content, R.id.bt_update, R.id.tv_update_later}) {
            sb.append(((TextView) dialog.findViewById(id)).getText()).append('\n');
        }
        return sb.toString();
    }
}
