/*
 * Connects the game's SDK calls to a channel implementation loaded by reflection and to a
 * third-party plugin instance, and also drives the push, customer-service and voice plugins. init
 * must run first. It builds PlatformConfig from the activity and registers ReflectResultToGame as
 * the result sink. It then instantiates the channel class, creates the third plugin, stores both
 * in InstanceCore, and starts MBI, the network layer, the property fetch, the update check and the
 * permission request. Every other method relies on the fields init sets. Network-backed calls
 * report back asynchronously through PlatformCallbackHandle, and lifecycle calls go to the channel
 * first, then the third plugin, then the service plugins.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.ReflectResultToGame;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no game state of its own beyond the activity, config and the two delegates created in
 * init; the game info lives in InstanceCore instead.
 */
public class GameAccessImpl implements GameAccessible, LifeCycleAble {
    /**
     * Same class name as GAME_ACCESS_IMP_PKG_NAME; only doStartQRLogin reads it, to look up its
     * optional method by reflection.
     */
    private static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";//默认value


    /**
     * Both names are handed together to ClassUtils.createNewInstance in init, and the result is
     * cast to ThirdPluginlAccessible, so whichever class it builds must implement that interface.
     */
    private String THIRDPLUGIN_EMPTYIMPL_NAME = "com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl";
    private String THIRDPLUGIN_IMPL_NAME = "com.obvanix.sdk.third.plugin.ThirdPluginImpl";

    /**
     * Static and set in init; later used to turn resource names into ids for the permission dialog
     * texts and the pay error toast.
     */
    private static ResourcesUtil mResourcesUtil;
    /**
     * Built reflectively in init from GAME_ACCESS_IMP_PKG_NAME; it stays null when init stops
     * early, and most methods below dereference it without a check.
     */
    private ChannelAccessible channelAccessible;
    /**
     * Created in init and also stored in InstanceCore; every delegating method calls it right
     * after the channel.
     */
    private ThirdPluginlAccessible thirdPluginlAccessible;
    /**
     * Loaded with Class.forName in init, and named in the reflective lookups of doShare, doQQVIP,
     * closeTips and the isYSDK static field.
     */
    private static String GAME_ACCESS_IMP_PKG_NAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";//当前使用的渠道

    /**
     * The activity passed to init; gameStarted, the update check, property storage and all PGV
     * calls use it rather than any activity passed later.
     */
    private Activity myActivity;
    /**
     * Null until init runs, and stays null when PlatformConfig.build fails, so the push,
     * customer-service and voice init helpers and the share flag checks need a successful init.
     */
    private PlatformConfig platformConfig;

