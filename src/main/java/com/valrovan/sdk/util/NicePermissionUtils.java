/*
 * Wraps Android runtime permission requests for an activity. A shared instance is given a context
 * by init, then asks the system for either a given set of permissions or every permission the
 * manifest declares, always under request code 1024. The activity must pass the outcome on to
 * handleRequestPermissionsResult. That method splits the results into granted and denied, keeps
 * only the denials listed in the assets file permissions.json, can show a dialog with their prompt
 * texts, and reports to the stored PermissionCallBack. The context, callback and dialog live in
 * the shared instance from the request until the result arrives, and destroy clears the context
 * and dialog.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.view.NiceDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @TODO: 权限动态申请封装简化
 * @Package: com.valrovan.sdk.util
 */
public class NicePermissionUtils {
    /**
     * Set by init and read by the overloads that take no context; those cast it to Activity, so
     * init must be given an Activity. destroy sets it to null.
     */
    private Context mContext;
    /**
     * Set only by the overload that takes an explicit permission array; it is left unchanged when
     * that array is null or empty.
     */
    private String[] mPermissions;
    private PermissionCallBack mPermissionCallBack;
    /**
     * Used both for requestPermissions and for the overlay settings screen's
     * startActivityForResult; handleRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1024;
    private static final int TO_SETTING_SET_PERMISSIONS = 2048;
    /**
     * When true, a denial of any permission listed in permissions.json shows the settings dialog.
     * Both short init overloads set it to true.
     */
    private boolean mOpenWindow;

    private AlertDialog mNiceDialog;

    private boolean mIsCancelable;

    /**
     * Created on the first getInstance call and then shared, so a later init or request replaces
     * the context and callback stored by an earlier caller.
     */
    private static NicePermissionUtils mNicePermission;

    public static NicePermissionUtils getInstance() {
        if (mNicePermission == null) {
            mNicePermission = new NicePermissionUtils();
        }
        return mNicePermission;
    }

    /**
     * Expects a JSON object whose values are objects mapping group names to string arrays; Gson
     * builds nested HashMaps and ArrayLists of that shape.
     */
    private static HashMap<String, HashMap<String, ArrayList<String>>> getDangerPermission(String perContent) {
        //解析数据
        Gson gson = new Gson();
        return gson.fromJson(perContent,
                        new TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>>() {
                        }.getType());
    }

