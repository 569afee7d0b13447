/*
 * Builds a view that fetches like-related data for one user, server and role from the game server
 * and displays it. The constructor inflates the layout, prepares the image loader and sends the
 * request. The reply is parsed in the callback and turned into messages for a Handler, which
 * updates the views. Every parsable reply first reveals the like button, then either toasts a
 * server code (status "0") or fills the list through a LikeAdapter (status "2"). A progress wheel
 * spins from shortly after construction until a result, a failure or an empty reply arrives.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.adapter.LikeAdapter;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UILikeLayout extends LinearLayout implements View.OnClickListener {

    private ListView listView;
    private static Activity activity;
    private TextView directionText;
    private RelativeLayout listLayout;
    private TextView likeView;

    private ProgressWheel progressWheel;

    /**
     * Created with no Looper argument in initViews, so it handles messages on the looper of the
     * thread that constructed the layout, where the list, the button and the wheel are touched.
     */
    private MessageHandler handler;

    //图片加载器
    private ImageLoader imageLoader;

    /**
     * Built in initImageLoader with memory and disc caching and EXIF orientation honoured, then
     * passed together with the loader to each LikeAdapter.
     */
    private DisplayImageOptions displayOptions;
    private String serverId;
    private String roleId;
    private String uid;
    private String content;
    /**
     * explain and likeLink are both set by parseResponse: the like button opens likeLink, and the
     * direction text shows explain in an ExplainDialog.
     */
    private String likeLink;
    private String explain;

    public UILikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order matters: initViews creates the handler and finds the wheel and views that the
     * request's callbacks and messages later use, so it runs before requestLikeInfo.
     */
    public UILikeLayout(Activity activity, String serverId, String roleId, String uid, String content, int type) {
        super(activity);
        this.activity = activity;
        this.serverId = serverId;
        this.roleId = roleId;
        this.uid = uid;
        this.content = content;

        initViews();
        initImageLoader();
        requestLikeInfo();
    }

    private void initViews() {
        handler = new MessageHandler();
        addView(activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "layout_like_gift"), null), new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressWheel = (ProgressWheel) findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
        listLayout = (RelativeLayout) findViewById(MResource.getIdByName(activity, "id", "layout_list"));
        listView = (ListView) findViewById(MResource.getIdByName(activity, "id", "like_listview"));
        directionText = (TextView) findViewById(MResource.getIdByName(activity, "id", "img_activite_direction"));
        listLayout.setBackgroundColor(Color.parseColor("#FDF7EB"));

        likeView = (TextView) findViewById(MResource.getIdByName(activity, "id", "like_view"));

        // The spin starts from the wheel's own queue 50 ms later, after the constructor has
        // returned.
        progressWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        }, 50);

        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // likeLink is opened through ZalbeZoUtil and "isLiked" is stored as "0"
                // immediately, without waiting for any result from the opened app.
                ZalbeZoUtil.getInstance().openFacebookApp(activity, likeLink);
                PrefUtil.putString(activity, "isLiked", "0");
            }
        });

        directionText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The id is resolved by name and compared, so only the direction text opens the
        // explanation dialog.
        if (v.getId() == MResource.getIdByName(activity, "id", "img_activite_direction")) {
            new ExplainDialog(activity, explain);
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
    }

    private void requestLikeInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // The client credentials come from GameConfig, and the constructor's values go under the
        // keys uid, serverid, roleid and Ctext; the URL is the base URL with likePath appended.
        map.put("Client_id", GameConfig.getInstance(activity).clientId);
        map.put("Client_secret", GameConfig.getInstance(activity).clientSecret);
        map.put("uid", uid);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("Ctext", content);
        HttpUtil.request(GameConfig.getInstance(activity).getBaseUrl() + GameConfig.getInstance(activity).likePath, map, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("FACEBOOK_LIKE" + response);
                parseResponse(response);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                // On failure only a toast is shown and the wheel is hidden; no handler messages
                // are sent, so the like button and the list are left untouched.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    /**
     * An empty or unparsable result only hides the wheel. For parsable JSON, optString turns missing
     * fields into "", so explain and likeLink are never null afterwards. Any status other than "0"
     * or "2" only reveals the like button and leaves the wheel as it is.
     */
    private void parseResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            hideProgress();
            return;
        }
        try {
            // Only this constructor can throw JSONException, because everything after it uses opt
            // methods, so a malformed reply sends no messages at all.
            JSONObject resultInfo = new JSONObject(result);
            String status = resultInfo.optString("Status");
            String code = resultInfo.optString("Code");
            String invite = resultInfo.optString("Invite");
            String share = resultInfo.optString("Share");
            explain = resultInfo.optString("Explain");
            likeLink = resultInfo.optString("Likelink");

            // This message is sent before any status message, and one handler processes messages
            // in the order they were sent, so the like button appears first.
            handler.sendEmptyMessage(3);

            // Example: the reply {"Status":"0","Code":"Done"} sends what 2 carrying "Done", which
            // toasts it and hides the wheel; an empty Code skips the toast but still hides the
            // wheel.
            if ("0".equals(status)) {
                Message msg = handler.obtainMessage();
                msg.obj = code;
                msg.what = 2;
                handler.sendMessage(msg);
            } else if ("2".equals(status)) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                JSONArray array = resultInfo.optJSONArray("Data");
                // A reply without Data gives an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    // Each element becomes one map with the keys id, title, logo, comtent and
                    // complete, and any missing value is stored as an empty string.
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject object = array.optJSONObject(i);
                    map.put("id", object.optString("id"));
                    map.put("title", object.optString("title"));
                    map.put("logo", object.optString("logo"));
                    map.put("comtent", object.optString("comtent"));
                    map.put("complete", object.optString("complete"));
                    list.add(map);
                }
                Message msg = handler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * An empty message only hides the wheel; a non-empty one is toasted and leaves the wheel as it
     * is, so the caller must hide it.
     */
    private void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            hideProgress();
            return;
        }

        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * This helper and hideProgress both check the wheel for null, so calling them has no effect if
     * the layout has no wheel.
     */
    private void showProgress() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }

    private void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Message codes: 3 reveals the like button, 1 installs an adapter for the parsed rows, 2
     * toasts a non-null code, and 200 shows the wheel; codes 1 and 2 both end by hiding the wheel,
     * and any other code is ignored.
     */
    @SuppressWarnings("unchecked")
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This unchecked cast matches the list that parseResponse stores in msg.obj
                    // for code 1.
                    List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                    LikeAdapter adapter = new LikeAdapter(activity, list, imageLoader, displayOptions);
                    listView.setAdapter(adapter);
                    hideProgress();
                    break;
                case 2:
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    hideProgress();
                    break;
                case 3:
                    likeView.setVisibility(View.VISIBLE);
                    break;
                case 200:
                    showProgress();
                    break;
            }
        }
    }
}
