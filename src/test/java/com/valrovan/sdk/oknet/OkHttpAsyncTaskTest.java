package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FusionServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpAsyncTaskTest {

    private static String deadHost;

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
        try (ServerSocket free = new ServerSocket(0)) {
            deadHost = "http://127.0.0.1:" + free.getLocalPort();
        }
    }

    /** Points the fusion hosts at the given list, as ln_host does for a key of HostList. */
    private static void useHosts(String... urls) {
        String key = "test-" + UUID.randomUUID();
        HostList.HOSTS.put(key, Arrays.asList(Arrays.stream(urls).map(u -> new HostList.Host(u, 2, "")).toArray(HostList.Host[]::new)));
        FusionSdkContext.host = key;
    }

    private static InitRequest initRequest(String appid, String appkey) {
        InitRequest request = new InitRequest();
        request.setApiUrl("/sdk/app/initialize");
        request.setAppid(appid);
        request.setAppsecret(appkey);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUuid("device-1");
        return request;
    }

    /** The answer of the task: the response, or the error. */
    private final Object[] answer = new Object[1];

    /** A task that offers to retry (isDoContinue), as init and login run theirs. */
    private OkHttpAsyncTask<InitResponse> task(Context context) {
        return new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitResponse t) {
                answer[0] = t;
            }

            @Override
            public void onError(ValroVanFusionException e) {
                answer[0] = e;
            }
        }, InitResponse.class, context, true);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the task outside an activity and waits for its answer. */
    private Object post(InitRequest request) throws InterruptedException {
        task(RuntimeEnvironment.getApplication()).execute(request);
        until(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void unreachableHostGivesWayToTheNextAndTheAnswerIsRead() throws Exception {
        String appid = "app-" + UUID.randomUUID();
        FusionServer.addApp(appid, "key-1");
        useHosts(deadHost, StandInServer.URL);

        InitResponse answer = (InitResponse) post(initRequest(appid, "key-1"));

        assertFalse(answer.data.getAccess_token().isEmpty());
    }

    /** A refusal by the server is InitTest's (bad sign, through the SDK). */
    @Test
    public void unreachableServersReachTheListenerAsAConnectError() throws Exception {
        useHosts(deadHost, deadHost);
        ValroVanFusionException unreachable = (ValroVanFusionException) post(initRequest("app-1", "key-1"));
        assertEquals(OkHttpAsyncTask.ERROR_CONNECT, unreachable.getErrorCode());
        // Constant.Message.HTTP_CONNECT_ERROR is loaded by SdkAgent (null before an SDK is built).
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, unreachable.getMessage());
    }

    @Test
    public void inAnActivityARequestThatReachedNoHostOffersToRetry() throws Exception {
        String appid = "app-" + UUID.randomUUID();
        FusionServer.addApp(appid, "key-1");
        useHosts(deadHost);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog's texts, as SdkAgent loads them (a button without one is not shown).
        FusionSdkContext.initContext = game;
        Constant.Message.init();
        task(game).execute(initRequest(appid, "key-1"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(answer[0]);

        // The network is back when the player retries.
        useHosts(StandInServer.URL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> answer[0] != null);
        assertTrue(answer[0] instanceof InitResponse);
    }
}
