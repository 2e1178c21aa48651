/*
 * Keeps one shared instance that sets up the SDK and routes login, payment, user-center, logout
 * and role-info calls to the screens and helpers that carry them out. init must run first. It
 * registers the result callback, stores the context and app info, and sets up shared helpers. It
 * then loads each enabled payment plugin by reflection into a map keyed by name. dopay and
 * PDSDKonActivityResult read that map, so payment reports failure or does nothing until plugins
 * are added. Role data lives in one PDGanmeInfo object that the update methods copy fields into
 * and that logout replaces with an empty one.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.UI.webpay.PaymentWebPage;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.pd.qrlogin.QrCodeLogin;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.PDUtils.SystemUtils;
import com.obvanix.utils.SystemUtils.SystemInfo;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PDManager {

    /**
     * Stored by init. It is used for network-state lookups and passed to every plugin in
     * PDSDKonActivityResult, and hideFloatWindow returns early while it is null.
     */
    private Context context;
    private PDInfo pdInfo;
    private PDGanmeInfo pdGameInfo;
    /**
     * Stays null until the first plugin is added. Keys are plugin names exactly as given in the
     * config, and dopay picks its branch from the map's size.
     */
    private Map<String,PDPayPluginInterface> payPluginMaps;
    /**
     * A null or empty list is never returned: getPdPayPluginConfig swaps it for a single default
     * entry.
     */
    private List<PDPayPluginConfig> pdPayPluginConfigs;

    /**
     * The JVM creates the instance once, when getInstance first touches this holder class, and
     * class initialisation guarantees only one instance exists.
     */
    private static class SingletonHolder {
        private static PDManager instance = new PDManager();
    }

    public static PDManager getInstance() {
        return SingletonHolder.instance;
    }

    public List<PDPayPluginConfig> getPdPayPluginConfig() {
        // With no configs, the fallback is one enabled plugin named "Google". It is stored so that
        // later calls return the same list.
        if (pdPayPluginConfigs == null || pdPayPluginConfigs.size() < 1) {
            PDPayPluginConfig config=new PDPayPluginConfig();
            config.setPDPayPluginName("Google");
            config.setPDPayPluginUsed(true);
            List<PDPayPluginConfig> configs = new ArrayList<>();
            configs.add(config);
            pdPayPluginConfigs = configs;
        }
        return pdPayPluginConfigs;
    }

    /**
     * init reads this list only once, so call this before init to change which plugins load. Later
     * calls do not reload plugins.
     */
    public void setPayPluginConfig(List<PDPayPluginConfig> configs) {
        if (configs == null || configs.size() < 1) {
            PDPayPluginConfig config=new PDPayPluginConfig();
            config.setPDPayPluginName("Google");
            config.setPDPayPluginUsed(true);
            List<PDPayPluginConfig> pdConfigs = new ArrayList<PDPayPluginConfig>();
            pdConfigs.add(config);

            pdPayPluginConfigs = pdConfigs;
        }else {
            pdPayPluginConfigs = configs;
        }
    }

    /**
     * 初始化
     * @param context 上下文
     * @param pdInfo  基础信息
     * @param onPDHandleCallback 回调
     */
    public void init(Context context, PDInfo pdInfo, OnPDHandleCallback onPDHandleCallback) {
        try {
            // The callback is registered before anything else, so the failure report in the outer
            // catch still reaches the caller if a later step throws.
            PDReflectResult.setHandleCallback(onPDHandleCallback);
            FacebookSdk.sdkInitialize(context);
            // The context must be an Activity; otherwise the cast throws and init reports failure
            // through the callback registered just before.
            AppEventsLogger.activateApp(((Activity)context).getApplication());
            PDLog.setIsDebug(pdInfo.getDebugMoudle());
            setContext(context);
            setPdInfo(pdInfo);
            // This must follow setContext because setPdGameInfo reads the network state from the
            // stored context.
            setPdGameInfo(new PDGanmeInfo());
            //初始化资源文件管理
            ResourcesUtil.init(context);
            //初始化SharePreferences
            SPUtils.initSPUtils(context);

            SystemInfo.getInstance().setAppkey(pdInfo.getAppKey());
            // Account setup errors are swallowed, so init can still report success without account
            // data.
            try {
                if (AccountManager.getInstance() != null){
                    AccountManager.getInstance().init(context,pdInfo.getAppKey());
                }
            } catch (Exception e) {
            }
            try {
                List<PDPayPluginConfig> configs = getPdPayPluginConfig();
                for (int i = 0; i < configs.size(); i++) {
                    PDPayPluginConfig config = configs.get(i);
                    String pname = config.getPDPayPluginName();
                    boolean isUsed = config.getPDPayPluginUsed();
                    // Disabled entries are skipped, and so are names shorter than two characters:
                    // "" and "G" never reach the class lookup.
                    if (isUsed && pname != null && pname.length() > 1) {
                        // The plugin class is found by convention from the lowercased name, e.g.
                        // "Google" loads com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl; the
                        // map key below keeps the name's original case.
                        String pluginClassName = String.format("com.obvanix.sdk.payplugin.%s.Impl.PayAccessImpl", pname.toLowerCase());
                        // Each plugin loads in its own try. A missing class or a failing plugin
                        // init is printed and the loop moves on. The plugin is added to the map
                        // only after its init returns.
                        try {
                            Class<?> delegateClass = Class.forName(pluginClassName);
                            PDPayPluginInterface pdppi = (PDPayPluginInterface) delegateClass.newInstance();
                            if (pdppi != null) {
                                Bundle bundle = new Bundle();
                                // The plugin receives its own config entry under the key
                                // "pdpaypluginconfig" in the bundle.
                                bundle.putSerializable("pdpaypluginconfig", config);
                                pdppi.init(context, pdInfo.getDebugMoudle(), bundle);
                                addPayPluginMaps(config.getPDPayPluginName(), pdppi);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Success is reported even when no plugin loaded. In that case payMap stays null and
            // dopay will report payment failure.
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_SUCCESS);
        } catch (Exception e) {
            PDLog.e(e);
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * 登录
     *
     * @param context
     */
    public void login(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context,
                    PDSDKMainActivity.class);
            // The value 1001 under "content" is what separates this request from usercenter's 1003
            // when PDSDKMainActivity starts. A null bundle throws here, and the exception is only
            // logged.
            bundle.putInt("content", 1001);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 支付
     *
     * @param context
     */
    public void dopay(Context context, Bundle bundle) {
        // A null map means no plugin was ever added, because init did not run or every plugin
        // failed. The map is created on the first add, so it is never empty.
        if (payPluginMaps == null){
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        }else if (payPluginMaps.size() == 1){
            for(String pdPayName:payPluginMaps.keySet()){
                payPluginMaps.get(pdPayName).doPay(context,bundle);
            }
        }else if (payPluginMaps.size() > 1){
            // With two or more plugins, the PDPayItem under "pdpayItem" and the whole map go to a
            // PaymentWebPage. The context must then be an Activity for the cast.
            PDPayItem pdPayItem = (PDPayItem) bundle.getSerializable("pdpayItem");
            PDUCPaymentActivity.CreateWebView(context,new PaymentWebPage((Activity) context,pdPayItem, payPluginMaps));
        }
    }

    /**
     * 用户中心
     *
     * @param context
     */
    @Deprecated
    public void usercenter(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context,
                    PDSDKMainActivity.class);
            // 1003 marks the user-center request for PDSDKMainActivity, in contrast to login's
            // 1001.
            bundle.putInt("content", 1003);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 用户中心
     * @param activity 上下文
     */
    public void usercenter(Activity activity) {
        try {
            Intent intent = new Intent(activity,
                    PDFloatWebActivity.class);
            // The red tips point is cleared only after the activity start call returns without
            // throwing.
            activity.startActivity(intent);
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 登出
     * @param context
     */
    public void logout(Activity context) {
        // Account logout errors are printed and ignored, so the local reset and the success
        // callback below still happen.
        try {
            if(AccountManager.getInstance()!=null){
                AccountManager.getInstance().logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // Role data is reset to an empty PDGanmeInfo, and setPdGameInfo refreshes its network
        // state.
        PDManager.getInstance().setPdGameInfo(new PDGanmeInfo());
        PDManager.getInstance().hideFloatWindow(context);
        // Logout always reports success, with an empty bundle.
        PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_SUCCESS, bundle);
    }

    /**
     * 更新用户信息
     *
     * @param pdGame
     * @param type
     */
    public void updateUserInfo(PDGanmeInfo pdGame, int type) {
        // Unknown types are ignored. STARTGAME copies more fields than ROLELEVELUP or CREATEROLE.
        switch (type) {
            case PDGanmeInfo.STARTGAME:
                UpdateBasePdGanmeInfo(pdGame);
                break;
            case PDGanmeInfo.ROLELEVELUP:
                UpdateLevelUpPdGanmeInfo(pdGame);
                break;
            case PDGanmeInfo.CREATEROLE:
                UpdateCreateRolePdGanmeInfo(pdGame);
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户基础信息
     *
     * @param gameInfo
     */
    public void UpdateBasePdGanmeInfo(PDGanmeInfo gameInfo) {
        // Writes into the shared pdGameInfo, which is null until init or setPdGameInfo has run.
        // Channel id is not copied here; only UpdatePdGanmeInfo copies it.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
        pdGameInfo.setBalance(gameInfo.getBalance());
        pdGameInfo.setVipLevel(gameInfo.getVipLevel());
        pdGameInfo.setPartyName(gameInfo.getPartyName());
        pdGameInfo.setPushInfo(gameInfo.getPushInfo());
        pdGameInfo.setChannelOid(gameInfo.getChannelOid());
        // The network state is read again from the stored context on each start-game update.
        pdGameInfo.setNetState(SystemUtils.getNetState(context));
    }

    /**
     * 更新角色升级事件
     *
     * @param gameInfo
     */
    public void UpdateLevelUpPdGanmeInfo(PDGanmeInfo gameInfo) {
        // Only the server and role identity and level fields are copied. Balance, VIP level, party
        // and push info keep their earlier values.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
    }

    /**
     * 角色创建事件
     *
     * @param gameInfo
     */
    public void UpdateCreateRolePdGanmeInfo(PDGanmeInfo gameInfo) {
        // Copies the same five fields as the level-up update.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
    }

    /**
     * 更新用户全部信息
     *
     * @param gameInfo
     */
    public void UpdatePdGanmeInfo(PDGanmeInfo gameInfo) {
        // The full update copies channel id as well as every field of the start-game update, then
        // refreshes the network state.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
        pdGameInfo.setBalance(gameInfo.getBalance());
        pdGameInfo.setVipLevel(gameInfo.getVipLevel());
        pdGameInfo.setPartyName(gameInfo.getPartyName());
        pdGameInfo.setPushInfo(gameInfo.getPushInfo());
        pdGameInfo.setChannelOid(gameInfo.getChannelOid());
        pdGameInfo.setChannelId(gameInfo.getChannelId());
        pdGameInfo.setNetState(SystemUtils.getNetState(context));
    }

    /**
     * 用于扫码登陆
     */
    public void doStartQRLogin(final Context context,Bundle bundle){
       QrCodeLogin.startLogin(context,bundle);
    }


    /**
     * Each debug URL setter only forwards the string to the matching static setter in
     * PDHttpContants.
     */
    public void PDSetDebugAccountURL(String strurl) {
        PDHttpContants.PDSetAccountDebugUrl(strurl);
    }
    public void PDSetDebugPaymentWebURL(String strurl) {
        PDHttpContants.PDSetPaymentPluginDebugUrl(strurl);
    }
    public void PDSetDebugUserCenterURL(String strurl) {
        PDHttpContants.PDSetUserCenterDebugUrl(strurl);
    }
    public void PDSetDebugBillingURL(String strurl) {
        PDHttpContants.PDSetBillingDebugUrl(strurl);
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public PDGanmeInfo getPdGameInfo() {
        return pdGameInfo;
    }

    public void setPdGameInfo(PDGanmeInfo pdGameInfo) {
        this.pdGameInfo = pdGameInfo;
        // The network state is taken from the context stored at the time of this call.
        this.pdGameInfo.setNetState(SystemUtils.getNetState(context));
    }

    public PDInfo getPdInfo() {
        return pdInfo;
    }

    public void setPdInfo(PDInfo pdInfo) {
        this.pdInfo = pdInfo;
    }

    /**
     * 展示悬浮窗
     */
    public void showFloatWindow(Activity activity) {
        PDFloatWindowsManger.showFloatWindow(activity);
    }

    public void showFloatWindow(Activity activity,int x) {
        PDFloatWindowsManger.showFloatWindow(activity,x);
    }

    /**
     * 取消悬浮窗
     */
    public void hideFloatWindow(Activity activity) {
        // Returns without hiding anything until init has stored a context, even though an activity
        // is passed in.
        if (getContext() == null) {
            return;
        }
        PDFloatWindowsManger.hideFloatWindow(activity);
    }

    /**
     * 展示悬浮窗小红点
     */
    public void callTipsPoint() {
        try {
            PDFloatWindowsManger.callTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * 去除悬浮窗小红点
     */
    public void hideTipsPoint() {
        try {
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public void PDSDKonActivityResult(int requestCode, int resultCode, Intent data) {
        if (payPluginMaps == null) {
            return;
        }
        // Every loaded plugin receives the same request code, result code and data, along with the
        // stored context. The order follows HashMap iteration, which is unspecified.
        Set<String> keys = payPluginMaps.keySet();
        for (String key:keys){
            PDPayPluginInterface pdPayPluginInterface = payPluginMaps.get(key);
            pdPayPluginInterface.onActivityResult(context,requestCode, resultCode, data);
        }
    }

    public PDPayPluginInterface getPayPluginInInterface(String pdpayName) {
        // The lookup is case-sensitive and uses the name from the config: "google" does not find a
        // plugin stored as "Google".
        if (payPluginMaps != null && payPluginMaps.containsKey(pdpayName)){
            return payPluginMaps.get(pdpayName);
        }
        return null;
    }

    public void addPayPluginMaps(String pdpayName, PDPayPluginInterface pdppi) {
        if (payPluginMaps == null){
            payPluginMaps = new HashMap<>();
        }
        // Adding a second plugin under the same name replaces the first.
        payPluginMaps.put(pdpayName,pdppi);
    }
    public void setActivityIP(String str){
        // Writes the string straight into the static field strActivity of PDHttpContants.
        PDHttpContants.strActivity=str;
    }
}
