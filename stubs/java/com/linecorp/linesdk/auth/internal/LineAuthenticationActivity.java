/*
 * Stand-in for the LINE SDK's login screen (LINE sign-in, not rebuilt). It signs in this
 * device's stand-in LINE user, made once and kept, and hands back a new access token for the
 * channel.
 */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class LineAuthenticationActivity extends Activity {
    public static final String CHANNEL_ID = "channel_id", USER_ID = "line_user_id", ACCESS_TOKEN = "access_token";
    static final String STORE = "line_standin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences store = getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String userId = store.getString(USER_ID, null);
        if (userId == null) {
            userId = "U" + UUID.randomUUID().toString().replace("-", "");
        }
        String token = getIntent().getStringExtra(CHANNEL_ID) + "." + UUID.randomUUID();
        store.edit().putString(USER_ID, userId).apply();
        setResult(RESULT_OK, new Intent().putExtra(USER_ID, userId).putExtra(ACCESS_TOKEN, token));
        finish();
    }
}
