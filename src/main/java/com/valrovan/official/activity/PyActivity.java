/*
 * Payment screen started by startGetPayChannel, which packs the order fields under the server's
 * names into a LinkedHashMap sent as an intent extra. onCreate checks the amount and then calls
 * loadChannels, which posts the token and amount to the channel list API and fills a list with the
 * channel names. Tapping a channel calls pay, which posts the whole order plus the token and that
 * channel's code. Each way out of the screen calls finish and then one CallbackHelper charge
 * callback: success with the order id, or failure with a local code, the server's error code, or
 * ERROR_CANCEL.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.official.common.Constant;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付页面：从服务器取得支付渠道，用户选择渠道后下单支付，结果回调给游戏的支付监听
 */
public class PyActivity extends BaseActivity {
    /**
     * ERROR_AMOUNT is reported for a zero or negative amount, and ERROR_CANCEL when the user
     * leaves through back or the close button.
     */
    public static final int ERROR_AMOUNT = -106;
    public static final int ERROR_CANCEL = -107;
    private static final String EXTRA_ORDER = "extra_order";

    /**
     * The order as it arrived in the intent; pay copies it before adding the token and channel, so
     * this map keeps only the original fields.
     */
    private Map<String, String> mOrder;

    /**
     * One entry of the server's channel list: channel is the code sent to pay, and name is the
     * label shown in the list.
     */
    private static class Channel {
        String channel;
        String name;
    }

    private static class ChannelResponse extends BaseResponse {
        List<Channel> data;
    }

    public static void startGetPayChannel(Context context, String orderId, String goodName, long amount, String serverNo,
                                          String roleId, String roleName, String rolelevel, String extension, boolean isFixed) {
        // 下单参数，按服务器的字段名
        LinkedHashMap<String, String> order = new LinkedHashMap<String, String>();
        order.put("order_id", orderId);
        order.put("good_name", goodName);
        order.put("amount", String.valueOf(amount));
        order.put("server_no", serverNo);
        order.put("role_id", roleId);
        order.put("role_name", roleName);
        order.put("role_level", rolelevel);
        order.put("extension", extension);
        // The boolean is sent as "1" or "0", so a fixed-price order goes out as is_fixed=1.
        order.put("is_fixed", isFixed ? "1" : "0");
        Intent intent = new Intent(context, PyActivity.class);
        // LinkedHashMap is Serializable, which lets the order travel in the intent and come back
        // through getSerializableExtra in onCreate.
        intent.putExtra(EXTRA_ORDER, order);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_py"));
        mOrder = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_ORDER);
        // When the screen was started through startGetPayChannel, the amount is String.valueOf of
        // a long, so it parses back to the same number.
        long amount = Long.parseLong(mOrder.get("amount"));
        ((TextView) findViewById(id("ln4_py_good_txt"))).setText(mOrder.get("good_name"));
        findViewById(id("ln4_py_close_ibtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // For example, an amount of -5 fails with PAY_AMOUNT_NEGATIVE and 0 fails with
        // PAY_AMOUNT_INVALID; both close the screen without any network request.
        if (amount < 0) {
            fail(ERROR_AMOUNT, Constant.Message.PAY_AMOUNT_NEGATIVE);
        } else if (amount == 0) {
            fail(ERROR_AMOUNT, Constant.Message.PAY_AMOUNT_INVALID);
        } else {
            loadChannels();
        }
    }

    @Override
    public void onBackPressed() {
        fail(ERROR_CANCEL, string("ln4_py_cancel"));
    }

    private void loadChannels() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", UserManager.currentToken());
        params.put("amount", mOrder.get("amount"));
        OkHttpAsyncTask.post(Constant.Api.PAY_CHANNEL_LIST, params, ChannelResponse.class, new IResponse<ChannelResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ChannelResponse t) {
                // A null data list from the server becomes an empty list, which gives an empty
                // channel list on screen.
                final List<Channel> channels = t.data == null ? new ArrayList<Channel>() : t.data;
                List<String> names = new ArrayList<String>();
                for (Channel channel : channels) {
                    names.add(channel.name);
                }
                ListView list = (ListView) findViewById(id("ln4_py_channel_list"));
                list.setAdapter(new ArrayAdapter<String>(PyActivity.this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same list the names were built from, so tapping
                        // the third row sends the third channel's code.
                        pay(channels.get(position).channel);
                    }
                });
            }

            @Override
            public void onError(ValroVanException e) {
                fail(e.getErrorCode(), e.getMessage());
            }
        });
    }

    // 用所选渠道下单支付，渠道确认已支付才算成功
    private void pay(String channel) {
        // A copy of the order, so the token and channel added here never enter mOrder.
        Map<String, String> params = new LinkedHashMap<String, String>(mOrder);
        params.put("token", UserManager.currentToken());
        params.put("channel", channel);
        OkHttpAsyncTask.post(Constant.Api.SDK_PAY, params, BaseResponse.class, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse t) {
                finish();
                CallbackHelper.onChargeSuccess(mOrder.get("order_id"));
            }

            @Override
            public void onError(ValroVanException e) {
                fail(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /**
     * Shared end of every failure path: the screen closes and the game's charge listener receives
     * the code and message.
     */
    private void fail(int errorCode, String errorMsg) {
        finish();
        CallbackHelper.onChargeFailure(errorCode, errorMsg);
    }
}
