/*
 * Shows a full-screen, immersive dialog for a free-purchase offer that has already been bought,
 * with an image and two actions: claim a gift pack or request a refund. The state for both actions
 * is kept in preferences under "giftpack_status" and "refund_status". onClick reads these values
 * to pick a message or a confirmation. After a confirmed AccountApi.refundFreePurchase call
 * succeeds, it writes the new values back. The constructor shows the dialog, creates the handler
 * and queues the image URL, and only then sets up the shared ImageLoader. A queued message is
 * handled only after the constructor returns, so the loader is ready by the time the image is
 * displayed.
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

import com.zalbezo.gp.account.AccountApi;
import com.zalbezo.gp.listener.OnEClickListener;
import com.zalbezo.gp.listener.OnFreePurchaseDefundListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;
import com.zalbezo.gp.utils.OrientationUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class PurchasedDialog implements View.OnClickListener {

    private PayParam payParam;
    private Dialog dialog;
    /**
     * Static and set by the constructor, so every instance and RefundHandler use the activity from
     * the most recent construction.
     */
    private static Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImageView backButton;
    private TextView refundButton;
    private TextView giftBackButton;
    private ImageView activityImage;
    private String imageUrl;
    private RefundHandler handler;


    /**
     * A null imgUrl means no image is requested. payParam is logged by loadImage and sent with
     * every gift-pack or refund request.
     */
    public PurchasedDialog(Activity activity, String imgUrl, PayParam payParam) {
        this.activity = activity;
        this.imageUrl = imgUrl;
        this.payParam = payParam;
        showDialog();
        handler = new RefundHandler();
        loadImage();
        initImageLoader(activity);
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any non-repeated back key event, whether down or up, dismisses the dialog. Returning
            // false leaves the event to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (PurchasedDialog.this.dialog != null) {
                    PurchasedDialog.this.dialog.dismiss();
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
        // Immersive full-screen flags are applied twice: once through the window's layout
        // parameters and then through the decor view's system UI visibility.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        dialog.getWindow().setAttributes(lp);
        int code = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY was added in API level 19, hence the version check
        // before it is added to code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            code |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            //低版本sdk hid_navigation会在点击之后显示出来，需要做处理，否则按钮就点不了了
            code |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(code);
        // 设置横竖屏
        if (OrientationUtil.isLandscape(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_refund_layout"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_refund_layout_portrait"));
        }

        // The view lookups below are the same for both orientations, so each layout has to define
        // all four ids; the listeners are attached without null checks.
        refundButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_refund_btn"));
        giftBackButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_giftback_btn"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_back_iv"));
        activityImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_activity_iv"));
        backButton.setOnClickListener(this);
        giftBackButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

        // 点击dialog以外其它地方时不允许关闭
        dialog.setCancelable(false);
        // 加监听是为了处理虚拟按键
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    /**
     * Configures the ImageLoader singleton with MD5-named disc cache files, a thread priority two
     * below normal and last-in-first-out task order. It then builds display options that cache in
     * memory and on disc and respect EXIF orientation.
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
        // imageLoader is the singleton that was just initialised. RefundHandler needs it and
        // imageOptions to be set before it handles message 1.
        ImageLoader.getInstance().init(configuration);
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * The URL is handed to the handler as message 1 instead of being displayed here, which puts
     * the display off until initImageLoader has run in the constructor.
     */
    public void loadImage() {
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
        // Ids are looked up by name on each click, so the code compares them in an if-chain.
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_back_iv")) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_giftback_btn")) {
            // Both statuses default to "0" when absent. The branches below handle gift pack values
            // "0" to "2" and refund values "0" to "3", and any other value shows nothing.
            String giftback_status = (String) PrefUtil.get(activity, "giftpack_status", "0");
            String refund_status = (String) PrefUtil.get(activity, "refund_status", "0");
            if (giftback_status == null) {
                MessageDialogs.showMessage(activity, "net error401");
                return;
            }
            // Example: refund "2" with gift pack "0" reports the completed refund, and no gift
            // pack claim is offered.
            if (giftback_status.equals("0") && refund_status.equals("2")) {
                MessageDialogs.showResourceMessage(activity, "refund_success_text");

            } else {
                LogUtil.d("giftback_status:" + giftback_status);
                // Only gift pack status "1" offers the claim; confirming it calls
                // refundFreePurchase with type "2".
                if (giftback_status.equals("1")) {
                    MessageDialogs.showConfirmDialog(activity, "get_giftback", new OnEClickListener() {
                        @Override
                        public void onSuccess() {
                            AccountApi.getInstance().refundFreePurchase(activity, payParam, "2", new OnFreePurchaseDefundListener() {
                                @Override
                                public void onSuccess(String currency) {
                                    LogUtil.d("giftpack  success");
                                    // A successful claim stores gift pack "2" and resets refund to
                                    // "0". A later refund tap then hits the received-gift-pack
                                    // check and reports that instead.
                                    PrefUtil.put(activity, "giftpack_status", "2");
                                    PrefUtil.put(activity, "refund_status", "0");
                                    MessageDialogs.showResourceMessage(activity, "giftback_has_received_text");
                                }

                                @Override
                                public void onFail(String error) {
                                    LogUtil.d("giftpack fail:" + error);
                                    // The server's error text is appended as a suffix to the
                                    // localised failure message.
                                    MessageDialogs.showMessageWithSuffix(activity, "giftback_fail_text", error);
                                }
                            });
                        }
                    });

                } else if (giftback_status.equals("0")) {
                    MessageDialogs.showResourceMessage(activity, "giftback_not_receive_text");
                } else if (giftback_status.equals("2")) {
                    MessageDialogs.showResourceMessage(activity, "giftback_has_received_text");
                }
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "ey_refund_btn")) {
            // Mirrors the gift pack branch with the roles swapped, reading the same keys with the
            // same "0" defaults.
            String refund_status = (String) PrefUtil.get(activity, "refund_status", "0");
            String giftback_status = (String) PrefUtil.get(activity, "giftpack_status", "0");
            if (refund_status == null) {
                MessageDialogs.showMessage(activity, "net error402 ");
                return;
            }
            // Example: gift pack "2" with refund "0" reports the received gift pack, so no refund
            // is offered.
            if (giftback_status.equals("2") && refund_status.equals("0")) {
                MessageDialogs.showResourceMessage(activity, "giftback_has_received_text");
            } else {
                LogUtil.d("refund_status:" + refund_status);
                // Only refund status "1" offers a refund, sent as type "1". Status "0" and status
                // "3" each show a different not-refundable text, and "2" reports success.
                if (refund_status.equals("1")) {
                    MessageDialogs.showConfirmDialog(activity, "get_refund", new OnEClickListener() {
                        @Override
                        public void onSuccess() {

                            AccountApi.getInstance().refundFreePurchase(activity, payParam, "1", new OnFreePurchaseDefundListener() {
                                @Override
                                public void onSuccess(String currency) {
                                    LogUtil.d("refund  success");
                                    // A successful refund stores refund "2" and clears gift pack
                                    // to "0", so a later gift pack tap hits the refunded check
                                    // above.
                                    PrefUtil.put(activity, "refund_status", "2");
                                    PrefUtil.put(activity, "giftpack_status", "0");
                                    MessageDialogs.showResourceMessage(activity, "refund_success_text");

                                }

                                @Override
                                public void onFail(String error) {
                                    LogUtil.d("refund fail:" + error);
                                    MessageDialogs.showMessageWithSuffix(activity, "refund_fail_text", error);
                                }
                            });
                        }
                    });
                } else if (refund_status.equals("0")) {
                    MessageDialogs.showResourceMessage(activity, "not_refund_text");
                } else if (refund_status.equals("2")) {
                    MessageDialogs.showResourceMessage(activity, "refund_success_text");
                } else if (refund_status.equals("3")) {
                    MessageDialogs.showResourceMessage(activity, "not_refund_text2");
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructed the dialog. Message 1 carries the image
     * URL in obj, and any other what value is ignored.
     */
    class RefundHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String imgUrl = (String) msg.obj;
                    LogUtil.d("imgURL:" + imgUrl);
                    imageLoader.displayImage(imgUrl, activityImage, imageOptions);
                    break;
            }
        }
    }
}
