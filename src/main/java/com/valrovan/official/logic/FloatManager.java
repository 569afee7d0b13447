/*
 * Keeps one floating button on the decor view of the current game Activity. getInstance replaces
 * the instance whenever a different Activity is passed and removes the old instance's button
 * first. showFloat adds a button only once per instance, and only when init succeeded with
 * is_float on. A tap on the button opens user_url in NoticeDialogActivity when is_user is set and
 * the URL is not empty. removeFloat detaches the button and lets showFloat add it again.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.InitialResult;

/**
 * 游戏界面上的悬浮按钮，点击打开用户中心
 */
public class FloatManager {
    private static FloatManager instance;
    private final Activity mActivity;
    private View mFloatView;

    private FloatManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 每个游戏Activity一个悬浮按钮，换了Activity时先移除旧的
     */
    public static FloatManager getInstance(Activity activity) {
        // Passing the same Activity again returns the existing instance and its button; a
        // different Activity starts over with no button.
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.removeFloat();
            }
            instance = new FloatManager(activity);
        }
        return instance;
    }

    /**
     * 初始化开启悬浮按钮时显示，pos 为 1 时在右侧，否则在左侧
     */
    public void showFloat() {
        // A non-null mFloatView stops a second button from being added; the isInitSucc check comes
        // first, so initResultBean is read only when it is set.
        if (mFloatView != null || !ValroVanContext.isInitSucc() || !ValroVanContext.initResultBean.is_float) {
            return;
        }
        // The init result is captured when the button is shown, so clicks keep using that result
        // even if init runs again later.
        final InitialResult init = ValroVanContext.initResultBean;
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // Inflating against the decor view with attachToRoot false gives the view FrameLayout
        // layout params, which the cast below relies on, while addView does the actual attaching.
        mFloatView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.get().getLayout("ln4_float"), decor, false);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (init.is_user && !StringUtils.isEmpty(init.user_url)) {
                    NoticeDialogActivity.showWebDialog(mActivity, init.user_url, null);
                }
            }
        });
        ((FrameLayout.LayoutParams) mFloatView.getLayoutParams()).gravity = (init.pos == 1 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        decor.addView(mFloatView);
    }

    public void removeFloat() {
        if (mFloatView != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            mFloatView = null;
        }
    }
}
