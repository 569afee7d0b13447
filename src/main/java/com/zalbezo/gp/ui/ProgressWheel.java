/*
 * Draws a 90-degree arc. While spinning, onDraw() moves it 10 degrees and schedules its own next
 * draw about 16 ms later, with no separate animator or thread.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning arc shown while a request runs. startSpinning() turns it, stopSpinning() halts it.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3F7FD0"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // Resetting to 0 makes the next spin start at the 3 o'clock position.
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by 6 px, the stroke width, so the stroke centred on its edge stays
        // inside the view.
        bounds.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(bounds, angle, 90, false, paint);
        if (spinning) {
            // The angle wraps at 360, so 350 becomes 0. Once spinning is false, no further redraw
            // is scheduled.
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
