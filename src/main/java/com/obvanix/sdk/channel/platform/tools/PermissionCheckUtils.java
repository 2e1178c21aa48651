/*
 * Runs the runtime-permission flow for the host Activity through one shared singleton.
 * initPermissionUtils must come first, since the checks read the stored context and the dialogs
 * and requests use the stored activity. checkAndrequestPermission reports success through
 * PlatformCallbackHandle.callBackInit on pre-M devices or when nothing is missing. Otherwise it
 * saves a PermissionInfo and shows a tips dialog whose only button asks the system. The host
 * forwards the system result to onRequestPermissionsResult, and that saved PermissionInfo carries
 * the request across to it. On the all-permissions code, full grant reports success and anything
 * else shows a warning dialog, which either re-requests or finishes the activity.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.ArrayList;

public class PermissionCheckUtils {

    //  申请权限返回
    public final static int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE = 1987101401;  //存储权限
    /**
     * Only the ALL and CAMERA codes are handled in onRequestPermissionsResult. Results for the
     * storage or record codes are ignored and trigger no callback.
     */
    public final static int PLATFORM_RECORD_PERMISSION_REQUEST_CODE = 1987101402;   //录音权限
    public final static int PLATFORM_ALL_PERMISSION_REQUEST_CODE = 1987101403;  // 所有的权限集合
    public final static int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE = 1987101404;    // 打开相机权限

    //  所需的全部权限
    public static final String[] PLATFORM_STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PLATFORM_RECORD_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Combines the storage and record permissions; the camera permission is not included.
     */
    public static final String[] PLATFORM_ALL_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    // 权限类型标识
    public static final String STORAGE_PERMISSIONS = "storage";
    public static final String RECORD_PERMISSIONS = "record";
    public static final String CAMERA_PERMISSIONS = "camera";

    /**
     * Created eagerly, so every caller shares the same activity, context and pending
     * PermissionInfo.
     */
    private static final PermissionCheckUtils ourInstance = new PermissionCheckUtils();

    private boolean isStorage = false;
    private boolean isRecord = false;
    private boolean isNeedShowWarning = true;
    private Activity mActivity;

    private AlertDialog mTipsDialog;    //提示窗口
    private AlertDialog mWarningDialog;  //警告窗口
    private Context mContext;

    private String[] mPermissions;  //请求的权限
    private String mCallbacktype;   //回调给游戏的类型
    private String mTips;//  第一次的提示语
    private String mWarning;// 拒绝提示语
    /**
     * Set by each checkAndrequestPermission call on API 23 and above and read when the system
     * result arrives. A later check replaces the one still pending.
     */
    private PermissionInfo mPermissionInfo; //  权限的整合


    private ArrayList<PermissionInfo> mPermissionInfoList = new ArrayList<>();

    private PermissionCheckUtils() {
    }

    public static PermissionCheckUtils getInstance() {
        return ourInstance;
    }

    //  初始化工作
    public void initPermissionUtils(Activity activity) {
         // The application context is kept for permission checks and the activity for dialogs and
         // requests. lacksPermission reads mContext, so this must run before any check.
         mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    /**
     * 单个权限，具体检测
     *
     * @param permission 权限名
     * @return true 缺少该权限
     */
    public boolean lacksPermission(String permission) {
        // checkSelfPermission returns either GRANTED or DENIED, so any non-DENIED value counts as
        // held.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }


    /**
     * 多个权限，具体检测
     *
     * @param permissions 权限名
     * @return true 至少缺少一个权限
     */
    public boolean lacksPermissions(String... permissions) {
        boolean result = false;
        // Stops at the first missing permission. An empty argument list gives false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * 申请权限
     *
     * @param RequestType 请求码
     * @param permissions 需要申请的权限
     */
    public void requestPermission(int RequestType, String... permissions) {
        if (mActivity==null) {
            PlatformLog.e("requestPermission activity is null");
        } else{
            // The system delivers the answer to the activity's own onRequestPermissionsResult,
            // which must pass it on to this class for the flow to continue.
            ActivityCompat.requestPermissions(mActivity, permissions, RequestType);
        }
    }

    /**
     * @param Tips               首次进入的提示语
     * @param Warning            拒绝授权的提示语
     * @param requestPermissionType 请求码
     * @param Permissionrequired 需要授权的相关权限
     */
    public void checkAndrequestPermission(String Tips, String Warning, int requestPermissionType, String[] Permissionrequired) {
        PlatformLog.d("检查权限开始 ：" + Permissionrequired);

        boolean isneedrequrstPermission = false;

        // Below API 23 permissions are granted at install time, so success is reported at once and
        // mPermissionInfo is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PlatformLog.d("当前版本为 ：" + Build.VERSION.SDK_INT + " 不需要进行授权处理");
            PlatformCallbackHandle.callBackInit(Result.SUCCESS);
        } else {

            mPermissionInfo = new PermissionInfo();
            mPermissionInfo.setTips(Tips);
            mPermissionInfo.setWarning(Warning);
            mPermissionInfo.setCallBackCode(requestPermissionType);
            mPermissionInfo.setPermissions(Permissionrequired);

            // Every permission is checked without breaking early; the outcome equals
            // lacksPermissions(Permissionrequired).
            for (String permission : Permissionrequired) {
                if (lacksPermission(permission)) {
                    isneedrequrstPermission = true;
                }
            }

            // With no activity the method only logs, and callBackInit is never called for this
            // check.
            if (mActivity == null) {
                PlatformLog.e("requestPermission activity is null");
            } else {
                if (isneedrequrstPermission) {
                    // Success is not reported here; it waits for the user to confirm and for the
                    // system result to come back.
                    showTipsDialog(mPermissionInfo);
                } else {
                    PlatformLog.d("权限检查全都通过,直接回调成功");
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                }
            }
        }
    }

    //  需要授权
    public void showWarningDialog(final PermissionInfo permissionInfo) {

        // mActivity must be set and still usable, since this dialog is shown from the result
        // callback.
        AlertDialog.Builder permissionCheckBuiler = new AlertDialog.Builder(mActivity);

        permissionCheckBuiler.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-requests with the same code, so the answer returns to
                // onRequestPermissionsResult. For the ALL code this repeats the warning until
                // everything is granted or the user cancels.
                requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
                isNeedShowWarning = false;
                mWarningDialog.dismiss();   //  窗口消失

            }
        });

        permissionCheckBuiler.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWarningDialog.dismiss();
                // Cancelling closes the host activity without sending any callBackInit result.
                mActivity.finish();
            }
        });
        permissionCheckBuiler.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        permissionCheckBuiler.setMessage(permissionInfo.getWarning());
        // Not cancelable, so back presses and outside touches do not close it; only the buttons
        // do.
        permissionCheckBuiler.setCancelable(false);
        mWarningDialog = permissionCheckBuiler.create();
        mWarningDialog.show();
    }

    //  首次提示授权
    public void showTipsDialog(final PermissionInfo permissionInfo) {

        AlertDialog.Builder permissionCheckBuiler = new AlertDialog.Builder(mActivity);
        // The tips dialog has only a confirm button, so the user cannot decline before the system
        // prompt appears.
        permissionCheckBuiler.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTipsDialog.dismiss();
                isNeedShowWarning = true;
                requestPermission(permissionInfo.getCallBackCode(), permissionInfo.getPermissions());
            }
        });

        permissionCheckBuiler.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        permissionCheckBuiler.setMessage(permissionInfo.getTips());
        permissionCheckBuiler.setCancelable(false);
        mTipsDialog = permissionCheckBuiler.create();
        mTipsDialog.show();
    }

    /**
     * 系统请求权限回调
     *
     * @param requestCode  请求类型
     * @param permissions  权限
     * @param grantResults 结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Full grant gives success; a partial grant, a full denial or an empty result reopens
            // the warning built from the last saved mPermissionInfo.
            case PLATFORM_ALL_PERMISSION_REQUEST_CODE:
                PlatformLog.d("开始全部授权的回调");
                int res = 0;
                for (int number = 0; number < permissions.length; number++) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                    // when every permission is granted. For example, granted, granted, denied
                    // gives 0+0-1 = -1 and shows the warning. Empty arrays (an interrupted request)
                    // also show it.
                    res += grantResults[number];
                }

                if (res == 0 && grantResults.length > 0) {
                    PlatformLog.d("全部授权成功");
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                } else {
                    // mPermissionInfo must have been set by checkAndrequestPermission, because
                    // this dialog reads its warning text, permissions and code.
                    showWarningDialog(mPermissionInfo);
                }

                break;
            // The camera result is only logged; no callback is sent for it.
            case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:
                PlatformLog.d("收到相机回调");
                break;
        }
    }

    /**
     * Holds one request's tips text, warning text, permissions and request code. As a non-static
     * inner class, each instance also keeps a reference to the singleton.
     */
    public class PermissionInfo {

        private String tips;
        private String warning;
        private String[] permissions;
        private int callBackCode;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        public int getCallBackCode() {
            return callBackCode;
        }

        public void setCallBackCode(int callBackCode) {
            this.callBackCode = callBackCode;
        }

    }
}
