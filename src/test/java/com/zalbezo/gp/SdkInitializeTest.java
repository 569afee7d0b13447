/*
 * Checks EyouSDK.sdkInitialize in two steps. First it tries the base URLs saved as urllist0 to
 * urllist2 in order and keeps the first that answers; when none answers, it takes a backup list
 * that also overwrites the saved entries. Then it compares the release EyouServer publishes with
 * the app's version and may offer an upgrade. The class sets itself up rather than extending
 * GpTestKit and borrows only its static helpers.
 */
package com.zalbezo.gp;

import static com.zalbezo.gp.GpTestKit.dialog;
import static com.zalbezo.gp.GpTestKit.tap;
import static com.zalbezo.gp.GpTestKit.view;
import static com.zalbezo.gp.GpTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.utils.PrefUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.EyouServer;
import standin.StandInServer;

/** EyouSDK.sdkInitialize: picking the base URL, then the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitializeTest {
    /** Nothing listens on port 1, so a base URL there does not answer. */
    private static final String DEAD = "http://127.0.0.1:1/";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before anything in the SDK reaches it.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Publishes the app's own version with an empty message, so no later test sees an upgrade.
        EyouServer.publishRelease(activity.getPackageName(), ZalbeZoUtil.getVersionName(activity), "", false);
        EyouSDK.getInstance().onDestroy();
    }

    private void initialize() throws InterruptedException {
        EyouSDK.sdkInitialize(activity);
        // isShowAddAccount is written as part of initialization, so its presence signals that the
        // config has loaded, and waitFor polls until it appears.
        waitFor(() -> PrefUtil.get(activity, "isShowAddAccount", null) != null);
    }

    @Test
    public void firstAnsweringBaseUrlIsTakenAndAnUpgradeIsOffered() throws Exception {
        PrefUtil.put(activity, "urllist0", DEAD);
        PrefUtil.put(activity, "urllist1", DEAD);
        // "99.0" is above the app's version, so an optional upgrade is due.
        EyouServer.publishRelease(activity.getPackageName(), "99.0", "Version 99 is out", false);

        initialize();

        // Entries 0 and 1 are dead, so /gp/3/ is the first base URL that answers.
        assertEquals(StandInServer.URL + "/gp/3/", GameConfig.getInstance(activity).getBaseUrl());
        assertEquals("1", PrefUtil.get(activity, "isShowFloat", ""));
        assertEquals("0", PrefUtil.get(activity, "isShowBBS", ""));
        Dialog upgrade = dialog();
        assertEquals("Version 99 is out", ((TextView) view(upgrade, "upgrade_message")).getText().toString());
        // The upgrade is not forced, so the dialog can be cancelled.
        assertTrue(shadowOf(upgrade).isCancelable());
        tap(upgrade, "upgrade_positive");
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The positive button opens the Play Store listing for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() throws Exception {
        EyouServer.publishRelease(activity.getPackageName(), "99.1", "Update now", true);

        initialize();

        // No entry is dead, so the first one wins.
        assertEquals(StandInServer.URL + "/gp/1/", GameConfig.getInstance(activity).getBaseUrl());
        // A forced upgrade turns cancelling off.
        assertFalse(shadowOf(dialog()).isCancelable());
    }

    @Test
    public void withNoBaseUrlAnsweringTheBackupListIsUsed() throws Exception {
        PrefUtil.put(activity, "urllist0", DEAD);
        PrefUtil.put(activity, "urllist1", DEAD);
        PrefUtil.put(activity, "urllist2", DEAD);
        EyouServer.publishRelease(activity.getPackageName(), ZalbeZoUtil.getVersionName(activity), "", false);

        initialize();

        // All three entries are dead, so the base URL comes from the backup list, whose later
        // entries replace urllist1 and urllist2.
        assertEquals(StandInServer.URL + "/gp/1/", GameConfig.getInstance(activity).getBaseUrl());
        assertEquals(StandInServer.URL + "/gp/2/", PrefUtil.get(activity, "urllist1", ""));
        assertEquals(StandInServer.URL + "/gp/3/", PrefUtil.get(activity, "urllist2", ""));
        assertNull("no upgrade when the version is current", ShadowDialog.getLatestDialog());
    }
}
