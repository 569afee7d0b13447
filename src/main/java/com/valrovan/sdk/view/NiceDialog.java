/*
 * A chainable AlertDialog: setters store the layout, background, width fraction and view listener,
 * and onCreate applies them all when the dialog is first shown. The listener gets the dialog after
 * its layout exists, so it can find views and attach handlers.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog of the caller's layout: its background, its width as a share of the screen, and a
 * listener that binds the layout's views once they exist.
 */
public class NiceDialog extends AlertDialog {

    public interface DialogViewListener {
        void bindViewListener(NiceDialog dialog);
    }

    /**
     * Fraction of the screen width, for example 0.8. Zero or less keeps the default width.
     */
    private float mScreenWidthPercent;
    private int mLayoutRes;
    /**
     * A value of 0 keeps the theme's background.
     */
    private int mBackgroundRes;
    private DialogViewListener mDialogViewListener;

    public NiceDialog(Activity activity) {
        super(activity);
    }

    public NiceDialog setScreenWidthPercent(float screenWidthPercent) {
        mScreenWidthPercent = screenWidthPercent;
        return this;
    }

    public NiceDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public NiceDialog setBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
        return this;
    }

    public NiceDialog setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public NiceDialog setDialogViewListener(DialogViewListener dialogViewListener) {
        mDialogViewListener = dialogViewListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setters are read here, once, when the dialog is first shown. They must therefore be
        // called before show(); later changes do not reach this instance. The layout resource has
        // to be set.
        setContentView(mLayoutRes);
        Window window = getWindow();
        if (mBackgroundRes != 0) {
            window.setBackgroundDrawableResource(mBackgroundRes);
        }
        if (mScreenWidthPercent > 0) {
            // For example, 0.8 of a 1080-pixel-wide screen gives 864 pixels; the height follows
            // the content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * mScreenWidthPercent),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mDialogViewListener != null) {
            // This runs after setContentView so the listener can find the layout's views through
            // the dialog.
            mDialogViewListener.bindViewListener(this);
        }
    }
}
