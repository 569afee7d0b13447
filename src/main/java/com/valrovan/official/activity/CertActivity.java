/*
 * Collects a real name and an ID number, sends them to CertifiPresenter for certification, and
 * reports the outcome through CertResult.certClose when the screen closes. showCertUI packs a
 * message, the server time, an expiry time and two flags into the intent. onCreate, or onNewIntent
 * when a single-top relaunch reuses the visible instance, reads them into fields, and setupViews
 * renders them. A successful certification arrives in certifiSucc, which sets mState to 0 and
 * calls finish. finish then branches on mState and mIsForceCert: in forced mode without success it
 * shows a confirmation dialog instead of closing.
 */
package com.valrovan.official.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.contract.impl.CertifiPresenter;
import com.valrovan.official.vo.CertResult;

/**
 * 实名认证界面
 */
public class CertActivity extends BaseActivity implements CertificationContract.View {
    /**
     * Intent extra keys written by showCertUI and read back in both onCreate and onNewIntent; all
     * three places must agree.
     */
    private static final String EXTRA_MSG = "extra_msg";
    private static final String EXTRA_FORCE = "extra_force";
    private static final String EXTRA_TIME = "extra_time";
    private static final String EXTRA_CURRENT_TIME = "extra_current_time";
    private static final String EXTRA_SHOW_TIME = "extra_show_time";
    private ImageButton mBackButton;
    private Button mSubmitBtn;
    private TextView mShowTipTxt;
    private EditText mRealNameEdt, mIdNoEdt;
    private TextView mShowTimeTxt;

    private String mShowMsg;
    private boolean mIsForceCert;
    private boolean mIsShowTime;
    /**
     * setupViews divides the gap between these two values by 60 for minutes and takes the
     * remainder as seconds, so it treats both as second counts.
     */
    private long mExpireTime;
    private long mCurrentTime;
    CertifiPresenter mCertiPresenter;
    // -1 为初始状态--0 为认证成功
    private int mState = -1;
    /**
     * Set only in certifiSucc and passed to certClose by finish.
     */
    private boolean mIsAllowOnline = false;
    private String mCertMsg = "";
    /**
     * Built once in onCreate and reused by finish; each blocked close sets both buttons again and
     * shows a new dialog, and setCancelable(false) means only those buttons dismiss it.
     */
    private AlertDialog.Builder mDialogBuilder;

    public static void showCertUI(Context context, String msg, long serverTime, long expireTime, boolean isForceCert, boolean isShowTime) {
        Intent intent = new Intent(context, CertActivity.class);
        intent.putExtra(EXTRA_TIME, expireTime);// 需要认证时间
        intent.putExtra(EXTRA_CURRENT_TIME, serverTime);// 当前时间
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_FORCE, isForceCert);
        intent.putExtra(EXTRA_SHOW_TIME, isShowTime);
        // 设置 flags 为 FLAG_ACTIVITY_SINGLE_TOP
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Log.i("CertActivity", "onCreate");
        mCertiPresenter = new CertifiPresenter(this, this);

