/*
 * Runs the SMS code and phone registration steps through UserManager and drives the resend
 * countdown on the view. A successful send stores the unlock time in a static field, so a new
 * presenter for a reopened screen can resume the countdown through checkSmsState. countDown
 * derives the remaining seconds from that time and reposts itself every second on a main-thread
 * handler until the time runs out.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

public class MobileRegistPresenter implements MobileRegistContract.Presenter {
    // 两次发送短信的间隔，单位秒
    private static final int SMS_INTERVAL = 60;
    // 可以再次发送短信的时间，静态保存，重新打开界面后继续倒计时
    private static long sSmsUnlockTime = 0;

    private Context mContext;
    private MobileRegistContract.View mMobileRegistView;
    private UserManager mUserManager;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MobileRegistPresenter(Context context, MobileRegistContract.View mobileRegistView) {
        this.mContext = context;
        this.mMobileRegistView = mobileRegistView;
        this.mUserManager = UserManager.getInstance(mContext);
    }

    @Override
    public void checkSmsState() {
        if (remainSeconds() > 0) {
            mMobileRegistView.sendSmsSucc();
            countDown();
        }
    }

    @Override
    public void sendSmsCode(String mobile) {
        mUserManager.sendSmsCode(mContext, mobile, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // For example, a send completing at an elapsed time of 100000 ms sets the unlock
                // time to 160000 ms, 60 seconds later.
                sSmsUnlockTime = SystemClock.elapsedRealtime() + SMS_INTERVAL * 1000L;
                mMobileRegistView.sendSmsSucc();
                countDown();
            }

            @Override
            public void onError(ValroVanException e) {
                mMobileRegistView.showError(e.getMessage());
            }
        });
    }

    @Override
    public void regAccount(final String mobile, String code, final String password) {
        // The agreement check runs before any request, so an unchecked agreement never reaches the
        // server.
        if (!mMobileRegistView.isAgreeProto()) {
            mMobileRegistView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_account_regist_protocol_check")));
            return;
        }
        mUserManager.doMobileReg(mContext, mobile, code, password, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                mMobileRegistView.regMobileSucc(mobile, password);
            }

            @Override
            public void onError(ValroVanException e) {
                mMobileRegistView.showError(e.getMessage());
            }
        });
    }

    /**
     * Rounds up to whole seconds: 1 ms left gives (1+999)/1000 = 1, 1000 ms gives 1, and 1001 ms
     * gives 2; once the time has passed, the result is 0 or less, which callers treat as finished.
     */
    private int remainSeconds() {
        return (int) ((sSmsUnlockTime - SystemClock.elapsedRealtime() + 999) / 1000);
    }

    // 每秒刷新一次按钮上的倒计时
    private void countDown() {
        int remain = remainSeconds();
        if (remain > 0) {
            mMobileRegistView.refeshSmsCountDown(remain);
            // Each tick schedules one more tick 1000 ms later, and the final tick calls
            // smsCountDownFinish.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown();
                }
            }, 1000);
        } else {
            mMobileRegistView.smsCountDownFinish();
        }
    }
}
