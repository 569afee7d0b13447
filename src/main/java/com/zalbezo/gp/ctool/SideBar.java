/*
 * Draws 27 index labels top to bottom, each in an equal share of the view's height. A touch maps
 * its height to one label and shows that label in the overlay view, and lifting or cancelling the
 * touch hides the overlay.
 */
package com.zalbezo.gp.ctool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside the country list. The letter under the finger is shown in the overlay text
 * view until the finger lifts.
 */
public class SideBar extends View {

    /**
     * "#" comes last, matching LetterComparator's order.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView overlay;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal cell. For example, height 540 gives cells of 20 and text of 16.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(cell * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at 80% of the cell, so with cells of 20 the letter "A" is drawn at
            // y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is still consumed. A zero height would otherwise cause a division by zero
        // below.
        if (overlay == null || getHeight() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            overlay.setVisibility(View.GONE);
        } else {
            // For example, y 270 on a height of 540 gives 13.5, which becomes 13, "N". The clamp
            // keeps drags above or below the view on "A" or "#".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            overlay.setText(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
            overlay.setVisibility(View.VISIBLE);
        }
        // Returning true keeps the move and up events of this touch coming to the bar.
        return true;
    }
}