        mShowMsg = getIntent().getStringExtra(EXTRA_MSG);
        mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        // Missing extras default to 0; with both times 0, current >= expire holds and the text
        // reads zero minutes, zero seconds.
        mExpireTime = getIntent().getLongExtra(EXTRA_TIME, 0);
        mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0);
        mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);

        setContentView(layout("ln_cert"));
        setupViews();
        setupListener();
        // Title and non-cancelable state are fixed here; the buttons are added later in finish.
        mDialogBuilder = new AlertDialog.Builder(CertActivity.this);
        mDialogBuilder.setTitle(string("ln4_cert_title"));
        mDialogBuilder.setCancelable(false);
        Log.i("CertActivity", "onCreate mIsForceCert = " + mIsForceCert);
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // setIntent is needed so the getIntent calls below return the new extras rather than the
        // original launch intent.
        setIntent(intent);
        Log.i("CertActivity", "CertActivity onNewIntent");
        mShowMsg = getIntent().getStringExtra(EXTRA_MSG);
        mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        mExpireTime = getIntent().getLongExtra(EXTRA_TIME, 0);
        mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0);
        mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
        Log.i("CertActivity", "CertActivity onNewIntent, mIsForceCert = " + mIsForceCert);
        // Only the views are refreshed; setContentView is not called again, so the listeners
        // attached in onCreate stay on the same view objects.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        Log.i("CertActivity", "onDestroy");
        super.onDestroy();
    }

    private void setupViews() {
        mBackButton = (ImageButton) findViewById(id("lnfusion_cert_back_ibtn"));
        mRealNameEdt = (EditText) findViewById(id("lnfusion_cert_name_edt"));
        mShowTipTxt = (TextView) findViewById(id("lnfusion_show_msg"));
        mIdNoEdt = (EditText) findViewById(id("lnfusion_cert_num_edt"));
        mSubmitBtn = (Button) findViewById(id("lnfusion_cert_submit_btn"));
        mShowTimeTxt = (TextView) findViewById(id("lnfusion_show_time"));
        // 强制认证下 隐藏后退按钮
        if (mIsForceCert) {
            mBackButton.setVisibility(View.GONE);
        } else {
            mBackButton.setVisibility(View.VISIBLE);
        }
        mShowTipTxt.setText(mShowMsg);
        // Example: expire 1000 and current 870 give a gap of 130, shown as 2 minutes 10 seconds.
        // Once expired, the text is shown even when mIsShowTime is false.
        if (mCurrentTime >= mExpireTime) {
            mShowTimeTxt.setText("剩余可试玩时间0分0秒");
            mShowTimeTxt.setVisibility( View.VISIBLE);
        } else {
            String showTimeStr = "剩余可试玩时间%s分%s秒";
            mShowTimeTxt.setText(String.format(showTimeStr, "" + (mExpireTime - mCurrentTime) / 60,
                    "" + ((mExpireTime - mCurrentTime) % 60)));
            // Before expiry, the countdown is visible only when the caller asked for it.
            mShowTimeTxt.setVisibility(mIsShowTime ? View.VISIBLE : View.GONE);
        }
    }

    private void setupListener() {
        CertEventListener listener = new CertEventListener();
        mBackButton.setOnClickListener(listener);
        mSubmitBtn.setOnClickListener(listener);

    }

    private class CertEventListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            if (v.getId() == mBackButton.getId()) {
                finish();
            } else if (v.getId() == mSubmitBtn.getId()) {
                // Raw field text goes to the presenter with no local checks; the result comes back
                // through showError or certifiSucc.
                mCertiPresenter.certifi(mRealNameEdt.getText().toString(), mIdNoEdt.getText().toString(), "", "0");
            }
        }
    }

    @Override
    public void finish() {
        // mState is 0 only after certifiSucc, so success always reports and closes.
        if (mState == 0) {
            CertResult.certClose(true, mIsForceCert, mIsAllowOnline,mCertMsg);
        } else {
            if (mIsForceCert) {
                // 强制认证的话不退出Activity
                mDialogBuilder.setPositiveButton(string("ln4_cert_yes"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                mDialogBuilder.setNegativeButton(string("ln4_cert_no"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Failure is reported as forced, with the current allow-online
                                // value, before the activity finishes and the process exits.
                                CertResult.certClose(false, true , mIsAllowOnline,mCertMsg);
                                CertActivity.super.finish();
                               // Ends the whole process, so nothing after this handler runs.
                               System.exit(0);
                            }
                        });
                mDialogBuilder.show();
                // Returning skips super.finish, so a forced screen stays open until a dialog
                // button decides.
                return;
            } else {
                // A non-forced screen closed without success reports failure with allow-online
                // true.
                CertResult.certClose(false, mIsForceCert , true,mCertMsg);
            }
        }
        super.finish();
    }

    @Override
    public void quit() {
        finish();
    }

    @Override
    public void showProgressDialog() {

    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public void showError( String msg ) {
        Toast.makeText(CertActivity.this , msg ,  Toast.LENGTH_SHORT).show();
    }

    @Override
    public void certifiSucc(String name, boolean isAdult, boolean isAllowOnline, String certMsg) {
        mState = 0;
        // Writes 2 for adult and 1 otherwise into the shared certResult before finish reports the
        // close.
        ValroVanContext.certResult.setForce_cert_status(isAdult ? 2 : 1);
        mIsAllowOnline = isAllowOnline;
        mCertMsg = certMsg;
        finish();
    }
}
