/*
 * Sends the real-name, ID-number, ID-type and vn fields to UserManager.certificate. It then turns
 * the CertificationResponse into a single certifiSucc call on the view, or passes the exception
 * message to showError.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.dto.CertificationResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

public class CertifiPresenter implements CertificationContract.Presenter {
    private Context mContext;
    private CertificationContract.View mCertifiView;
    private UserManager mUserManager;
    public CertifiPresenter(Context context, CertificationContract.View certifiView) {
        this.mContext = context;
        this.mCertifiView = certifiView;
        this.mUserManager = UserManager.getInstance(mContext);
    }
    
    @Override
	public void certifi(String realname, String idnumber, String idtype, String vn) {
    	mUserManager.certificate(mContext, realname, idnumber, idtype, vn, new
				  IResponse<CertificationResponse>() {
				  
				  @Override
				  public void onStart() {
				  
				  }
				  
				  @Override
				  public void onComplete(CertificationResponse baseData) {
					  // is_adult and is_allow_online arrive as numbers, and any nonzero value
					  // becomes true; for example, 0 gives false while 1 or 2 give true. The
					  // response's data object must be present, or this line throws.
					  mCertifiView.certifiSucc(baseData.data.getReal_name(),baseData.data.getIs_adult()!=0,baseData.data.getIs_allow_online()!=0
							  ,baseData.data.getCert_msg());
				  }
				  
				  @Override
				  public void onError(ValroVanException e) {
					  mCertifiView.showError(e.getMessage());
				  }
		  });
	}
}
