/*
 * Gives the game one shared entry point to the SDK and passes every call on to an SdkAgent.
 * Lifecycle hooks, valroVanInvokeMethod and getChannelLabel run at once on the caller's thread.
 * Init, login, logout, role data, exit, charge, phone checks and web pages are posted to the UI
 * thread of mMainActivity. Each agent callback is posted there again, so game listeners always run
 * on that thread. FusionSdkContext.initContext must already hold an activity when getInstance
 * first runs, because it is read once in the constructor and every posted call goes through it.
 * Init is guarded by two flags, so the agent is initialised at most once until a failure resets
 * them.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

public class ValroVanSdk {
    /**
     * Built by the first getInstance call and kept for the life of the process.
     */
    private static ValroVanSdk sInstance;
    /**
     * Created with the activity from the first getInstance call. Every public method here
     * delegates to it.
     */
    private SdkAgent mAgent;
    /**
     * Read from FusionSdkContext.initContext rather than from the constructor argument. Each
     * runOnUiThread in this class posts through this activity, whichever activity the game passes
     * to the method.
     */
    private Activity mMainActivity;

    private ValroVanSdk(Activity activity) {
        mAgent = new SdkAgent(activity);
        mMainActivity = FusionSdkContext.initContext;
    }

    /**
     * Synchronized so that two threads cannot build two agents. The activity only matters on the
     * first call; later calls ignore it and return the existing instance.
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ValroVanSdk(activity);
        }
        return sInstance;
    }
    
    /**
     * Together these form a small state machine that changes only through valroVanInit: idle
     * (false, false), running (true, false) and done (false, true). A failure returns the state to
     * idle.
     */
    private boolean initing = false;
    private boolean initSucc = false;
    
    /**
     * Everything, including the flag checks, runs inside the posted task. Calls made from any
     * thread are therefore checked one after another on the UI thread.
     */
    public void valroVanInit(final Activity activity, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        Runnable task = new Runnable() {
            
            @Override
            public void run() {
                // While an init is in flight, a repeat call returns here without touching its
                // listener, so that second caller is never answered.
                if (initing) {
                    return;
                }
                
                // After a success the agent is not called again. For example, a second
                // valroVanInit after a successful one answers onSuccess at once from the cached
                // flag.
                if (initSucc) {
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    return;
                }
                
                // Set before the agent call so that any valroVanInit posted during the agent's
                // work is dropped by the check above.
                initing = true;
                mAgent.valroVanInit(activity, appInfo, new CallbackHandler.OnInitListener() {
                    
                    @Override
                    public void onSuccess() {
                        if (initListener != null) {
                            // The agent may call back on another thread, so the game listener is
                            // posted back to the UI thread.
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // The listener runs before the flags change. runOnUiThread
                                    // runs a task at once when already on the UI thread, so a
                                    // valroVanInit made from inside onSuccess still sees initing as
                                    // true and is dropped.
                                    initListener.onSuccess();
                                    initSucc = true;
                                    initing = false;
                                }
                            });
                            
                        } else {
                            // With no listener to answer, the flags are set directly on whatever
                            // thread the agent called back on.
                            initSucc = true;
                            initing = false;
                        }
                    }
                    
                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        if (initListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    initListener.onFailure(errorCode, errorMsg);
                                    // Clearing both flags lets a later valroVanInit call the agent
                                    // again. For example, fail, then call again: the state is
                                    // (false, false), so the check passes and the agent runs once
                                    // more.
                                    initSucc = false;
                                    initing = false;
                                }
                            });
                            
                        } else {
                            // initSucc is already false here, because a success would have ended
                            // the task at the earlier check.
                            initing = false;
                        }
                    }
                });
            }
        };
        
        // Posting keeps the flag reads and writes on the UI thread whenever a listener is
        // supplied.
        mMainActivity.runOnUiThread(task);
        
        
    }

    public void scan(Activity act, String ext) {
        mAgent.scan(act, ext);
    }
    
    /**
     * The lifecycle forwards below are not posted. They reach the agent on the calling thread and
     * in the order the host activity calls them.
     */
    public void onCreate(Activity activity) {
        mAgent.onCreate(activity);
    }
    
    public void onStop(Activity activity) {
        mAgent.onStop(activity);
    }
    
    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }
    
    public void onResume(Activity activity) {
        mAgent.onResume(activity);
    }
    
    public void onPause(Activity activity) {
        mAgent.onPause(activity);
    }
    
    public void onStart(Activity activity) {
        mAgent.onStart(activity);
    }
    
    public void onRestart(Activity activity) {
        mAgent.onRestart(activity);
    }
    
    public void onNewIntent(Intent intent) {
        mAgent.onNewIntent(intent);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAgent.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        mAgent.onConfigurationChanged(newConfig);
    }
    
    public void onSaveInstanceState(Bundle outState) {
        mAgent.onSaveInstanceState(outState);
    }
    
    /**
     * No listener is taken, so the login outcome does not come back through this method.
     */
    public void valroVanLogin(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanLogin(activity);
            }
        });
    }
    
    public void valroVanLogout(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanLogout(activity);
            }
        });
       
    }
    
    /**
     * Posted like login, so role data reaches the agent after any earlier posted call from this
     * class.
     */
    public void setRoleData(final Context context, final GameRoleBean gameRole) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.setRoleData(context, gameRole);
            }
        });
    }
    
    /** @deprecated use valroVanExit instead */
    @Deprecated
    public void ValroVanExit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        valroVanExit(activity, onExitListener);
    }
    
    /**
     * This is a double hop. The agent call is posted to the UI thread, and each of the two exit
     * outcomes is posted again before the game listener hears it. A null listener simply drops the
     * outcome.
     */
    public void valroVanExit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanExit(activity, new CallbackHandler.OnExitListener() {
                    
                    @Override
                    public void onGameExit() {
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onExitListener.onGameExit();
                                }
                            });
                        }
                        
                    }
                    
                    @Override
                    public void onChannelExit() {
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onExitListener.onChannelExit();
                                }
                            });
                        }
                    }
                });
            }
        });
        
    }
    
    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, 
            final String roleName, final String rolelevel, final boolean isFixed, final String extension, 
            final CallbackHandler.OnChargeListener onChargeListener) {

        // Passes an empty flag and an empty notifyUrl. For example, a charge with extension "x"
        // reaches the twelve-argument form as (…, "x", "", "").
        valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", "", onChargeListener);
        
    }
    
    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, 
            final String roleName, final String rolelevel, final boolean isFixed, final String extension, final String payCallback, 
            final CallbackHandler.OnChargeListener onChargeListener) {
        // The payCallback argument fills the notifyUrl slot, and flag stays empty.
        valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", payCallback, onChargeListener);
    }

    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, 
            final String roleName, final String rolelevel, final boolean isFixed, final String extension, final String flag, final String notifyUrl, 
            final CallbackHandler.OnChargeListener onChargeListener) {
        // Every charge overload ends here. The game's PayResult or error code and message are
        // posted back to the UI thread, and nothing is delivered when onChargeListener is null.
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, new CallbackHandler.OnChargeListener() {
                    
                    @Override
                    public void onSuccess(final PayResult payResult) {
                        if (onChargeListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onChargeListener.onSuccess(payResult);
                                }
                            });
                            
                        }
                        
                    }
                    
                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        if (onChargeListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onChargeListener.onFailure(errorCode, errorMsg);
                                }
                            });
                        }
                        
                    }
                });
            }
        });
        
    }
    
    /**
     * Not posted. The agent runs on the caller's thread so that its return value can be handed
     * straight back.
     */
    public Object valroVanInvokeMethod(final Activity activity, final String methodName, final String params) {
        return mAgent.valroVanInvokeMethod(activity, methodName, params);
    }
    
    /**
     * Follows the same pattern as charge: a posted agent call, and each outcome posted back to the
     * UI thread if a listener was given.
     */
    public void valroVanVerifiMobile(final Context context, final CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanVerifiMobile(context, new CallbackHandler.OnVerifiMobileListener() {
                    
                    @Override
                    public void onSuccess() {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onSuccess();
                                }
                            });
                        }
                        
                    }
                    
                    @Override
                    public void onFailure(final int errorCode, final String errorMsg) {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onFailure(errorCode, errorMsg);
                                }
                            });
                            
                        }
                        
                    }
                });
            }
        });

    }
    
    /**
     * Bind-phone and open-web are fire-and-forget: they are posted, and no result is returned.
     */
    public void valroVanBindPhone(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valroVanBindPhone(activity);
            }
        });
    }
    
    public void valrovanOpenWeb(final Activity activity, final String url) {
        mMainActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mAgent.valrovanOpenWeb(activity, url);
            }
        });
    }
    
    /**
     * Synchronous, so the label comes straight from the agent on the caller's thread.
     */
    public String getChannelLabel(Activity activity) {
        return mAgent.getChannelLabel(activity);
    }
    
    /**
     * @deprecated use getVerifyKey() instead
     */
    @Deprecated
    private String getVertifyKey() {
        return mAgent.getVerifyKey();
    }
    
    private String getVerifyKey() {
        return mAgent.getVerifyKey();
    }
    
    /**
     * @deprecated use isVerify() instead
     */
    @Deprecated
    private boolean isVertify() {
        return mAgent.isVerify();
    }
    
    private boolean isVerify() {
        return mAgent.isVerify();
    }
    
    private String getH5Url() {
        return mAgent.getH5Url();
    }
}
