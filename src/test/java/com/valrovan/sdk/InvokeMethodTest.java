/*
 * Drives the SDK's generic valroVanInvokeMethod entry by name and checks two things: what each
 * call returns, and what the game is told through the compat callback. The invoke helper forwards
 * a name and its JSON params with the shared game activity. told() collects the callbacks that the
 * base class recorded as "compat " events and keys them by methodName, so assertions can reach
 * each result by name. The notification tests read the alarms back from the shadowed alarm
 * manager. The Google Play tests first init with login open, then log in, because the platform's
 * names act only once it is inited.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.valrovan.sdk.util.AndroidNotificator;
import com.valrovan.sdk.util.AndroidUtil;
import com.zalbezo.gp.GpTestKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** valroVanInvokeMethod, the SDK's names and the Google Play platform's. */
public class InvokeMethodTest extends FusionTestBase {

    /**
     * Params may be null for names that take none; the return value is whatever the SDK answers
     * for that name, often null when the result goes only to the callback.
     */
    private Object invoke(String name, String params) {
        return sdk.valroVanInvokeMethod(game, name, params);
    }

    /** What the game was told of each name, by name: the compat callbacks' JSON. */
    private Map<String, JSONObject> told() throws Exception {
        // Built fresh on each call from the whole events list, so a call after more events sees
        // them too.
        Map<String, JSONObject> told = new HashMap<>();
        for (String event : events) {
            if (event.startsWith("compat ")) {
                // Seven characters is the length of the "compat " prefix, six letters and a space.
                // The rest must be a JSON object with a methodName key, or getString throws.
                JSONObject json = new JSONObject(event.substring(7));
                // A later callback under the same name replaces an earlier one, so only the last
                // result per name is kept.
                told.put(json.getString("methodName"), json);
            }
        }
        return told;
    }

