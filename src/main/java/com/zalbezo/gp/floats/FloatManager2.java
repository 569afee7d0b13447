/*
 * Keeps one floating button attached to the Activity's window and, on each tap, opens a side popup
 * of shortcut entries. showFloat or showDefaultFloat adds a FloatLayout through the WindowManager
 * and records the server, role and user ids that the popup entries pass on; showDefaultFloat
 * stores "0" for each and flags the popup to swap the account entry for the contact entry. A tap
 * inflates a left or right popup according to the side saved in FloatPrefs, binds its buttons and
 * shows it; hidePopupWindow closes it and restarts the float's delay timer. Preference flags such
 * as "isnew", "istour" and "isContest" decide which markers and entries appear.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.ImRegisterCallback;
import com.zalbezo.gp.listener.LoginDialogListener;
import com.zalbezo.gp.ui.AccountPage;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.BindAccountDialog3;
import com.zalbezo.gp.ui.TipDialog;
import com.zalbezo.gp.ui.GiftWebDialog;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class FloatManager2 {
    /**
     * Set by each show call and never cleared, so it still refers to the last float after
     * hideFloat detaches it from the window.
     */
    FloatLayout floatLayout;
    /**
     * Process-wide instance, built once by getInstance and dropped by destroy.
     */
    private static FloatManager2 instance;
    private FloatPrefs prefs;
    /**
     * One params object is reused for every FloatLayout this manager creates and is handed to both
     * the layout and addView, so whatever earlier floats wrote into it carries over to the next
     * one.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private Activity activity;
    private WindowManager windowManager;
    /**
     * Guards against adding the float twice or removing it when absent; it becomes true only after
     * addView returns.
     */
    private boolean isShown = false;
    /**
     * Ids handed to every popup entry; showFlag is "1" for a custom float and "0" for the default
     * one, and bindPopupButtons compares it with "0".
     */
    private String serverId, roleId, uid, showFlag;
    /**
     * The open popup, or null once hidePopupWindow has run.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated again on every tap, so bindPopupButtons always binds fresh views.
     */
    private View floatView;
    private boolean isRight;
    /**
     * Draws the random login name and password for the one-time contact registration.
     */
    private final SecureRandom secureRandom = new SecureRandom();

    public FloatManager2(Activity activity) {
        this.activity = activity;
        prefs = new FloatPrefs(activity);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The Activity is used only on the first call; later callers get the manager bound to
     * whichever Activity created it, whatever they pass.
     */
    public static FloatManager2 getInstance(Activity activity) {
        if (instance == null) {
            synchronized (FloatManager2.class) {
                if (instance == null) {
                    instance = new FloatManager2(activity);
                }
            }
        }
        return instance;
    }

    /**
     * 销毁FloatManager
     */
    public void destroy() {
        // Only clears the static reference; an attached float stays until hideFloat removes it,
        // and the next getInstance call builds a new manager with empty state.
        instance = null;
    }


    /**
     * 显示定制浮标，需要手动传入参数判断点击哪个浮标
     */

    public void showFloat(String serverId, String roleId, String uid) {
        // A second show while a float is attached is ignored, including the ids it was given.
        if (isShown) return;
        floatLayout = new FloatLayout(activity, this.layoutParams, windowManager);
        floatLayout.setNoDuplicateClickListener(clickListener);
        windowManager.addView(floatLayout, layoutParams);
        isShown = true;
        this.serverId = serverId;
        this.roleId = roleId;
        this.uid = uid;

        // Marks a custom float, so bindPopupButtons keeps the account entry.
        showFlag = "1";
    }

    /**
     * 默认浮标，如果点击浮标不能判断点击了哪个浮标
     */
    public void showDefaultFloat() {
        if (isShown) return;
        floatLayout = new FloatLayout(activity, this.layoutParams, windowManager);
        floatLayout.setNoDuplicateClickListener(clickListener);
        windowManager.addView(floatLayout, layoutParams);
        isShown = true;
        serverId = "0";
        roleId = "0";
        uid = "0";
        // The "0" flag makes the popup hide the account entry and show the contact entry instead.
        showFlag = "0";
    }


    public void hideFloat() {
        // Runs before the isShown check, so even a call with no float attached clears the
        // new-message flag; refreshFloat saves and restores it around this call.
        PrefUtil.put(activity, "isnew", false);//移除浮标后重置状态
        if (!isShown) {
            return;
        }
        // hidePopupWindow starts the float's delay timer, so cancelDelayTimer has to come after
        // it, before the view leaves the window.
        hidePopupWindow();
        if (floatLayout != null) {
            floatLayout.cancelDelayTimer();
            windowManager.removeView(floatLayout);
        }
        isShown = false;
    }


    private FloatClickListener clickListener = new FloatClickListener() {
        @Override
        public void onNoDuplicateClick(View view) {
            floatLayout.setNormalBackground();
            // The side is read from FloatPrefs on each tap, so it follows the last saved position;
            // it picks the layout here and the animation and gravity below.
            isRight = prefs.isRight();
            if (isRight) {
                floatView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_right"), null);
            } else {
                floatView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_left"), null);
            }
            //处理按钮跳转链接
            bindPopupButtons();
            // A popup still open from an earlier tap is closed before its reference is replaced.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            //根据view生成偶然窗口
            popupWindow = new PopupWindow(floatView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            // With clipping off the popup may extend past the screen bounds instead of being
            // pushed inside them.
            popupWindow.setClippingEnabled(false);
            //动画，消失出现
            if (isRight) {
                // A right-side float gets the right-hand animation and a popup anchored to the
                // right edge with no offset; the left branch mirrors this.
                popupWindow.setAnimationStyle(
                        MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
                //设置出现点
                popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
            } else {
                popupWindow.setAnimationStyle(
                        MResource.getIdByName(activity, "style", "popupWindowAnimation"));
                //设置出现点
                popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
            }
        }
    };


    /**
     * 给操作弹窗中的按钮绑定点击事件
     */
    private void bindPopupButtons() {
        // Every view is looked up by resource name in the freshly inflated floatView; both side
        // layouts need all of these ids, since a missing one returns null and the first call on it
        // throws.
        final RelativeLayout accountLayout = (RelativeLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
        final RelativeLayout contactLayout = (RelativeLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
        LinearLayout ratelLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_rate"));
        LinearLayout ggLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_gg"));
        LinearLayout twitterLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_twitter"));
        LinearLayout gameLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        LinearLayout wikiLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_gl"));
        LinearLayout bindLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
        LinearLayout settingLayout = (LinearLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
        RelativeLayout reward = (RelativeLayout) floatView.findViewById(MResource.getIdByName(activity, "id", "ll_float_reward"));
        reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward and rate entries open the same gift page with the stored ids; this one
                // leaves the popup open, while rate closes it first.
                GiftWebDialog.open(activity, serverId, roleId, uid, "");
            }
        });
        final ImageView newPoint = (ImageView) floatView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
        final ImageView contactPoint = (ImageView) floatView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));

        //默认浮标隐藏账户中心，显示客服
        if (showFlag.equals("0")) {
            // Default float: the contact entry replaces the account entry, and its red point
            // follows "isnew" just like newPoint below.
            accountLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.VISIBLE);
            if ((Boolean) PrefUtil.get(activity, "isnew", false)) {
                contactPoint.setVisibility(View.VISIBLE);
            } else {
                contactPoint.setVisibility(View.GONE);
            }
        }
        //在Pop中显示新消息
        if ((Boolean) PrefUtil.get(activity, "isnew", false)) {
            newPoint.setVisibility(View.VISIBLE);
        } else {
            newPoint.setVisibility(View.GONE);
        }
        //在Pop中显示账号绑定的按钮
        if (((String) PrefUtil.get(activity, "istour", "0")).equals("1")) {
            // Only a tourist login ("istour" equal to "1") gets the bind entry.
            bindLayout.setVisibility(View.VISIBLE);
        } else {
            bindLayout.setVisibility(View.GONE);
        }
        //账号绑定按钮功能
        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first; the bind dialog is built whatever dismissOnClick
                // decides, and its show callback does nothing.
                dismissOnClick(v);
                new BindAccountDialog3(activity, new LoginDialogListener() {
                    @Override
                    public void notifyLoginDialogShow() {

                    }
                });
            }
        });
        ggLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forum dialog without closing the popup.
                new BbsDialog(activity, serverId, roleId, uid, "1", "");
            }
        });

        //游戏按钮功能
        gameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain close with no fast-click guard.
                hidePopupWindow();
            }
        });
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOnClick(v);
                // Clears the point on this popup only; the "isnew" preference is left as is, so
                // the next popup shows it again.
                newPoint.setVisibility(View.GONE);
                AccountPage.show(activity, serverId, roleId, uid, floatLayout);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOnClick(v);
                contactPoint.setVisibility(View.GONE);

                // "isContest" starts true, so the first contact tap registers a chat account and
                // later taps reuse the saved id.
                if ((Boolean) PrefUtil.get(activity, "isContest", true)) {
                    // Disabled until the callback answers so repeat taps cannot start a second
                    // registration; both outcomes enable it again.
                    contactLayout.setClickable(false);
                    // nextInt(90000) gives 0 to 89999, so the name is a five-digit number from
                    // 10000 to 99999; the password below is six digits, 100000 to 999999.
                    int uidNum = 10000 + secureRandom.nextInt(90000);
                    int passwordNum = 100000 + secureRandom.nextInt(900000);
                    LogUtil.d("注册客服");
                    AccountApi.getInstance().register(activity, "" + uidNum, "" + passwordNum, "", new ImRegisterCallback() {
                        @Override
                        public void onSuccess(String sdkUid) {
                            contactLayout.setClickable(true);
                            // Stored so the else branch can open chat directly on the next tap.
                            PrefUtil.put(activity, "isContest", false);
                            PrefUtil.put(activity, "limsdkuid", sdkUid);
                            String isShowContact = PrefUtil.get(activity, "isShowContact", "1") + "";
                            EyouSDK.getInstance().showIM("0", "0", sdkUid);
                        }

                        @Override
                        public void onFailed(String msg) {
                            contactLayout.setClickable(true);
                            // "isContest" stays true, so the next tap tries to register again.
                            Toast.makeText(activity, "net error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    LogUtil.d("调用客服" + PrefUtil.get(activity, "limsdkuid", ""));
                    EyouSDK.getInstance().showIM("0", "0", (String) PrefUtil.get(activity, "limsdkuid", ""));

                }


            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; only the positive button removes the float.
                TipDialog.Builder dialogBuilder = new TipDialog.Builder(activity);
                dialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //关闭浮标
                        hideFloat();
                    }
                });
                dialogBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
        });
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link set is fetched on every tap from buttonLinkUrl followed by gameId; the
                // JSON answer carries Twitter and Wiki fields, and optString gives an empty string
                // for a missing one.
                String linkUrl = GameConfig.getInstance(activity).buttonLinkUrl + GameConfig.getInstance(activity).gameId;
                HttpUtil.get(linkUrl, new HttpCallback() {
                    @Override
                    public void onResponse(String stringResult, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResult);
                            String jpTwitter = jsonObject.optString("Twitter");
                            String jpWiki = jsonObject.optString("Wiki");
                            ZalbeZoUtil.getInstance().followUsOnTwitter(activity, jpTwitter, jpWiki);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request is ignored, so nothing opens and no message is shown.
                    @Override
                    public void onFailure(Call call, Exception e, int id) {

                    }
                });
            }
        });
        ratelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOnClick(v);
                GiftWebDialog.open(activity, serverId, roleId, uid, "");
            }
        });
        wikiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched per tap, just like the Twitter entry. A JSON parse failure is only
                // printed, and nothing opens; nor does an answer without a wiki link.
                String linkUrl = GameConfig.getInstance(activity).buttonLinkUrl + GameConfig.getInstance(activity).gameId;
                HttpUtil.get(linkUrl, new HttpCallback() {
                    @Override
                    public void onResponse(String stringResult, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResult);
                            String jpWiki = jsonObject.optString("Wiki");
                            if (!jpWiki.isEmpty()) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jpWiki)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {

                    }
                });
            }
        });
    }

    /**
     * 消失弹窗
     */
    private void hidePopupWindow() {
        // Leaves the popup alone when none is open, but still restarts the float's delay timer.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (floatLayout != null) {
            floatLayout.startDelayTimer();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


    /**
     * 浮标收起来的情况，重新显示浮标以便有新的信息能够显示出来
     *
     * @param realTime 是否实时刷新
     */
    public void refreshFloat(Boolean realTime) {
        // realTime is unboxed, so a null argument throws NullPointerException.
        if (realTime) {//真时刷新
            // Rebuilds only when the "isShowFloat" preference equals "0".
            if (FloatManager2.getInstance(activity) != null && PrefUtil.get(activity, "isShowFloat", "1").equals("0")) {
                // hideFloat clears the new-message flag; it is kept, so the rebuilt float shows the message.
                Object isNew = PrefUtil.get(activity, "isnew", false);
                FloatManager2.getInstance(activity).hideFloat();
                PrefUtil.put(activity, "isnew", isNew);
                // The rebuilt float goes through showFloat, so it is flagged "1" with this
                // instance's ids even if it began as a default float.
                FloatManager2.getInstance(activity).showFloat(serverId, roleId, uid);
            }
        }
    }


    public void dismissOnClick(View v) {
        // ClickGuard keys on the view id; a tap judged too fast skips only the dismissal, while
        // the caller's own action still runs.
        if (ClickGuard.isFastClick(v.getId())) {
            return;
        }
        hidePopupWindow();
    }
}