    public static ArrayList<String> getPermissionInfo(Activity activity, ArrayList<String> permissions) {
        // Reuses the showPermissionDialog log text, although it only builds prompts.
        Log.e("pipa", "showPermissionDialog");
        String perString = "";

        ArrayList<String> prompts = new ArrayList<>();
        try {
            // Reads the asset again on every call; an IOException is printed and leaves perString
            // empty.
            perString = NicePermissionUtils.readFile2String(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The output has one entry per input permission, in the same order; a permission with no
        // matching entry still adds an empty string. The JSON is parsed again for each permission.
        for (String per : permissions) {
            prompts.add(getPermissionPrompt(per, NicePermissionUtils.getDangerPermission(perString)));
        }
        return prompts;
    }

    private static String getPermissionPrompt(String permission, HashMap<String, HashMap<String, ArrayList<String>>> perMap) {
        // Only the "danger_permissions" key is looked at; if it is missing, the prompt stays
        // empty.
        HashMap<String, ArrayList<String>> groups = perMap.get("danger_permissions");
        String prompt = "";
        if (groups != null) {
            for (ArrayList<String> permissions : groups.values()) {
                for (String perInfo : permissions) {
                    // Matching is by substring, and the loop does not stop, so the last matching
                    // entry wins. For example, an entry "X Y" matched for permission "X" yields
                    // "Y". A matching entry must contain a space, since the second token is taken.
                    if (perInfo.contains(permission)) {
                        prompt = perInfo.split(" ")[1];
                    }
                }
            }
        }
        return prompt;
    }

    /**
     * Re-reads and re-parses permissions.json on each call; handleRequestPermissionsResult calls
     * it once for each denied permission.
     */
    private static boolean isDangerousPermission(Activity activity, String permission) {
        String perString = "";
        try {
            perString = NicePermissionUtils.readFile2String(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        HashMap<String, ArrayList<String>> groups = NicePermissionUtils.getDangerPermission(perString).get("danger_permissions");
        if (groups != null) {
            for (ArrayList<String> permissions : groups.values()) {
                for (String perInfo : permissions) {
                    // The same substring test as getPermissionPrompt, but it returns as soon as
                    // any entry in any group matches.
                    if (perInfo.contains(permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins lines with CRLF and drops the final line break. The separator is added only once the
     * builder holds text, so leading empty lines vanish: lines "", "", "a", "b" give "a\r\nb".
     * IOExceptions are rethrown unchecked, and closing the reader also closes the given stream.
     */
    public static String readFile2String(InputStream inputStream, String charsetName) {
        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(inputStream, charsetName);
            reader = new BufferedReader(is);
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (!"".equals(fileContent.toString())) {
                    fileContent.append("\r\n");
                }
                fileContent.append(line);
            }
            reader.close();
            return fileContent.toString();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * description: 初始化
     *
     * @param context            : 上下文
     * @param openWindow         : 是否弹窗提示设置权限
     * @param cancelableDialog   :
     * @Return: void
     */
    public void init(final Context context, boolean openWindow, boolean cancelableDialog) {
        this.mContext = context;
        this.mOpenWindow = openWindow;
        this.mIsCancelable = cancelableDialog;
    }

    /**
     * description: 初始化
     *
     * @param context    : 上下文
     * @param openWindow : 是否弹窗提示设置权限
     * @Return: void
     */
    public void init(final Context context, boolean openWindow) {
        init(context, openWindow, true);
    }

    /**
     * description: 初始化
     *
     * @param context : 上下文
     * @Return: void
     */
    public void init(final Context context) {
        init(context, true);
    }

    private String[] getAllPermissions(Context context) {
        try {
            // requestedPermissions lists every <uses-permission> in the merged manifest, normal
            // ones included, and can be null when none are declared. A missing package is rethrown
            // unchecked.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns null below API 23 or for a null or empty list; otherwise returns the permissions the
     * context does not hold yet, which may be an empty list.
     */
    private ArrayList<String> getNoPermission(ArrayList<String> permissions) {
        ArrayList<String> noPermissionList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.size() != 0) {
            noPermissionList = new ArrayList<>();
            //如果你要在手机里面安装，则需要SDK大于等于23的时候需要获取危险权限
            StringBuilder sb = new StringBuilder("getNoPermission").append("\n");
            for (String permission : permissions) {
                int perResult = ContextCompat.checkSelfPermission(mContext, permission);
                if (perResult != PackageManager.PERMISSION_GRANTED) {
                    noPermissionList.add(permission);
                    sb.append(permission).append("\n");
                }
            }
            Log.e("pipa", sb.toString());
        }

        return noPermissionList;
    }

    /**
     * From API 26 the overlay app-op is read through AppOpsManager, and both MODE_ALLOWED and
     * MODE_IGNORED count as granted. Below 26 it calls Settings.canDrawOverlays.
     */
    private boolean hasWindowPermission(Context context) {
        // >= 26
        if (Build.VERSION.SDK_INT >= 26) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null)
                return false;
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Returns null for null or empty input, otherwise the permissions for which
     * shouldShowRequestPermissionRationale is false, which may be an empty array. mContext must be
     * an Activity.
     */
    private String[] getIngorePermissions(String[] permissions) {
        String[] ignorePermission = null;
        if (permissions != null && permissions.length != 0) {
            ArrayList<String> ignorePermissionList = new ArrayList<>();
            StringBuilder sb = new StringBuilder("shouldShowRequestPermissions").append("\n");
            for (String noPermission : permissions) {
                boolean result = ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, noPermission);
                if (!result) {
                    ignorePermissionList.add(noPermission);
                    sb.append(noPermission).append("\n");
                }
            }

            Log.e("pipa", sb.toString());

            ignorePermission = new String[ignorePermissionList.size()];
            for (int i = 0; i < ignorePermissionList.size(); i++) {
                ignorePermission[i] = ignorePermissionList.get(i);
            }
        }

        return ignorePermission;
    }

    /**
     * description: 动态申请AndroidManifest.xml里面声明的权限<br/>
     * 如果某个权限不想申请可以添加tools:node="remove"
     *
     * @param permissionCallBack
     * @Return: void
     */
    public void requestPermissions(PermissionCallBack permissionCallBack) {
        // Needs init to have been called first, because it requests against mContext.
        requestPermissions(mContext, permissionCallBack);
    }

    /**
     * description: 动态申请AndroidManifest.xml里面声明的权限<br/>
     * 如果某个权限不想申请可以添加tools:node="remove"
     *
     * @param context
     * @param permissionCallBack
     * @Return: void
     */
    public void requestPermissions(Context context, PermissionCallBack permissionCallBack) {
        // The callback is stored before the manifest check, so it is replaced even when nothing is
        // requested.
        mPermissionCallBack = permissionCallBack;
        Log.e("pipa", "requestPermissions");
        String[] declaredPermissions = getAllPermissions(context);
        if (declaredPermissions != null && declaredPermissions.length != 0) {
            // The system answers through the activity's onRequestPermissionsResult with code 1024,
            // which must be passed on to handleRequestPermissionsResult for the callback to fire.
            ActivityCompat.requestPermissions((Activity) context, declaredPermissions, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * description: 动态申请权限
     *
     * @param permissions
     * @param permissionCallBack
     * @Return: void
     */
    public void requestPermissions(String[] permissions, PermissionCallBack permissionCallBack) {
        // Any exception from the real request, such as a failed cast when mContext is not an
        // Activity, is printed and not passed to the caller.
        try {
            requestPermissions(permissions, mContext, permissionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * description: 动态申请权限
     *
     * @param permissions
     * @param context
     * @param permissionCallBack
     * @Return: void
     */
    public void requestPermissions(String[] permissions, Context context, PermissionCallBack permissionCallBack) {
        // A null or empty array changes nothing and sends no request, so the callback is never
        // called.
        if (permissions != null && permissions.length != 0) {
            mPermissions = permissions;
            mPermissionCallBack = permissionCallBack;
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Only the context and the dialog are released; the callback and flags stay in the shared
     * instance until the next init or request.
     */
    public void destroy() {
        if (mContext != null) {
            mContext = null;
        }
        if (mNiceDialog != null) {
            mNiceDialog.dismiss();
            mNiceDialog = null;
        }
    }

    /**
     * description: 处理回调
     *
     * @param requestCode  :
     * @param permissions  :
     * @param grantResults :
     * @Return: void
     */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses the context from init as the activity that reads permissions.json and hosts the
        // dialog.
        handleRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResults);
    }

    /**
     * description: 处理回调
     *
     * @param activity     :
     * @param requestCode  :
     * @param permissions  :
     * @param grantResults :
     * @Return: void
     */
    public void handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("pipa", "permission:handleRequestPermissionsResult");
        StringBuilder sb = new StringBuilder("result:\n");
        // Walks by the length of permissions and indexes grantResults, so both arrays are expected
        // to be the same length.
        for (int i = 0; i < permissions.length; i++) {
            sb.append(permissions[i]).append(":").append(grantResults[i]).append("\n");
        }
        Log.d("pipa", sb.toString());
        // Stays true only while every result is granted.
        boolean result = true;
        ArrayList<String> deniedPermission = new ArrayList<>();
        ArrayList<String> grantedPermission = new ArrayList<>();
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                for (int i = 0; i < grantResults.length; i++) {
                    result = result && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Denials of permissions that are not listed in permissions.json are only
                        // logged. They neither show the dialog nor reach fail.
                        if (NicePermissionUtils.isDangerousPermission(activity, permissions[i])) {
                            deniedPermission.add(permissions[i]);
                        } else {
                            Log.d("pipa", "not dangerous:" + permissions[i]);
                        }
                    } else {
                        grantedPermission.add(permissions[i]);
                    }
                }
                // For example, with A granted, B denied and listed, and C denied but not listed:
                // fail receives [B], then success receives [A]. If only C is denied, neither the
                // dialog nor fail runs, and success still receives [A].
                if (!result && deniedPermission.size() > 0) {
                    if (mOpenWindow) {
                        // Each denial lists its own permissions, in place of an earlier dialog.
                        // The last one is kept until destroy().
                        if (mNiceDialog != null) {
                            mNiceDialog.dismiss();
                        }
                        // The prompts come from permissions.json in the same order as the denied
                        // list.
                        mNiceDialog = showPermissionDialog(activity, NicePermissionUtils.getPermissionInfo(activity, deniedPermission));
                        mNiceDialog.show();
                    }
                    if (mPermissionCallBack != null) {
                        mPermissionCallBack.fail(deniedPermission);
                    }
                }
                // Runs for every result with code 1024, after fail, even when the granted list is
                // empty.
                if (mPermissionCallBack != null) {
                    mPermissionCallBack.success(grantedPermission);
                }
                break;
            default:
                break;
        }
    }

    /**
     * description: 弹出未开启权限提示
     *
     * @Return: com.valrovan.sdk.view.NiceDialog
     */
    public NiceDialog showPermissionDialog(final Activity activity, ArrayList<String> permissionsInfo) {
        Log.e("pipa", "showPermissionDialog");
        // Each prompt becomes a numbered line starting at 1 and indented by four tabs. For
        // example, prompts ["P", "Q"] add "1.\tP" and "2.\tQ". Empty prompts still get a number.
        final StringBuilder sb = new StringBuilder("您有以下权限未开启：\r\n");
        int i = 1;
        for (String per : permissionsInfo) {
            sb.append("\t\t\t\t").append(i++).append(".\t").append(per).append("\r\n");
        }

        // The layout, background and view ids are looked up by name through ResourcesTool, so
        // ln_permission_view must contain tv_per_content, btn_per_quit and btn_per_setting.
        return new NiceDialog(activity)
                .setScreenWidthPercent(0.6f)
                .setLayoutRes(ResourcesTool.getInstance(activity).getLayout("ln_permission_view"))
                .setBackgroundRes(ResourcesTool.getInstance(activity).getDrawable("bg_circle_view"))
                .setCancel(false)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final NiceDialog dialog) {
                        TextView content = (TextView) dialog.findViewById(ResourcesTool.getInstance(activity).getId("tv_per_content"));
                        content.setText(sb.toString());

                        Button quit = (Button) dialog.findViewById(ResourcesTool.getInstance(activity).getId("btn_per_quit"));
                        quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Finishing the activity and then calling System.exit(0) ends the
                                // whole process, not just this screen.
                                dialog.dismiss();
                                activity.finish();
                                System.exit(0);
                            }
                        });

                        Button setting = (Button) dialog.findViewById(ResourcesTool.getInstance(activity).getId("btn_per_setting"));
                        setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog is dismissed before settings opens, so nothing checks
                                // the permissions again when the user comes back.
                                dialog.dismiss();
                                startActivityToSetting(activity);
                            }
                        });

                    }
                });
    }

    /**
     * description: 弹出窗口权限提示
     *
     * @param activity:
     * @Return: com.valrovan.sdk.view.NiceDialog
     */
    public NiceDialog showAlertWindowPermissionDialog(final Activity activity) {
        Log.e("pipa", "AlertWindowPermission");
        // The same layout and buttons as the permission dialog, but with a fixed message about the
        // overlay permission and a settings button that opens the overlay screen.
        final StringBuilder sb = new StringBuilder("为保证您能正常进行游戏请开启悬浮窗权限~");

        return new NiceDialog(activity)
                .setScreenWidthPercent(0.6f)
                .setLayoutRes(ResourcesTool.getInstance(activity).getLayout("ln_permission_view"))
                .setBackgroundRes(ResourcesTool.getInstance(activity).getDrawable("bg_circle_view"))
                .setCancel(false)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final NiceDialog dialog) {
                        TextView content = (TextView) dialog.findViewById(ResourcesTool.getInstance(activity).getId("tv_per_content"));
                        content.setText(sb.toString());

                        Button quit = (Button) dialog.findViewById(ResourcesTool.getInstance(activity).getId("btn_per_quit"));
                        quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                activity.finish();
                                System.exit(0);
                            }
                        });

                        Button setting = (Button) dialog.findViewById(ResourcesTool.getInstance(activity).getId("btn_per_setting"));
                        setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                startActivityToOverlay(activity);
                            }
                        });

                    }
                });
    }

    /**
     * description: 跳转到应用详情设置界面
     *
     * @Return: void
     */
    private void startActivityToSetting(Activity activity) {
        // The package URI opens the details page of this application in particular. With
        // FLAG_ACTIVITY_NEW_TASK the screen opens in its own task and sends no result back.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getApplicationInfo().packageName);
        intent.setData(uri);
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * description: 权限回调
     */
    public interface PermissionCallBack {
        /**
         * Receives the granted permissions, including normal ones, and is called on every code
         * 1024 result.
         */
        void success(ArrayList<String> permissionList);

        /**
         * Receives only the denied permissions found in permissions.json, and is called before
         * success.
         */
        void fail(ArrayList<String> permissionList);
    }

    /**
     * description: 启动界面到Overlay设置界面
     *
     * @param activity:
     * @Return: void
     */
    private void startActivityToOverlay(Activity activity) {
        // This action string is the value of Settings.ACTION_MANAGE_OVERLAY_PERMISSION; the
        // package URI opens this app's own entry.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        Uri uri = Uri.parse("package:" + activity.getApplicationInfo().packageName);
        intent.setData(uri);
        // The outcome comes back through onActivityResult with code 1024, not through
        // handleRequestPermissionsResult. Started in this activity's task: from a new task a
        // cancel would come back at once.
        activity.startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
    }
}
