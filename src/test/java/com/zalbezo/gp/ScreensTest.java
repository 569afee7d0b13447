/*
 * Opens screens directly, as a caller of the SDK would, and checks what they show and what they
 * hand back. Work the screens post to the main looper runs only when a test idles the looper or
 * advances its clock, as with the splash's two seconds. The like panel loads its tasks from the
 * server for a guest account, so that test waits for the list's adapter to be set.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.gp.ctool.SortedContact;
import com.zalbezo.gp.listener.OnCountrySelectListener;
import com.zalbezo.gp.ui.CountrySelectDialog;
import com.zalbezo.gp.ui.MessageDialogs;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.ui.UILikeLayout;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screens opened the way a caller would: those that nothing in the SDK opens, and its messages. */
public class ScreensTest extends GpTestKit {

    @Test
    public void splashCoversTheGameForTwoSeconds() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counting the children first means the splash must add exactly one child and then remove
        // it again.
        int before = content.getChildCount();
        SplashView.show(activity);
        assertEquals(before + 1, content.getChildCount());
        // Advances the main looper's clock by two seconds, which runs the delayed removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void countryPickerListsByFirstLetterAndReturnsThePick() {
        List<String> picked = new ArrayList<>();
        OnCountrySelectListener listener = new OnCountrySelectListener() {
            @Override
            public void onCountrySelected(String phoneCode, String name) {
                picked.add(name + "*" + phoneCode);
            }

            @Override
            public void notifyLoginDialogShow() {
                picked.add("back");
            }
        };
        new CountrySelectDialog(activity, listener);
        ListView list = view(dialog(), "country_lv_list");
        ListAdapter rows = list.getAdapter();
        String[] countries = activity.getResources().getStringArray(MResource.getIdByName(activity, "array", "country_code_list"));
        // The list has one row more than the country array. The loop leaves row 0 out and compares
        // each later row's first letter with the one before it.
        assertEquals(countries.length + 1, rows.getCount());
        for (int i = 2; i < rows.getCount(); i++) {
            String previous = ((SortedContact) rows.getItem(i - 1)).name;
            assertTrue(previous.charAt(0) <= ((SortedContact) rows.getItem(i)).name.charAt(0));
        }
        // A tap on the header's title, above its three rows, picks nothing.
        idle();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        later();
        // The item is read before the click so the expected entry can be built from its name and
        // phone.
        SortedContact third = (SortedContact) rows.getItem(3);
        list.performItemClick(null, 3, rows.getItemId(3));
        // Each further pick opens a fresh dialog: the country_name1 shortcut yields "Japan*81",
        // and the back arrow calls notifyLoginDialogShow.
        new CountrySelectDialog(activity, listener);
        tap(dialog(), "country_name1");
        new CountrySelectDialog(activity, listener);
        tap(dialog(), "im_are_back");
        assertEquals(List.of(third.name + "*" + third.phone, "Japan*81", "back"), picked);
    }

    @Test
    public void eachMessageClosesByItsOwnOk() {
        // Two messages are stacked, and closing the upper one first shows that each OK button
        // dismisses the dialog it belongs to, not just the latest one.
        MessageDialogs.showMessage(activity, "first");
        Dialog first = dialog();
        MessageDialogs.showMessage(activity, "second");
        Dialog second = dialog();
        tap(second, "confirm_positive");
        tap(first, "confirm_positive");
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }

    @Test
    public void likePanelListsTheServersTasks() throws Exception {
        String uid = guestLogin(activity);
        UILikeLayout panel = new UILikeLayout(activity, "s1", "r1", uid, "", 0);
        ListView list = panel.findViewById(MResource.getIdByName(activity, "id", "like_listview"));
        // The adapter is set once the server's task list arrives, so its appearance marks the load
        // as done.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 to check that its completion mark stays hidden.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(MResource.getIdByName(activity, "id", "like_item_complete")).getVisibility());

        View like = panel.findViewById(MResource.getIdByName(activity, "id", "like_view"));
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/web/like"));
        // With a default of "1", this fails unless the click stored "0".
        assertEquals("0", PrefUtil.get(activity, "isLiked", "1"));
        panel.findViewById(MResource.getIdByName(activity, "id", "img_activite_direction")).performClick();
        assertTrue(((TextView) view(dialog(), "explain_text")).getText().toString().contains("r1"));

        // An unknown uid gets an error code, which the panel shows as a toast, here "102".
        new UILikeLayout(activity, "s1", "r1", "no-such-user", "", 0);
        waitFor(() -> "102".equals(ShadowToast.getTextOfLatestToast()));
    }
}
