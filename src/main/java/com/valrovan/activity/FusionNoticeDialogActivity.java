/*
 * Builds a titled notice in code: the text scrolls above a single OK button. showNoticeDialog
 * keeps the listener in a static field and starts the activity. When the activity is destroyed
 * because it is finishing, whether through the button or back, the listener gets one onClose and
 * is cleared.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 公告: a notice over the game, with a close button. The listener hears when it closes, however it
 * closes.
 */
public class FusionNoticeDialogActivity extends Activity {

    public interface OnNoticeListener {
        void onClose();
    }

    /**
     * One slot shared by all notices: calling showNoticeDialog again before the first notice
     * closes replaces the listener, so only the latest listener is told.
     */
    private static OnNoticeListener sListener;

    public static void showNoticeDialog(Context context, String title, String content, OnNoticeListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, FusionNoticeDialogActivity.class)
                .putExtra("title", title)
                .putExtra("content", content);
        // Starting an activity from a context that is not an Activity needs a new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // Touching outside the window does not dismiss it, so only the button or back can close
        // it.
        setFinishOnTouchOutside(false);
        // 16 dp in pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra("content"));
        content.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);

        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(scroll);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing() skips a destroy caused by recreation, such as a rotation, so the listener
        // is not told while the notice is still meant to be shown.
        if (isFinishing() && sListener != null) {
            // The field is cleared before onClose runs, so the listener fires at most once, and a
            // notice opened from inside onClose keeps its own listener.
            OnNoticeListener listener = sListener;
            sListener = null;
            listener.onClose();
        }
    }
}