    /**
     * Steps run in a fixed order: config, callback registration, channel class, plugins, MBI,
     * network, channel and plugin init, then the async property fetch, update check and
     * permissions. A failure in the first two stages reports Result.FAILED and skips everything
     * after it.
     */
    @Override public void init(Activity activity, boolean debug) {
        PlatformLog.i("init() -> start");
        this.myActivity = activity;
        FWLUtil.initManger(activity);
        FWLUtil.startNativeThread();
        mResourcesUtil = ResourcesUtil.getInstance();
        mResourcesUtil.init(myActivity);
        PermissionCheckUtils.getInstance().initPermissionUtils(activity);
        // A null config means the common properties could not be turned into a configuration; the
        // failure branch below then runs instead of the setup.
        platformConfig = PlatformConfig.build(activity);
        //初始化SDK所需的参数
        if (platformConfig == null) {
            PlatformLog.e("platform param init failed,please check common.properties");
            // A callback is registered before callBackInit so the failure has somewhere to go even
            // though no config was loaded.
            PlatformCallbackHandle.setCallback(new ReflectResultToGame());
            PlatformCallbackHandle.callBackInit(Result.FAILED);
        } else {
            // Debug logging is on only when debugMode equals 1; any other value, such as 0 or 2,
            // turns it off.
            PlatformLog.setDebugLog(platformConfig.getDebugMode() == 1);

            //横竖屏对应检查
            Configuration configuration = activity.getResources().getConfiguration();
            // Compares the activity's current orientation with the configured one. Example: a
            // portrait activity while isLandscape() is true falls to the last branch and requests
            // SCREEN_ORIENTATION_LANDSCAPE; an undefined orientation also ends up there.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && platformConfig.isLandscape()) {
                PlatformLog.d("this activity is fit landscape,go on !");
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !platformConfig.isLandscape()) {
                PlatformLog.d("this activity is fit portrait,go on !");
            } else {
                PlatformLog.e("pd orientation is not fit ,change activity orientation");
                activity.setRequestedOrientation(platformConfig.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            //回调设置
            OnHandleCallback callback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(callback);
            callback.onPlatformConfig(platformConfig);
            // getChannelID later reads the channel id back through InstanceCore, which holds this
            // same config object.
            InstanceCore.setConfig(platformConfig);

            //真实实现类
            try {
                // newInstance needs a public no-argument constructor; a missing class, a failing
                // constructor, or a class that is not a ChannelAccessible all land in the catch.
                Class<?> clazz = Class.forName(GAME_ACCESS_IMP_PKG_NAME);
                channelAccessible = (ChannelAccessible) clazz.newInstance();//创建了正确的channelaccessiablei接口对象
            } catch (Exception e) {
                PlatformLog.e(e);
                PlatformCallbackHandle.setCallback(new ReflectResultToGame());
                PlatformCallbackHandle.callBackInit(Result.FAILED);
                // Returning here skips the plugin setup and the InstanceCore registration, and
                // leaves thirdPluginlAccessible null.
                return;
            }

            //推送云服务初始化
            onDoPushInit(activity);

            //客服服务初始化
            onDoCSMInit(activity);


            //第三方SDK初始化，不保证三方SDK是否有效
            thirdPluginlAccessible = (ThirdPluginlAccessible) ClassUtils.createNewInstance(THIRDPLUGIN_IMPL_NAME, THIRDPLUGIN_EMPTYIMPL_NAME, "third_pugin");

            InstanceCore.setChannelAccessible(channelAccessible);//将获取实例保存
            InstanceCore.setThirdPluginlAccessible(thirdPluginlAccessible);//保存第三方SDK实例

            //CMBI初始化
            PlatformLog.i("cmbi", "init cmbi ->start");
            // Runs asynchronously; the callback only logs, and init goes on without waiting for it
            // to finish.
            MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", new MBICallBack() {
                @Override
                public void onFinished() {
                    PlatformLog.i("cmbi", " CMBI INIT IS OK");
                }
            });
            PlatformLog.i("cmbi", "init cmbi ->end");

            //网络层初始化
            NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
            NetworkCenter.getInstance().configNetwork(platformConfig.getDebugMode() == 1, "platform network");

            //至此之前，需要使用默认实现类的接口，在此之后，建议使用真实的实现类接口

            channelAccessible.init(activity, platformConfig);//渠道实现类初始化对象中配置信息
            thirdPluginlAccessible.init(activity, platformConfig);

            // The property fetch only runs when the common properties name a file; a null or empty
            // name skips it.
            String platform_filename = PropertiesUtil.getCommPro(activity, "platform_property_filename");
            if (!TextUtils.isEmpty(platform_filename)) {
                checkPLatformProperty(platform_filename);
            }
            //更新
            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override public void onHandlerResult() {

                }

                @Override public void onHandlerError() {

                }

                @Override public void onHandlerFinish() {

                    doUpdate(myActivity);
                }
            });
            //申请动态权限

            String permission_flag = PropertiesUtil.getCommPro(activity, "request_permission_flag");
            // A missing request_permission_flag becomes "1", so permissions are requested unless
            // the property is exactly "0".
            if (permission_flag == null) {
                permission_flag = "1";
            } else {
                permission_flag = PropertiesUtil.getCommPro(activity, "request_permission_flag");
            }
            //如果动态权限申请的不是0，就正常走动态权限的流程
            if (!permission_flag.equalsIgnoreCase("0")) {
                // Tip and warning texts are looked up by resource name through mResourcesUtil; on
                // this path init itself never reports success.
                PermissionCheckUtils.getInstance().checkAndrequestPermission(myActivity.getResources().getString(mResourcesUtil.getString("pd_sdk_permission_all_tips")), myActivity.getResources().getString(mResourcesUtil.getString("pd_sdk_permission_all_warning")), PermissionCheckUtils.PLATFORM_ALL_PERMISSION_REQUEST_CODE, PermissionCheckUtils.PLATFORM_ALL_PERMISSIONS);
            } else {
                //如果等于0，动态权限申请成功方法直接回调出去
                Handler delayHandler = new Handler(Looper.getMainLooper());
                // Posted on the main looper after 2000 ms, so the success callback arrives after
                // init has returned, even when init runs on the main thread.
                delayHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        PlatformLog.e("这里如果不授权，也要回调游戏初始化成功");
                        PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                    }
                }, 2000);//设置延迟时间，此处是2秒
            }


            PlatformLog.i("init() -> finish");
        }
    }

    /**
     * Reads platformConfig, so it needs a successful init; called from init and again from
     * gameStarted through checkStartGameProperty.
     */
    public void onDoPushInit(Activity activity) {

        PDPushServicePlugin.onPushInit(activity, platformConfig.getDebugMode());
    }

    public void onDoCSMInit(Activity activity) {
        PDCustomerServicePlugin.init(activity, platformConfig.getDebugMode());

    }

    /**
     * Called only at the end of gameStarted, after the channel, third plugin and push have
     * received the game info.
     */
    public void onDoPDVoiceInit(Activity activity) {
        VoiceServicePlugin.PGVInit(activity, platformConfig.getDebugMode());

    }

    /**
     * Order is channel, third plugin, then push, each with the same auto flag.
     */
    @Override public void login(Activity activity, boolean auto) {
        PlatformLog.d("login() -> start");
        channelAccessible.login(activity, auto);
        thirdPluginlAccessible.login(activity, auto);//调三方SDK登录
        PDPushServicePlugin.onPushlogin(activity, auto);
        PlatformLog.d("login() -> finish");

    }

    /**
     * Unlike login, logout also tells the customer-service plugin.
     */
    @Override public void logout(Activity activity) {
        PlatformLog.d("logout() -> start");

        channelAccessible.logout(activity);
        thirdPluginlAccessible.logout(activity);
        PDPushServicePlugin.onPushlogout(activity);
        PDCustomerServicePlugin.logout(activity);
        PlatformLog.d("logout() -> finish");
    }

    @Override public void exit(Activity activity) {
        PlatformLog.d("exit() -> start");
        channelAccessible.exit(activity);
        thirdPluginlAccessible.exit(activity);
        PDPushServicePlugin.onPushexit(activity);
        PlatformLog.d("exit() -> finish");
    }

    /**
     * channelGameInfo must not be null: its getters are called directly, and it is stored in
     * InstanceCore, where pay reads it when creating orders.
     */
    @Override public void gameStarted(final Activity activity, ChannelGameInfo channelGameInfo) {
        PlatformLog.d("gameStarted() -> start");
        InstanceCore.setGameInfo(channelGameInfo);

        // Re-runs customer-service and push init with the init activity before the game info is
        // sent out.
        checkStartGameProperty();

        // Every callback is empty, so this only starts the key check and nothing here waits for
        // its outcome.
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override public void onHandlerResult() {
            }

            @Override public void onHandlerError() {
            }

            @Override public void onHandlerFinish() {

            }
        });

        // The game uid fills both accountid and userid, while the role and server ids fill roleid
        // and gamerealm.
        MBILogManager.mAccount.setAccountid(channelGameInfo.getGameUid());//游戏账号
        MBILogManager.mAccount.setRoleid(channelGameInfo.getRoleId());//游戏角色id
        MBILogManager.mAccount.setUserid(channelGameInfo.getGameUid());//渠道账号
        MBILogManager.mAccount.setGamerealm(channelGameInfo.getServerId());//游戏大区

        // Printed after the account fields are set, so these logs carry the values above.
        MBILogManager.printLoginLog(activity);//打印登录cmbi日志
        MBILogManager.printGabrielLog(activity);
        channelAccessible.gameStarted(activity, channelGameInfo);
        thirdPluginlAccessible.gameStarted(activity, channelGameInfo);//三方SDK设置GameInfo
        PDPushServicePlugin.onPushgameStarted(activity, channelGameInfo);
        PlatformLog.i("gameStart gameinfo is :" + channelGameInfo.toString());

        PlatformLog.d("gameStarted() -> finish");
        onDoPDVoiceInit(activity);

    }

    /**
     * Uses myActivity rather than the activity passed to gameStarted.
     */
    private void checkStartGameProperty() {
        onDoCSMInit(myActivity);
        onDoPushInit(myActivity);

    }

    @Override public void zdcCenter(Activity activity) {
        PlatformLog.d("zdcCenter() -> start");
        channelAccessible.zdcCenter(activity);
        thirdPluginlAccessible.zdcCenter(activity);
        PlatformLog.d("zdcCenter() -> finish");
    }

    @Override public void userCenter(Activity activity) {
        PlatformLog.d("userCenter() -> start");
        channelAccessible.userCenter(activity);
        thirdPluginlAccessible.userCenter(activity);
        PlatformLog.d("userCenter() -> finish");
    }

    /**
     * The show flag and both offsets go unchanged to the channel and the third plugin.
     */
    @Override public void floatWindow(Activity activity, boolean show, int offx, int offy) {
        PlatformLog.d("floatWindow() -> start   show?" + show + "  x=" + offx + "  y" + offy);
        channelAccessible.floatWindow(activity, show, offx, offy);
        thirdPluginlAccessible.floatWindow(activity, show, offx, offy);
        PlatformLog.d("floatWindow() -> finish");
    }

    /**
     * Also tells the customer-service plugin, which login does not do.
     */
    @Override public void switchUser(Activity activity) {
        PlatformLog.d("switchUser() -> start");
        channelAccessible.switchUser(activity);
        thirdPluginlAccessible.switchUser(activity);

        PDCustomerServicePlugin.switchUser(activity);
        PlatformLog.d("switchUser() -> finish");

    }

    /**
     * Runs in two asynchronous stages, the key check then the product list request, so the end log
     * appears before any product data is reported.
     */
    @Override public void goodsData(final Activity activity) {
        PlatformLog.d("goodsData() -> start");
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override public void onHandlerResult() {
            }

            @Override public void onHandlerError() {
            }

            @Override public void onHandlerFinish() {
                NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
                    @Override public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList result) {
                        // A null list is reported as "[]" so the game always receives a JSON array
                        // string on success.
                        PlatformCallbackHandle.callBackProductData(Result.SUCCESS, result == null ? "[]" : result.toString());
                    }

                    @Override public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                        // A null error body is also reported as "[]", with Result.FAILED marking
                        // the difference.
                        PlatformCallbackHandle.callBackProductData(Result.FAILED, errorResult == null ? "[]" : errorResult);
                    }

                    @Override public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

                    }
                });
            }
        });


        PlatformLog.d("goodsData() -> end");
    }

    /**
     * Orders are built from the game info stored by gameStarted; the order id then goes to the
     * channel's pay, so no success callback is sent from this class.
     */
    @Override public void pay(final Activity activity, final GoodsItem goods, final String customparams) {
        PlatformLog.d("pay() -> start");
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override public void onHandlerResult() {
            }

            @Override public void onHandlerError() {
            }

            @Override public void onHandlerFinish() {
                NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goods, null, customparams, new OnCreateOrderCallBack() {
                    @Override public void onSuccess(String orderId) {
                        /**
                         * 发起支付落地
                         */
                        InstanceCore.getChannelAccessible().pay(activity, orderId, goods);
                    }

                    @Override public void onFailed(String error) {
                        // The error text is decoded with DesUtil before JSON parsing. Example: a
                        // decoded {"code":"0"} shows the pay error toast, while {"code":"5"} or a
                        // missing code shows nothing.
                        try {
                            JSONObject json = new JSONObject(DesUtil.getPdxvReceiveString(error));
                            if (json.has("code")) {
                                final String code = json.getString("code");
                                if (!code.isEmpty() && code.equalsIgnoreCase("0")) {
                                    // onFailed may arrive off the UI thread, so the toast is
                                    // posted with runOnUiThread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            Toast.makeText(activity, activity.getString(mResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any decode or parse failure is only printed; the failure callback
                            // below still runs.
                            e.printStackTrace();
                        }
                        // Sent on every failure, with empty order fields and the original goods
                        // item.
                        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goods);
                    }

                    @Override public void onFinish() {

                    }
                });
            }
        });
        PlatformLog.d("pay() -> finish");
    }

    @Override public boolean apiAvailable(int serviceType) {
        return channelAccessible.apiAvailable(serviceType);
    }

    /**
     * The boolean the channel returns is only logged and never reported to the game.
     */
    @Override public void payHistoryActivity(Activity activity) {
        boolean isSupport = channelAccessible.payHistory(activity);
        PlatformLog.d("payHistory() -> start  channel is impl = " + isSupport);
        PlatformLog.d("payHistory() -> finish");
    }

    /**
     * startPage and pageSize go to the request unchanged, and the raw result or error text is
     * passed straight through.
     */
    @Override public void payHistory(Activity activity, int startPage, int pageSize) {
        NetworkPlatform.getInstance().requestBuyHistory(startPage, pageSize, new OnNetworkCallBack<String, String>() {
            @Override public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                PlatformCallbackHandle.callbackPayHistory(Result.SUCCESS, result);
            }

            @Override public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                PlatformCallbackHandle.callbackPayHistory(Result.FAILED, errorResult);
            }

            @Override public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });

    }

    @Override public void serviceCenter(Activity activity) {
        PlatformLog.d("serviceCenter() -> start");
        channelAccessible.serviceCenter(activity);
        thirdPluginlAccessible.serviceCenter(activity);
        PlatformLog.d("serviceCenter() -> finish");
    }

    @Override public void extCommonAPI(Activity activity, Bundle bundle) {
        PlatformLog.d("extCommonAPI() -> start   bundle:" + bundle.toString());
        channelAccessible.extCommonAPI(activity, bundle);
        thirdPluginlAccessible.extCommonAPI(activity, bundle);
        PlatformLog.d("extCommonAPI() -> finish");
    }

    @Override public void getHost(final Activity activity) {
        PlatformLog.d("getHost() -> start");
        // Uses a raw OnNetworkCallBack, so results arrive as Object and are turned into strings.
        NetworkPlatform.getInstance().requestHost(new OnNetworkCallBack() {
            @Override public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result.toString());

                        // A missing or non-integer "status" throws, and the catch then reports
                        // failure with the raw result.
                        int status = obj.getInt("status");

                        // Example: {"status":1} and {"status":-1} both count as success, while
                        // {"status":0} fails; in both cases the JSON is sent back.
                        if (status == 1 || status == -1) {
                            PlatformCallbackHandle.callBackHost(Result.SUCCESS, obj.toString());
                        } else {
                            PlatformCallbackHandle.callBackHost(Result.FAILED, obj.toString());
                        }
                    } else {
                        PlatformCallbackHandle.callBackHost(Result.FAILED, "");
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                    PlatformCallbackHandle.callBackHost(Result.FAILED, result == null ? "" : result.toString());
                }
            }

            @Override public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError error) {
                PlatformCallbackHandle.callBackHost(Result.FAILED, "");
            }

            @Override public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });
        PlatformLog.d("getHost() -> finish");
    }

    @Override public void verifyToken(String token, Map<String, String> map) {


        PlatformLog.d("verifyToken() -> start");
        // The map is passed to the request unchanged.
        NetworkPlatform.getInstance().requestVerifyToken(token, map, new OnNetworkCallBack<String, String>() {
            @Override public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status comes from the nested "data" object; its string form becomes the
                        // payload. Example: {"data":{"status":1}} reports SUCCESS with
                        // {"status":1}, and status 0 reports FAILED with the same data text.
                        int status = jsonObject.getJSONObject("data").getInt("status");
                        String data = jsonObject.getString("data");
                        if (status == 1) {
                            PlatformCallbackHandle.callbackVerifyToken(Result.SUCCESS, data);
                        } else {
                            PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, data);
                        }
                    } catch (Exception e) {
                        // A non-object "data" or malformed JSON reports FAILED with an empty
                        // string.
                        PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                    }

                } else {
                    PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                }
            }

            @Override public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                // The error text is dropped; the game gets only FAILED and an empty string.
                PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
            }

            @Override public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });
        PlatformLog.d("verifyToken() -> finish");
    }

    /**
     * Resume and pause also reach the customer-service and voice plugins, which stop and destroy
     * do not.
     */
    @Override public void onResume(Activity activity) {
        PlatformLog.d("onResume() -> start");
        channelAccessible.onResume(activity);
        thirdPluginlAccessible.onResume(activity);
        PDPushServicePlugin.onPushResume(activity);
        PDCustomerServicePlugin.onResume(activity);
        VoiceServicePlugin.onResume(activity);
        PlatformLog.d("onResume() -> finish");
    }

    @Override public void onPause(Activity activity) {
        PlatformLog.d("onPause() -> start");
        channelAccessible.onPause(activity);
        thirdPluginlAccessible.onPause(activity);
        PDPushServicePlugin.onPushPause(activity);
        PDCustomerServicePlugin.onPause(activity);
        VoiceServicePlugin.onPause(activity);
        PlatformLog.d("onPause() -> finish");
    }

    @Override public void onStop(Activity activity) {
        PlatformLog.d("onStop() -> start");
        channelAccessible.onStop(activity);
        thirdPluginlAccessible.onStop(activity);
        PDPushServicePlugin.onPushStop(activity);
        PlatformLog.d("onStop() -> finish");
    }

    @Override public void onDestroy(Activity activity) {
        PlatformLog.d("onDestroy() -> start");

        channelAccessible.onDestroy(activity);
        thirdPluginlAccessible.onDestroy(activity);
        PDPushServicePlugin.onPushDestroy(activity);
        PlatformLog.d("onDestroy() -> finish");
    }

    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformLog.d("onActivityResult() -> start");
        PlatformLog.d("requestCode = " + requestCode + "  resultCode = " + resultCode + "  Intent = " + (data == null ? "null" : data.toString()));
        channelAccessible.onActivityResult(activity, requestCode, resultCode, data);
        thirdPluginlAccessible.onActivityResult(activity, requestCode, resultCode, data);
        PDPushServicePlugin.onPushActivityResult(activity, requestCode, resultCode, data);
        //对选择文件做回调
        ImageFilePath.onActivityResult(activity, requestCode, resultCode, data);
        PlatformLog.d("onActivityResult() -> finish");
    }

    @Override public void resourceClear(Activity activity) {
        PlatformLog.d("resourceClear() -> start");
        channelAccessible.resourceClear(activity);
        thirdPluginlAccessible.resourceClear(activity);
        PlatformLog.d("resourceClear() -> finish");
    }

    /**
     * The third plugin's return value is discarded; only the channel's answer is returned, with
     * null changed to "".
     */
    @Override public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("doSetExtData() -> start");
        thirdPluginlAccessible.doSetExtData(activity, data, type);
        String result = channelAccessible.doSetExtData(activity, data, type);
        PlatformLog.d("doSetExtData() -> finish");
        return result == null ? "" : result;
    }

    @Override public void onRestart(Activity activity) {
        PlatformLog.d("onRestart() -> start");
        channelAccessible.onRestart(activity);
        thirdPluginlAccessible.onRestart(activity);
        PDPushServicePlugin.onPushonRestart(activity);
        PlatformLog.d("onRestart() -> finish");
    }

    @Override public void onStart(Activity activity) {
        PlatformLog.d("onStart() -> start");
        channelAccessible.onStart(activity);
        thirdPluginlAccessible.onStart(activity);
        PlatformLog.d("onStart() -> finish");
    }

    @Override public void clearLocalNotifications(Activity activity) {
        PlatformLog.d("clearLocalNotifications() -> start");
        PDPushServicePlugin.onPushclearLocalNotifications(activity);
        PlatformLog.d("clearLocalNotifications() -> finish");
    }

    @Override public void addLocalNotification(Activity activity, Bundle bundle) {
        PlatformLog.d("addLocalNotification() -> start");
        PDPushServicePlugin.onPushaddLocalNotification(activity, bundle);
        PlatformLog.d("addLocalNotification() -> finish");
    }

    @Override public void onNewIntent(Intent intent) {
        PlatformLog.d("onNewIntent() -> start");
        channelAccessible.onNewIntent(intent);
        thirdPluginlAccessible.onNewIntent(intent);
        PlatformLog.d("onNewIntent() -> finish");
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        PlatformLog.d("onConfigurationChanged() -> start");
        channelAccessible.onConfigurationChanged(newConfig);
        thirdPluginlAccessible.onConfigurationChanged(newConfig);
        PlatformLog.d("onConfigurationChanged() -> finish");
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        PlatformLog.d("onSaveInstanceState() -> start");
        channelAccessible.onSaveInstanceState(outState);
        thirdPluginlAccessible.onSaveInstanceState(outState);
        PlatformLog.d("onSaveInstanceState() -> finish");
    }

    @Override public void doShare(final Activity activity, final String data) {
        // The whole check runs on the UI thread because the channel's doShare is called directly
        // from it.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                PlatformLog.d("doShare() -> start");
                // Sharing runs only when the share flag is exactly "1"; getApiAvailable type 1
                // uses the same test.
                if (platformConfig.getShareFlag().equals("1")) {

                    PlatformLog.d("doShare need do ,check channel imp");
                    // These calls name the class rather than passing channelAccessible, whereas
                    // doStartQRLogin uses invokeMethodOnExistObject with the existing instance.
                    if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, data}, Activity.class, String.class)) {
                        ClassUtils.invokeMethod(GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, data}, Activity.class, String.class);
                    } else {
                        PlatformLog.d("没有渠道分享实现");
                    }
                } else {
                    PlatformLog.d("分享功能已经禁用!");
                }
                PlatformLog.d("doShare() -> finish");
            }
        });

    }

    @Override public void doQQVIP(Activity activity) {
        PlatformLog.d("doQQVIP() -> start");
        // Optional channel method: when the class has no doQQVIP(Activity), the call is only
        // logged.
        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doQQVIP", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethod(GAME_ACCESS_IMP_PKG_NAME, "doQQVIP", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("这个渠道没有qqvip获取的功能");
        }
        PlatformLog.d("doQQVIP() -> finish");
    }

    @Override public String getPushToken(Activity activity) {
        PlatformLog.d("getPushToken() -> start");
        // Returns whatever the push plugin gives back, without changing it.
        String token = PDPushServicePlugin.onPushgetPushToken(activity);
        PlatformLog.d("getPushToken() -> finish");
        return token;
    }

    @Override public void callCustomerService(Activity activity) {
        PlatformLog.d("callCustomerService() -> start");;
        PDCustomerServicePlugin.callCustomerService(activity);
        PlatformLog.d("callCustomerService() -> finish");
    }

    @Override public void callCustomerServiceWeb(Activity activity) {
        PlatformLog.d("callCustomerServiceWeb() -> start");
        //去除qq凭证验证的提示信息
        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "closeTips", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethod(GAME_ACCESS_IMP_PKG_NAME, "closeTips", new Object[]{activity}, Activity.class);
        }
        PDCustomerServicePlugin.onCallCustomerServiceWeb(activity);
        PlatformLog.d("callCustomerService() -> finish");
    }

    @Override public void addCustomerServiceListen(Activity activity, PDCsmCallback listener) {
        PDCustomerServicePlugin.addCustomerServiceListen(activity, listener);
    }

    @Override public void removeCustomerServiceListen(Activity activity, PDCsmCallback listener) {
        PDCustomerServicePlugin.removeCustomerServiceListen(activity, listener);

    }


    @Override public String getChannelID(Activity activity) {
        PlatformLog.d("do getChannelID()");
        // Reads the config that init stored in InstanceCore, the same object held in
        // platformConfig.
        return InstanceCore.getConfig().getChannelId();
    }

    /**
     * Types 1 to 4 are answered from flags and reflection here, type 5 is asked of the channel,
     * and any other type returns false, so the result is never null.
     */
    @Override public Boolean getApiAvailable(Activity activity, int serviceType) {
        PlatformLog.d("do getApiAvailable() ,api:" + serviceType);
        switch (serviceType) {
            case 1:
                //在这个地方将当前渠道是否有分享功能 以及PD开关这个功能这个值备份一下
                if (platformConfig.getShareFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }

            case 2:
                // Type 2 follows the same rule as type 1: true only for an offical flag of exactly
                // "1".
                if (platformConfig.getOfficalFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            case 3:
                if (InstanceCore.isQQVIP()) {
                    return true;
                } else {
                    return false;
                }

            case 4:
                String YSDK_CHANNEL_FLAG_NAME = "isYSDK";
                Boolean isYSDK = false;
                // A null field value counts as false; a non-null value must be a Boolean or the
                // cast throws.
                Object result = ClassUtils.getStaticField(GAME_ACCESS_IMP_PKG_NAME, YSDK_CHANNEL_FLAG_NAME);
                if (result != null) {
                    isYSDK = (Boolean) result;
                }
                if (isYSDK) {
                    return true;
                } else {
                    return false;
                }
            case 5:
                return channelAccessible.apiAvailable(serviceType);
            default:
                return false;
        }

    }

    @Override public void getImagePath(Activity activity, int type, int fromType) {
        PlatformLog.d("do getImagePath()-> start");
        ImageFilePath.ShowFileChoose(activity, type, fromType);
        PlatformLog.d("do getImagePath()-> end");
    }

    @Override public void doSaveImageToPhotoLibrary(Activity activity, String filepath) {
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> start");
        ImageFilePath.doSaveImageToPhotoLibrary(activity, filepath);
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> end");

    }


    /**
     * Both update callbacks are empty; init calls this only after the key check finishes.
     */
    private void doUpdate(Activity activity) {
        PlatformLog.d("doUpdate()-> start");
        PDPlatformUpdateManager.getInstance().OnDoUpdate(activity, new OnUpdateCallback() {
            @Override public void onSuccess() {
            }

            @Override public void onFailed() {
            }
        });
        PlatformLog.d("doUpdate()-> end");
    }

    private void checkPLatformProperty(String platform_filename) {
        PlatformLog.d("checkPLatformProperty() ->start");
        // The file name is passed as the request's last argument; error and finish callbacks do
        // nothing, so a failed fetch leaves earlier stored values alone.
        NetworkPlatform.getInstance().requestPlatformProperty(new OnNetworkCallBack<String, String>() {
            @Override public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                PlatformLog.d("获取到配置文件,解析");
                try {

                    JSONObject json = new JSONObject(result);
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // getString turns every value into text. Example: {"a":1,"b":"x"} stores
                        // "1" under a and "x" under b in the platform preferences.
                        String value = json.getString(key);
                        PlatformPropertySP.SetValueFormSP(myActivity, key, value);

                    }
                } catch (Exception e) {
                    // Malformed JSON fails in the constructor, so nothing from that response is
                    // stored.
                    PlatformLog.d("配置文件解析错误");
                }

            }

            @Override public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {

            }

            @Override public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        }, platform_filename);
        PlatformLog.d("checkPLatformProperty() ->finish");

    }


    @Override public void callWebView(final Activity activity, final String title, final int fullscreen_flag, final int title_flag, final String action, final String customparams) {
        PlatformLog.d("callWebView() ->start");
        PlatformLog.d("callWebView parm   fullscreen_flag :[" + fullscreen_flag + "] title_flag = [" + title_flag + "] action = [ " + action + "] customparams = [ " + customparams + "]");
        // All caller values go unchanged into the web view description that CreateWebView opens.
        UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(activity, title, fullscreen_flag, title_flag, action, customparams);
        PlatformBaseWebActivity.CreateWebView(activity, userDefinedWebviewBase);
        PlatformLog.d("callWebView() ->finish");

    }

    /**
     * Opens the same web activity as callWebView, but with the question web view implementation
     * and no caller parameters.
     */
    @Override public void WebInvestigation(final Activity activity) {
        PlatformBaseWebActivity.CreateWebView(activity, new QuestionWebviewBaseImpl());
    }


    @Override public void doStartQRLogin(Activity activity, final String customParams) {
        PlatformLog.d("doStartQRLogin() -> start");
        // The lookup is by class name, but the call runs on channelAccessible, so it sees the
        // state the channel built up during init and login.
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, customParams}, Activity.class, String.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, customParams}, Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道二维码实现,回调游戏调用失败");
            // Without the method the game is still told through the QR code callback that the call
            // failed.
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }
        PlatformLog.d("doStartQRLogin() -> finish");
    }

    /**
     * Every PGV call passes myActivity, the init activity, and the voice plugin is initialised
     * only from gameStarted.
     */
    @Override public void PGVLoop() {
        VoiceServicePlugin.PGVLoop(myActivity);
    }

    @Override public void PGVSetMode(int mode) {
        VoiceServicePlugin.PGVSetMode(myActivity, mode);

    }

    @Override public void PGVStartRecording() {
        VoiceServicePlugin.PGVStartRecording(myActivity);
    }

    @Override public void PGVCancelRecording() {
        VoiceServicePlugin.PGVCancelRecording(myActivity);

    }

    @Override public void PGVStopRecording() {
        VoiceServicePlugin.PGVStopRecording(myActivity);
    }

    @Override public void PGVPlayServerRecordedFile(String strContent, String fileID) {
        VoiceServicePlugin.PGVPlayServerRecordedFile(myActivity, strContent, fileID);
    }

    @Override public void PGVStopPlayRecordedFile() {
        VoiceServicePlugin.PGVStopPlayRecordedFile(myActivity);

    }

    @Override public void PGVJoinNationalRoom(String strID, int role) {
        VoiceServicePlugin.PGVJoinNationalRoom(myActivity, strID, role);
    }

    @Override public void PGVQuitRoom(String strID) {
        VoiceServicePlugin.PGVQuitRoom(myActivity, strID);

    }

    @Override public void PGVOpenMic() {
        VoiceServicePlugin.PGVOpenMic(myActivity);

    }

    @Override public void PGVCloseMic() {
        VoiceServicePlugin.PGVCloseMic(myActivity);
    }

    @Override public void PGVOpenSpeaker() {
        VoiceServicePlugin.PGVOpenSpeaker(myActivity);
    }

    @Override public void PGVCloseSpeaker() {
        VoiceServicePlugin.PGVCloseSpeaker(myActivity);
    }

    @Override public void PGVJoinTeamRoom(String strId) {
        VoiceServicePlugin.PGVJoinTeamRoom(myActivity, strId);

    }


    /**
     * Event names containing "PDAF" go to the channel's ad event handler; all others, including a
     * null name, go to the MBI game event log with the MBI service context.
     */
    @Override public void PDPrintGameEvent(Activity activity, String eventTypeName, String eventMessage) {
        //判断是否是广告日志
        if (eventTypeName != null && eventTypeName.contains("PDAF")) {
            channelAccessible.onPrintAdGameEvent(activity, eventTypeName, eventMessage);
        } else {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventTypeName, eventMessage);
        }

    }
}