    @Test
    public void theSdksNamesReturnTheirValuesAndTellTheGame() throws Exception {
        app.vertifyKey = "vk-1";
        app.h5Url = "http://127.0.0.1:18686/h5";
        // Before init the key is empty and verification off, which shows the values after init
        // come from its answer.
        assertEquals("", invoke("getVertifyKey", null));
        assertEquals(false, invoke("isVertify", null));
        init();
        assertEquals("example", invoke("getChannelLabel", null));
        assertEquals("vk-1", invoke("getVertifyKey", null));
        assertEquals(true, invoke("isVertify", null));
        assertEquals("http://127.0.0.1:18686/h5", invoke("getH5Url", null));
        assertEquals(false, invoke("isNotchScreen", null));
        // Whether the device counts as an emulator depends on the test device, so only the two
        // names' agreement is asserted.
        Object emulator = invoke("isEmulator", null);
        assertEquals(emulator, invoke("isEmulatorSpec", null));
        assertEquals("1.0.0", invoke("getAdId", null));
        // These three return values are not checked here; their results are read from the
        // callbacks below.
        invoke("getAndroid_ID", null);
        invoke("getChannelParm", null);
        invoke("getDeviceUUID", null);
        // Kept to compare with the uuid that getDeviceUUID reports in its callback.
        Object uuid = invoke("getDeviceUUIDSpec", null);

        Map<String, JSONObject> told = told();
        assertEquals("example", told.get("getChannelLabel").getString("channel"));
        assertEquals("SdkAgent", told.get("getChannelLabel").getString("interface"));
        assertEquals(emulator, told.get("isEmulator").getJSONObject("data").get("isEmulator"));
        assertEquals("1.0.0", told.get("getAdId").getJSONObject("data").get("getAdId"));
        assertEquals(Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID),
                told.get("getAndroid_ID").getJSONObject("data").get("androidId"));
        JSONObject parm = told.get("getChannelParm").getJSONObject("data");
        assertEquals("example", parm.get("ln_channel"));
        assertEquals("20001", parm.get("ln_fusion_appid"));
        assertEquals("10001", parm.get("ln_appid"));
        assertEquals(uuid, told.get("getDeviceUUID").getJSONObject("data").get("uuid"));
        assertTrue(((String) uuid).length() > 0);
    }

    @Test
    public void setNotificationSchedulesADailyAlarmThatPostsTheNotification() {
        // Start tomorrow and end three days from now gives three days inclusive (now+1d, +2d,
        // +3d), so three alarms, each at pushTime 20:30 local time.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        String tomorrow = day.format(now + 86_400_000L);
        invoke("setNotification", "{\"title\":\"Daily gift\",\"content\":\"Come back for gems\",\"startTime\":\"" + tomorrow
                + "\",\"endTime\":\"" + day.format(now + 3 * 86_400_000L) + "\",\"pushTime\":\"20:30\"}");
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // RTC_WAKEUP means wall-clock trigger times that wake the device.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals("20:30", new SimpleDateFormat("HH:mm").format(alarm.getTriggerAtMs()));
        }

        // The first one fires.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        // Handing the alarm's saved intent to the receiver by hand stands for the alarm firing;
        // the posted notification must carry the JSON's title and content.
        new AndroidNotificator().onReceive(game, fired);
        Notification posted = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Daily gift", shadowOf(posted).getContentTitle().toString());
        assertEquals("Come back for gems", shadowOf(posted).getContentText().toString());
    }

    @Test
    public void oneTimeAndRepeatingPushesKeepTheirOwnTextsAndAreCancelledByTheirOwnCodes() {
        // An hour ahead, so nothing fires while the test runs.
        long at = System.currentTimeMillis() + 3_600_000L;
        // Four distinct request codes: 11 and 12 one-time, 21 and 22 repeating daily. Cancelling
        // 11 and 21 must leave only the "B" alarms, so the codes key both kinds of alarm alike.
        AndroidUtil.setOneTimeNotification(game, "Gift", "Once A", at, 11);
        AndroidUtil.setOneTimeNotification(game, "Gift", "Once B", at, 12);
        AndroidUtil.setRepeatNotification(game, "Gift", "Daily A", at, 86_400_000L, 21);
        AndroidUtil.setRepeatNotification(game, "Gift", "Daily B", at, 86_400_000L, 22);
        AndroidUtil.cancelAlarmPush(game, 11);
        AndroidUtil.cancelAlarmPush(game, 21);
        List<String> left = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            left.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));
        }
        // Sorted so the shadow's order of scheduled alarms does not matter.
        Collections.sort(left);
        assertEquals(List.of("Daily B", "Once B"), left);
    }

    @Test
    public void theGooglePlayPlatformsNamesOpenItsScreensAndTellTheGameTheirResults() throws Exception {
        app.thirdPartyLogin = true;
        init();
        gpLogin();
        sdk.setRoleData(game, role("2"));
        // With the Google Play platform active, hasUserCenter answers null.
        assertNull(invoke("hasUserCenter", null));

        // Each name must either start an activity or show a new dialog. Keeping the latest dialog
        // from before the call keeps a dialog left over from the previous name from counting.
        for (String name : new String[]{"openBbs", "openSNS", "openRate", "openCustomerService", "goGooglePlay", "startForGift", "showKRGift"}) {
            GpTestKit.later();
            Dialog before = ShadowDialog.getLatestDialog();
            assertNull(invoke(name, null));
            await(() -> shadowOf(game).peekNextStartedActivity() != null
                    || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
            // Clears the started activity and dismisses the dialog, so the next name's check
            // starts clean.
            shadowOf(game).getNextStartedActivity();
            ShadowDialog.getLatestDialog().dismiss();
        }

        // The bind's result comes only through the callback, after the dialog tap and the
        // platform's completion step below. Its channel and interface fields show that the
        // platform sent it.
        invoke("bindAccount", null);
        GpTestKit.tap(GpTestKit.dialog(), "ey_line_iv");
        GpTestKit.lineApp(game);
        await(() -> events.stream().anyMatch(e -> e.contains("\"methodName\":\"bindAccount\"")));
        JSONObject bound = told().get("bindAccount");
        assertEquals("eyou", bound.getString("channel"));
        assertEquals("EyouJpPlatform", bound.getString("interface"));
        assertEquals("1", bound.getJSONObject("data").getString("isBind"));

        // Granted in advance, so the request's answer to the game is "1".
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        invoke("requestRAPermission", null);
        await(() -> events.stream().anyMatch(e -> e.contains("\"methodName\":\"requestRAPermission\"")));
        assertEquals("1", told().get("requestRAPermission").getJSONObject("data").getString("requestRAPermission"));

        // The server id given to chooseServer is what the logged game_login_completed event must
        // carry. A role_completed call whose serverId is 0 must log no role_completed event.
        invoke("chooseServer", "{\"serverId\":\"12\"}");
        invoke("role_completed", "{\"serverId\":0}");
        GpTestKit.idle();
        assertNotNull(ShadowLog.getLogsForTag("AppsFlyer").stream().filter(l -> l.msg.startsWith("game_login_completed") && l.msg.contains("12")).findFirst().orElse(null));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().noneMatch(l -> l.msg.startsWith("role_completed")));
    }
}
