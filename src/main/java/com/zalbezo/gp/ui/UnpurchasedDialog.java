/*
 * Shows a full-screen, immersive dialog for a free-purchase offer not yet bought, and starts
 * payment from its purchase button. On a tap, onClick reads "purchase_status". For "0" it marks a
 * purchase in progress, runs startPayment and registers a success listener on the GooglePayManager
 * singleton. startPayment validates the parameters, applies a time-based lock and reports the pay
 * event, then sends the user to MorePayDialog, PurchaseAttentionDialog or Google Pay directly.
 * After a success, the handler queries the offer again through AccountApi and opens a new dialog
 * if it still reads as unpurchased.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.GooglePayManager;
import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.OnFinishListener;
import com.zalbezo.gp.listener.OnFreePurchaseListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.EventReporter;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.OrientationUtil;
import com.zalbezo.gp.utils.PrefUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class UnpurchasedDialog implements View.OnClickListener {

    private PayParam payParam;
    /**
     * Set true by a purchase tap and cleared by the first success callback that sees it, so later
     * success calls reaching this instance do nothing.
     */
    private boolean purchasing;
    private Dialog dialog;
    /**
     * Static, so the handler's new dialog and the payment calls use the activity from the most
     * recent constructor call.
     */
    private static Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImageView backButton;
    private TextView purchaseButton;
    private ImageView activityImage;
    private String imageUrl;
    private FreePurchaseHandler handler;
    /**
     * Public and static, so every instance shares it. It turns false when this code starts a
     * Google Pay flow, and only that flow's onFinish sets it back to true.
     */
    public static boolean canPay = true;
    public UnpurchasedDialog(Activity activity, String imgUrl, PayParam payParam) {
        this.activity = activity;
        this.imageUrl = imgUrl;
        this.payParam = payParam;
        showDialog();
        handler = new FreePurchaseHandler();
        loadActivityImage();
        initImageLoader(activity);
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any non-repeated back key event, whether down or up, dismisses the dialog, and
            // returning false leaves the event to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (UnpurchasedDialog.this.dialog != null) {
                    UnpurchasedDialog.this.dialog.dismiss();
                }
            }
            return false;
        }
    };

    /**
     * 设置应该显示的弹框
     */
    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        dialog.getWindow().setAttributes(lp);
        int code = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API level 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            code |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            //低版本sdk hid_navigation会在点击之后显示出来，需要做处理，否则按钮就点不了了
            code |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(code);
        // 设置横竖屏
        if (OrientationUtil.isLandscape(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_layout"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_layout_portrait"));
        }
        // Both orientation layouts need ey_purchase_btn, ey_activity_iv and ey_back_iv, because
        // the listeners are attached without null checks.
        purchaseButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_purchase_btn"));
        activityImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_activity_iv"));
        purchaseButton.setOnClickListener(this);
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_back_iv"));
        backButton.setOnClickListener(this);
        // 点击dialog以外其它地方时不允许关闭
        dialog.setCancelable(false);
        // 加监听是为了处理虚拟按键
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * Sets up the shared ImageLoader with the same settings PurchasedDialog uses, and builds
     * memory and disc caching display options.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(configuration);
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * The URL is queued as message 1 so that it is displayed after the constructor has called
     * initImageLoader.
     */
    public void loadActivityImage() {
        LogUtil.d("sdkUid:" + payParam.sdkuid + ",serverId:" + payParam.serverId + ",roleId:" + payParam.roleid + ",skuId:" + payParam.googleSku);
        if (imageUrl != null) {
            Message message = handler.obtainMessage();
            message.obj = imageUrl;
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == MResource.getIdByName(activity, "id", "ey_back_iv")) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_purchase_btn")) {
            // ClickGuard is called here without a view id, unlike the id-keyed call in the
            // password dialog.
            if (ClickGuard.isFastClick()) {
                return;
            }
            // A missing status defaults to "0", which starts payment. A status of "1" only shows
            // the purchased tip, and other values do nothing.
            String purchase_status = (String) PrefUtil.get(activity, "purchase_status", "0");
            if (purchase_status != null) {
                LogUtil.d("purchase_status:" + purchase_status);
                if (purchase_status.equals("0")) {
                    purchasing = true;
                    startPayment(activity, payParam);
                    // The listener is registered after startPayment returns, and that happens even
                    // when startPayment stopped early. onFaile only logs.
                    GooglePayManager.getInstance(activity).setPayListener(new OnGooglePayListener() {
                        @Override
                        public void onFaile() {
                            LogUtil.d("Zero google pay fail");
                        }

                        @Override
                        public void onSuccess() {
                            // Only a success that finds purchasing set acts on it: it clears the
                            // flag, dismisses the dialog and posts message 2 to query the offer
                            // again.
                            if (purchasing) {
                                purchasing = false;
                                LogUtil.d("Zero google pay success");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // 获得赠送礼金或升级刷新页面，需重新验证购买
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (purchase_status.equals("1")) {

                    MessageDialogs.showResourceMessage(activity, "purchased_tip_text");

                }
            }
        }
    }

    public void startPayment(final Activity context, final PayParam payParams) {
        // A null parameter object returns silently, while one that fails checkParam shows a short
        // toast first.
        if (payParams == null) {
            return;
        }
        // 参数校验
        if (!payParams.checkParam()) {
            Toast.makeText(context, "payParam is null", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d("time" + TimeUtil.getInstance().getCurrentTime());
        // The stored "locktime" value, or a fixed default when nothing is stored, is compared with
        // the current time. Integer.valueOf throws NumberFormatException unless the difference
        // comes back as a whole number.
        String peroidTime = "" + PrefUtil.get(context, "locktime", "2017-04-9 17:54");
        String difference = TimeUtil.getInstance().getTimeDifference(peroidTime, TimeUtil.getInstance().getCurrentTime());
        int time = Integer.valueOf(difference);
        // Payment is refused while the preference keyed by this sdkuid is "1" and the difference
        // is below 6. For example, a difference of 3 shows paydb_error, and 6 or more lets payment
        // continue.
        if ((PrefUtil.get(context, payParams.sdkuid, "0").equals("1") && time < 6)) {

            // MResource returns an int, so the resource-id overload of Toast.makeText shows the
            // localised text.
            Toast.makeText(context, MResource.getIdByName(context, "string", "paydb_error"), Toast.LENGTH_SHORT).show();
            return;
        }

        // checkPay is called with the role and SDK user ids before the payment channel is chosen.
        AccountApi.getInstance().checkPay(context, payParams.roleid, payParams.sdkuid);
        // 获取支付渠道
        String datainfo = ZalbeZoUtil.getDatainfo(context, "eyoupay");
        // A null channel falls back to "egoogle"; otherwise the value is read a second time with
        // the same key.
        if (datainfo == null) {
            datainfo = "egoogle";
        } else {
            datainfo = ZalbeZoUtil.getDatainfo(context, "eyoupay");
        }
        //eventReport
        EventReporter.getInstance().reportPay(context, payParams.amount, payParams.cpOrderId);
        // 如果充值方法不为egoogle
        if (!datainfo.equals("egoogle")) {
            // Any channel other than "egoogle" hands off to MorePayDialog with the server, role,
            // user and ctext values.
            MorePayDialog.open(context, payParams.serverId, payParams.roleid, payParams.sdkuid, payParams.ctext);
        }// egoogle渠道
        else {
            // When "gopay" is at its default "0", a PurchaseAttentionDialog is shown first; any
            // other value starts Google Pay directly.
            Object locked = PrefUtil.get(context, "gopay", "0");
            if (locked.equals("0")) {
                LogUtil.d("PrePayDialog   init ");
                new PurchaseAttentionDialog(context, payParams);
            } else {
                LogUtil.d("PrePayDialog   init  3 ");
                // canPay stays false until this flow's onFinish runs, so taps made in between skip
                // startPay.
                if (canPay) {
                    canPay = false;
                    GooglePayManager.getInstance(context).startPay(context, payParams.serverId, payParams.roleid, payParams.sdkuid, payParams.product,
                            payParams.amount, payParams.cpOrderId, payParams.googleSku, payParams.ctext, new OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    canPay = true;
                                }
                            });
            }

        }

        }
    }


    /**
     * Message 1 displays the queued image URL. Message 2 asks AccountApi for the offer's current
     * state after a successful payment.
     */
    class FreePurchaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String imgUrl = (String) msg.obj;
                    imageLoader.displayImage(imgUrl, activityImage, imageOptions);
                    break;

                case 2:
                    LogUtil.d("purchase success");
                    //获得赠送礼金或升级刷新页面，需重新验证购买
                    AccountApi.getInstance().getFreePurchaseInfo(activity, payParam, new OnFreePurchaseListener() {
                        @Override
                        public void unpurchased(String info, String url) {
                            new UnpurchasedDialog(activity, url, payParam);
                        }

                        @Override
                        public void purchased(String info, String url) {

                        }

                        @Override
                        public void error(String error) {
                            MessageDialogs.showMessage(activity, error);
                        }

                        @Override
                        public void expired() {
                            MessageDialogs.showResourceMessage(activity, "activity_expired");
                        }
                    });
                    break;
            }
        }
    }
}
