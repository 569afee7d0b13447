/*
 * The notice activity must call its close listener once, when the player closes it. Rebuilding it,
 * as on rotation, must not count as a close, and closing shows the title and message as "title:
 * message".
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;

import com.valrovan.activity.FusionNoticeDialogActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The notice with its close listener. */
public class NoticeTest extends FusionTestBase {

    @Test
    public void theNoticeTellsItsListenerOnceWhenThePlayerClosesIt() {
        FusionNoticeDialogActivity.showNoticeDialog(game, "Notice", "Maintenance at 3:00", () -> events.add("closed"));
        ActivityController<FusionNoticeDialogActivity> notice = open(game, FusionNoticeDialogActivity.class);
        // Turning the screen rebuilds it: not a close.
        notice.recreate();
        assertEquals(List.of(), events);
        assertEquals("Notice: Maintenance at 3:00", closeNotice(notice));
        assertEquals(List.of("closed"), events);
    }
}
