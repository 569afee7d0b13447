/*
 * The example game's single screen, a bare TextView, shows how a game drives the SDK. onCreate
 * registers the user and compat listeners, forwards onCreate, then starts init. Init success
 * starts login, and login success reports a role built from the login result. Every SDK message
 * goes through tell(), which logs it and appends it to the screen. Each lifecycle callback, result
 * and configuration change is passed on to the SDK after the framework call.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * The example game: what a game does to embed the SDK. SplashActivity starts it; it starts the SDK,
 * logs in, enters the game with its role once logged in, and forwards its lifecycle. What the SDK
 * tells it is logged under the tag "Game" and shown on its screen.
 */
public class GameActivity extends Activity {

    /**
     * Public so that code outside the activity can pick out the game's own log lines by this tag;
     * each tell() line is logged under it.
     */
    public static final String TAG = "Game";

    private TextView mScreen;
    private ValroVanSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = new TextView(this);
        setContentView(mScreen);
        mSdk = ValroVanSdk.getInstance(this);
        // Registered before valroVanInit runs, because init success starts login at once and the
        // login result arrives through this listener.
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                tell("login: account " + account + ", union uid " + unionUid);
                // The role comes from the login result: the role id is "role-" plus the union uid,
                // so union uid "42" gives "role-42". Type, server id, name and level are fixed
                // strings.
                GameRoleBean role = new GameRoleBean();
                role.setType("3");
                role.setServer_id("1");
                role.setRoleid("role-" + unionUid);
                role.setRolename("Hero");
                role.setLevel("1");
                // GameActivity.this is needed because a bare this here is the anonymous listener,
                // not an activity.
                mSdk.setRoleData(GameActivity.this, role);
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                tell("login failed: " + errorCode + " " + errorMsg);
            }

            @Override
            public void onLogout() {
                tell("logout");
            }
        });
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
            @Override
            public Object callback(String json) {
                tell("compat: " + json);
                // Every compat message is only shown, and the answer handed back is always null.
                return null;
            }
        });
        mSdk.onCreate(this);
        // Read only when the game is not repackaged: the official demo game.
        mSdk.valroVanInit(this, new AppInfo("10001", "demo-appkey"), new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                tell("init: ok");
                // Login is attempted only after init succeeds; on init failure the failure is
                // shown and nothing retries.
                mSdk.valroVanLogin(GameActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                tell("init failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * Each message goes both to logcat at info level and onto the screen, one per line, so the
     * screen builds up a running log.
     */
    private void tell(String line) {
        Log.i(TAG, line);
        mScreen.append(line + "\n");
    }

    @Override
    public void onBackPressed() {
        // Back does not close the game directly: the SDK's exit flow decides, and either exit path
        // finishes the activity, but only a game exit is shown.
        mSdk.valroVanExit(this, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                tell("exit");
                finish();
            }

            @Override
            public void onChannelExit() {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSdk.onSaveInstanceState(outState);
    }
}
