package com.zalbezo.gp.google;

import android.content.Context;
import android.content.Intent;

import com.zalbezo.gp.utils.LogUtil;

/**
 * Google sign-in. Nothing in the SDK starts a Google sign-in yet, so init has nothing to set up;
 * the results of request code 9001 come here.
 */
public class GoogleSignInManager {
    private static final GoogleSignInManager instance = new GoogleSignInManager();

    public static GoogleSignInManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("google sign-in result " + requestCode + "," + resultCode + "," + data);
    }
}
