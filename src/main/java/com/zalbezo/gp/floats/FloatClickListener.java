package com.zalbezo.gp.floats;

import android.view.View;

import com.zalbezo.gp.utils.ClickGuard;

/**
 * A click listener that drops a repeated tap on the same view.
 */
public abstract class FloatClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isFastClick(v.getId())) {
            onNoDuplicateClick(v);
        }
    }

    public abstract void onNoDuplicateClick(View view);
}
