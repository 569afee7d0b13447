package com.zalbezo.gp.utils;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Drops a second tap that comes within a short window of the one before. A clock that reads
 * earlier than the last tap (it was reset) counts as no repeat.
 */
public class ClickGuard {
    private static final long WINDOW = 500;
    private static long lastClick = -WINDOW;
    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    /**
     * One window shared by every caller.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClick && now - lastClick < WINDOW;
        lastClick = now;
        return fast;
    }

    /**
     * One window per view id.
     */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        lastClicks.put(viewId, now);
        return last != null && now >= last && now - last < WINDOW;
    }
}
