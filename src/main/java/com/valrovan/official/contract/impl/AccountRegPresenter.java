/*
 * Connects the account registration screen to UserManager. It first checks that the user accepted
 * the protocol. Only then does it send the registration request, and it passes the outcome back to
 * the view as either an error message or a success call.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

public class AccountRegPresenter implements AccountRegContract.Presenter {
    private Context mContext;
    private AccountRegContract.View mAccountRegView;
    private UserManager mUserManager;
    public AccountRegPresenter(Context context,  AccountRegContract.View userNameRegView) {
        this.mContext = context;
        this.mAccountRegView = userNameRegView;
        this.mUserManager = UserManager.getInstance(mContext);
    }

    @Override
    public void regAccount(final String uname, final String upsw) {
        // Returns early, without sending any request, when the agreement box is not checked; the
        // error text comes from the "ln4_account_regist_protocol_check" resource.
        if (!mAccountRegView.isAgreeProto()) {
            mAccountRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_account_regist_protocol_check")));
            return;
        }

        mUserManager.doAccountReg(mContext, uname,upsw, new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mAccountRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseData) {
                // The response body is ignored; the view receives the name and password it sent
                // in, captured as final parameters.
                mAccountRegView.regAccountSucc(uname, upsw);
            }
        });
    }


}
