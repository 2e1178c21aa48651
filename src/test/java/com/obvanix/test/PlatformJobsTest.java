/*
 * Drives an example game activity through the calls a game makes on its sdk object and on
 * PlatformChannel.getGameAccess(), then checks each answer the game receives against the server
 * log, Robolectric shadows and the PDManager singleton. Answers are read back by type with
 * Device.waitForResult, such as "init", "pay" or "host". The helpers build on one another:
 * started() needs a SUCCESS init, playing() adds a guest login and a started role, and
 * answerBilling() completes the purchase screen a pay call opens. Static state that outlives a
 * test (the billing backend, the pay plugin config and the voice engine) is put back in finally
 * blocks so one test's settings do not leak into the next.
 */
package com.obvanix.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.android.billingclient.api.BillingBackend;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandInActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.webpay.PaymentWebPage;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.voice.engine.VoiceEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The platform jobs a game calls through PdPlatformServiceImpl / PlatformChannel.getGameAccess(). */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    /** A game whose assets lack common.properties (the framework's assets stand in for its own). */
    public static class NoSettingsGame extends ExampleGame.GameActivity {
        @Override public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initSucceedsWithSettingsAndFailsWithout() throws Exception {
        // The normally started game answers init SUCCESS, while the same activity served the
        // system assets must answer FAILED.
        assertEquals("SUCCESS", Device.waitForResult(Device.startGame(), "init").getString("result"));
        // create() alone is enough for the bare game to send its init answer, since the test waits
        // for it without resuming the activity.
        ExampleGame.GameActivity bare = Robolectric.buildActivity(NoSettingsGame.class).create().get();
        assertEquals("FAILED", Device.waitForResult(bare, "init").getString("result"));

        // the account SDK given a Context that is no Activity tells its failure to the callback given with it
        ArrayList<String> told = new ArrayList<>();
        // told::add collects each message passed to the callback, so a count of exactly one shows
        // the failure is reported once and not repeated.
        PDManager.getInstance().init(RuntimeEnvironment.getApplication(), PDManager.getInstance().getPdInfo(), told::add);
        assertEquals(1, told.size());
        // The message is JSON text, and its state_code must be the manager's init-failure code.
        assertEquals(PDMessage.Code.PD_MSG_INIT_FAIL, new JSONObject(told.get(0)).getInt("state_code"));
    }

    @Test
    public void productListHasTheServersProducts() throws Exception {
        ExampleGame.GameActivity game = started();
        game.sdk.getProductsList();
        JSONObject r = Device.waitForResult(game, "productdata");
        assertEquals("SUCCESS", r.getString("result"));
        JSONArray got = new JSONArray(r.getString("data"));
        // Expected values are read from stubs/server/products.json, and the count must be exactly
        // three so each index below exists in both arrays.
        JSONArray want = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/products.json")), "UTF-8"));
        assertEquals(3, got.length());
        for (int i = 0; i < 3; i++) {
            for (String k : new String[]{"goodsName", "goodsNumber", "goodsId", "goodsRegisterId"})
                assertEquals(want.getJSONObject(i).getString(k), got.getJSONObject(i).getString(k));
            // Prices are compared as numbers within 0.001, so for example 30 and 30.0 count as
            // equal where a string compare would not.
            assertEquals(want.getJSONObject(i).getDouble("goodsPrice"), got.getJSONObject(i).getDouble("goodsPrice"), 0.001);
        }
    }

    @Test
    public void payCreatesOrderAndReportsTheStoresAnswer() throws Exception {
        ExampleGame.GameActivity game = playing();
        // With the default backend the store refuses the purchase, yet the answer still carries
        // the goods and an order id the server has logged, so the order exists before the store is
        // asked.
        game.sdk.pay("cp1", "gem_60", 30, "60 Gems", "gems", 30.0, "TWD");
        JSONObject unpaid = answerBilling(game);
        assertEquals("FAILED", unpaid.getString("result"));
        String order = unpaid.getString("orderid");
        assertTrue(order, Device.serverLog().contains("order " + order));
        assertEquals("gem_60", unpaid.getJSONObject("goods").getString("goodsId"));
        // This backend answers OK only for gem_60 and ITEM_UNAVAILABLE for any other sku; the
        // finally block puts BillingBackend.UNPAID back so later tests start with refusals again.
        BillingClient.setBackend(new BillingBackend() {
            @Override public int buy(String sku, String payload) {
                return "gem_60".equals(sku) ? BillingClient.BillingResponse.OK : BillingClient.BillingResponse.ITEM_UNAVAILABLE;
            }
        });
        try {
            game.sdk.pay("cp2", "gem_60", 30, "60 Gems", "gems", 30.0, "TWD");
            JSONObject paid = answerBilling(game);
            assertEquals("SUCCESS", paid.getString("result"));
            assertTrue(Device.serverLog().contains("order " + paid.getString("orderid")));
            // Each pay call creates its own order, so the paid order id must differ from the
            // refused one.
            assertFalse(order.equals(paid.getString("orderid")));
        } finally {
            BillingClient.setBackend(BillingBackend.UNPAID);
        }
    }

    @Test
    public void twoPayPluginsOpenThePaymentPage() throws Exception {
        // Two enabled plugins whose names differ only in case make this pay call open the payment
        // page, where the other pay tests reach the store screen.
        PDManager.getInstance().setPayPluginConfig(Arrays.asList(plugin("Google"), plugin("google")));
        try {
            ExampleGame.GameActivity game = playing();
            game.sdk.pay("cp3", "gem_300", 150, "300 Gems", "gems", 150.0, "TWD");
            waitStarted(game, PDUCPaymentActivity.class);
            Activity page = Device.openStarted(game);
            assertTrue(page instanceof PDUCPaymentActivity);
            // The web view is found by its resource name in the page's package.
            WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("pduc_unified_webview", "id", page.getPackageName()));
            String url = shadowOf(web).getLastLoadedUrl();
            // The prefix and the plugin list are fixed, but the list may come in either order, so
            // both endings are accepted.
            assertTrue(url, url.startsWith("http://127.0.0.1:" + Device.PORT + "/payment/select?action=page&data="));
            assertTrue(url, url.endsWith("&paymentPlugins=Google,google") || url.endsWith("&paymentPlugins=google,Google"));
            // The regex keeps only the data parameter: for ...&data=abc%3D&paymentPlugins=... it
            // yields abc%3D, which URL-decodes to abc= before the Base64 and JSON steps.
            String data = URLDecoder.decode(url.replaceAll(".*&data=([^&]*).*", "$1"), "UTF-8");
            JSONObject pay = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
            String order = pay.getString("transactionId");
            assertTrue(Device.serverLog().contains("order " + order));
            assertEquals("gem_300", pay.getString("goodsId"));

            // the page's image chooser gets the picked image
            final Uri[][] picked = new Uri[1][];
            // The chooser's result callback stores the array it receives in picked, so the check
            // below sees what the page itself would get.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
            ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
            // The chooser is started for result with request code 2, and the picked image is fed
            // back through that same intent.
            assertEquals(2, chooser.requestCode);
            Uri image = Uri.parse("content://media/external/images/media/7");
            shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
            assertArrayEquals(new Uri[]{image}, picked[0]);

            // The page's JavaScript interface is registered under this name; calling its methods
            // directly plays what the page script would do.
            PaymentWebPage.JsBridge bridge = (PaymentWebPage.JsBridge) shadowOf(web).getJavascriptInterface("ZlPaymentWebCall");
            bridge.onCallPaymentClose();
            JSONObject cancel = Device.waitForResult(game, "pay");
            assertEquals("CANCEL", cancel.getString("result"));
            assertEquals(order, cancel.getString("orderid"));
            assertTrue(page.isFinishing());

            // the page's own success report reaches the game once
            bridge.onCallPaymentSuccess();
            // Settling gives any second report time to arrive before the pay answers are counted.
            Device.settle();
            assertEquals(game.results.toString(), 1, game.results.stream().filter(r -> r.contains("\"type\":\"pay\"")).count());
            assertEquals("SUCCESS", Device.waitForResult(game, "pay").getString("result"));

            // both names load the same plugin class: only the instance that started the purchase answers
            bridge.onCallPaymentSelected("Google", "{}");
            // Selecting Google with the default refusing backend runs the store for the page's
            // order, so the FAILED answer keeps that order id.
            JSONObject failed = answerBilling(game);
            assertEquals("FAILED", failed.getString("result"));
            assertEquals(order, failed.getString("orderid"));
            // Now every sku is accepted, so selecting the lower-case name must complete with
            // SUCCESS.
            BillingClient.setBackend((sku, payload) -> BillingClient.BillingResponse.OK);
            bridge.onCallPaymentSelected("google", "{}");
            assertEquals("SUCCESS", answerBilling(game).getString("result"));
        } finally {
            BillingClient.setBackend(BillingBackend.UNPAID);
            // payPluginMaps is cleared by reflection before the config is reset, so no plugin
            // instance from this test stays in the manager for the next one.
            Field maps = PDManager.class.getDeclaredField("payPluginMaps");
            maps.setAccessible(true);
            maps.set(PDManager.getInstance(), null);
            PDManager.getInstance().setPayPluginConfig(null);
        }
    }

    @Test
    public void exitSucceeds() throws Exception {
        ExampleGame.GameActivity game = started();
        game.sdk.exit();
        assertEquals("SUCCESS", Device.waitForResult(game, "exit").getString("result"));
    }

    @Test
    public void payHistoryHostAndTokenCheck() throws Exception {
        ExampleGame.GameActivity game = started();
        JSONObject login = Device.guestLogin(game);
        GameAccessImpl platform = PlatformChannel.getGameAccess();
        game.sdk.pay("cp4", "month_card", 90, "Monthly Card", "card", 90.0, "TWD");
        // The pay call hands the order id to the store as billing_payload, so reading that extra
        // gives the order created on the server without finishing the purchase.
        String order = waitStarted(game, BillingStandInActivity.class).getStringExtra("billing_payload");

        // The history reply nests the server's JSON under data, and its orders text must include
        // the unpaid order just created.
        platform.payHistory(game, 1, 50);
        JSONObject history = Device.waitForResult(game, "payhistory");
        assertEquals("SUCCESS", history.getString("result"));
        assertTrue(history.getString("data"), new JSONObject(history.getString("data")).getJSONObject("data").getString("orders").contains(order));

        platform.getHost(game);
        JSONObject host = Device.waitForResult(game, "host");
        assertEquals("SUCCESS", host.getString("result"));
        assertEquals(1, new JSONObject(host.getString("data")).getInt("status"));

        // The token from the guest login must verify to the same user id the login reported as
        // oid.
        platform.verifyToken(login.getString("token"), null);
        JSONObject ok = Device.waitForResult(game, "verifytoken");
        assertEquals("SUCCESS", ok.getString("result"));
        assertEquals(login.getString("oid"), new JSONObject(ok.getString("data")).getString("userid"));
        // A nanoTime suffix makes a token the server cannot have issued, so the answer must be
        // FAILED with status 0.
        platform.verifyToken("never-issued-" + System.nanoTime(), null);
        JSONObject bad = Device.waitForResult(game, "verifytoken");
        assertEquals("FAILED", bad.getString("result"));
        assertEquals(0, new JSONObject(bad.getString("data")).getInt("status"));

        // with the server unreachable, both still answer the game
        Device.stopServer();
        // The server is started again in finally even when an assertion fails, so later tests keep
        // a reachable server.
        try {
            platform.getHost(game);
            assertEquals("FAILED", Device.waitForResult(game, "host").getString("result"));
            platform.verifyToken(login.getString("token"), null);
            assertEquals("FAILED", Device.waitForResult(game, "verifytoken").getString("result"));
        } finally {
            Device.startServer();
            DesUtil.setHttpKey(null);   // the fresh server hands out a new key
        }
    }

    @Test
    public void channelApiDeviceAndPushInfo() throws Exception {
        ExampleGame.GameActivity game = started();
        assertEquals("1000000001", game.sdk.getChannelID(game));
        assertTrue(game.sdk.getApiAvailable(game, 1));   // share_flag=1
        assertTrue(game.sdk.getApiAvailable(game, 2));   // offical_flag=1
        // Only api 1 and 2 are on; the loop checks that the other ids, including 0 and the
        // out-of-range 10 and 99, are all reported unavailable.
        for (int api : new int[]{3, 4, 5, 0, 10, 99}) assertFalse("api " + api, game.sdk.getApiAvailable(game, api));

        String device = game.sdk.GetDeviceID();
        assertFalse(device == null || device.isEmpty());
        // The device id must stay the same across calls and across a newly started game, not be
        // made per call or per activity.
        assertEquals(device, game.sdk.GetDeviceID());
        assertEquals(device, Device.startGame().sdk.GetDeviceID());

        String token = game.sdk.getPushToken();
        assertFalse(token == null || token.isEmpty());
        // The push token must equal the value stored under key token in the firebase_iid
        // preferences.
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).getString("token", null), token);
    }

    @Test
    public void gameStartedAndExtDataUpdateTheRole() throws Exception {
        ExampleGame.GameActivity game = started();
        // A role id unique to this run, for example r12345678, keeps the login-event search below
        // from matching lines left by an earlier run.
        final String role = "r" + System.nanoTime() % 100000000L;
        game.sdk.gameStarted("tok", "gu1", "s7", "Server 7", role, "Hero", 12, "fac", 3, "Party", null);
        PDGanmeInfo info = PDManager.getInstance().getPdGameInfo();
        // The level passed as the int 12 is read back as the string "12".
        assertEquals(Arrays.asList(role, "Hero", "12", "s7", "Server 7", "Party"),
                Arrays.asList(info.getRoleId(), info.getRolename(), info.getRoleLevel(), info.getServerId(), info.getServerName(), info.getPartyName()));
        assertEquals(3, info.getVipLevel());
        // The search wants event=login and roleid=<role> followed by a space on one log line, so a
        // role r1234 cannot match a line for r12345.
        Device.waitFor("MBI login event", new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                for (String line : Device.serverLog().split("\n"))
                    if (line.contains("event=login ") && line.contains("roleid=" + role + " ")) return true;
                return false;
            }
        });

        // CreateRole replaces the role with the one in the JSON, including the server name ext()
        // builds as Server s8, and returns an empty string.
        assertEquals("", game.sdk.doSetExtData("CreateRole", ext("r2", "Mage", "s8", "1")));
        info = PDManager.getInstance().getPdGameInfo();
        assertEquals(Arrays.asList("r2", "Mage", "1", "s8", "Server s8"),
                Arrays.asList(info.getRoleId(), info.getRolename(), info.getRoleLevel(), info.getServerId(), info.getServerName()));
        // info was fetched before this call, so the new level must show up in that same object.
        game.sdk.doSetExtData("RoleLevelUp", ext("r2", "Mage", "s8", "2"));
        assertEquals("2", info.getRoleLevel());
        // The first text is malformed JSON and the second carries only a level; after both, the
        // role id and level must still be r2 and 2.
        game.sdk.doSetExtData("RoleLevelUp", "{\"RoleLevel\":\"9\"");
        game.sdk.doSetExtData("RoleLevelUp", "{\"RoleLevel\":\"9\"}");
        assertEquals(Arrays.asList("r2", "2"), Arrays.asList(info.getRoleId(), info.getRoleLevel()));
    }

    @Test
    public void gameEventsGoToMbiAndAdEventsToAppsFlyer() throws Exception {
        ExampleGame.GameActivity game = started();
        final String event = "lv" + System.nanoTime() % 100000000L;
        String ad = "PDAF_" + event;
        // An event whose name starts with PDAF_ must go to AppsFlyer and not the server, while the
        // plain name must reach the server log.
        game.sdk.printGameEventLog(ad, "{\"af_revenue\":30}");
        game.sdk.printGameEventLog(event, "{\"level\":5}");
        Device.waitFor("MBI event", new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return Device.serverLog().contains("event=" + event + " ");
            }
        });
        // Waiting for the plain event first gives the ad event, sent earlier, time to have reached
        // the server had it been routed there.
        assertFalse(Device.serverLog().contains(ad));
        boolean tracked = false;
        // The AppsFlyer log line must show the event name and its parsed values map, here
        // values={af_revenue=30}.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib"))
            tracked |= item.msg.contains("event=" + ad + " values={af_revenue=30}");
        assertTrue(tracked);
    }

    @Test
    public void voiceCallsReachTheVoiceEngine() throws Exception {
        ExampleGame.GameActivity game = started();
        GameAccessImpl platform = PlatformChannel.getGameAccess();
        VoiceEngine voice = VoiceEngine.getInstance();
        try {
            // Each call, whether on the game's sdk or on the platform object, must change the
            // shared VoiceEngine singleton, which is read back after each step.
            game.sdk.PGVSetMode(2);
            assertEquals(2, voice.getMode());
            game.sdk.PGVStartRecording();
            assertTrue(voice.isRecording());
            game.sdk.PGVStopRecording();
            assertFalse(voice.isRecording());
            game.sdk.PGVStartRecording();
            game.sdk.PGVCancelRecording();
            assertFalse(voice.isRecording());
            game.sdk.PGVPlayServerRecordedFile("role1", "chat9");
            assertEquals("chat9", voice.getPlayingFile());
            game.sdk.PGVStopPlayRecordedFile();
            assertNull(voice.getPlayingFile());
            game.sdk.PGVLoop();
            // PGVLoop must leave "poll" as the newest VoiceEngine log message.
            assertEquals("poll", ShadowLog.getLogsForTag("VoiceEngine").get(ShadowLog.getLogsForTag("VoiceEngine").size() - 1).msg);
            platform.PGVJoinNationalRoom("nation1", 1);
            platform.PGVJoinTeamRoom("team1");
            // Rooms must be listed in join order; they are copied to a list for the comparison.
            assertEquals(Arrays.asList("nation1", "team1"), new ArrayList<>(voice.getRooms()));
            platform.PGVQuitRoom("nation1");
            assertEquals(Arrays.asList("team1"), new ArrayList<>(voice.getRooms()));
            platform.PGVOpenMic();
            platform.PGVOpenSpeaker();
            assertTrue(voice.isMicOpen() && voice.isSpeakerOpen());
            platform.PGVCloseMic();
            platform.PGVCloseSpeaker();
            assertFalse(voice.isMicOpen() || voice.isSpeakerOpen());
        } finally {
            // The singleton outlives the test, so the remaining room is left and mode 0 set even
            // after a failed assertion.
            platform.PGVQuitRoom("team1");
            platform.PGVSetMode(0);
        }
    }

    /** A refused order (unknown product): its pdxv-encoded refusal is decoded for the toast, the game gets pay FAILED, no store opens. */
    @Test
    public void refusedOrderReachesTheGameAsPayFailed() throws Exception {
        ExampleGame.GameActivity game = playing();
        game.sdk.pay("cp5", "no_such_goods", 5, "Nothing", "x", 5.0, "TWD");
        JSONObject r = Device.waitForResult(game, "pay");
        assertEquals("FAILED", r.getString("result"));
        // A refused order has no id, so orderid is the empty string while goods still names what
        // was asked for.
        assertEquals("", r.getString("orderid"));
        assertEquals("no_such_goods", r.getJSONObject("goods").getString("goodsId"));
        // The toast text is looked up by resource name and must match exactly.
        assertEquals(game.getString(game.getResources().getIdentifier("pd_sdk_platform_toast_pay_error_str", "string", game.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity is null when nothing was started, which passes as well.
        Intent last = shadowOf(game).peekNextStartedActivity();
        assertFalse(last != null && last.getComponent().getClassName().equals(BillingStandInActivity.class.getName()));
    }

    // ---- helpers ----

    private static ExampleGame.GameActivity started() throws Exception {
        // Every test that needs a working sdk starts here, and init must answer SUCCESS before any
        // other call is made.
        ExampleGame.GameActivity game = Device.startGame();
        assertEquals("SUCCESS", Device.waitForResult(game, "init").getString("result"));
        return game;
    }

    /** Started, a guest logged in, and the game started with a role. */
    private static ExampleGame.GameActivity playing() throws Exception {
        ExampleGame.GameActivity game = started();
        JSONObject login = Device.guestLogin(game);
        // The game user id is gu plus the logged-in oid, and the server, role and level are fixed
        // values for the pay tests.
        game.sdk.gameStarted(login.getString("token"), "gu" + login.getString("oid"), "s1", "Server 1", "role1", "Hero", 10, "", 1, "", null);
        return game;
    }

    /** Waits for the activity that the pay call starts (the store's purchase screen or the payment page). */
    private static Intent waitStarted(final Activity game, final Class<?> type) throws Exception {
        // Polls peekNextStartedActivity, which does not consume the intent, until its component is
        // the wanted class.
        Device.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override public Boolean call() {
                Intent next = shadowOf(game).peekNextStartedActivity();
                return next != null && type.getName().equals(next.getComponent().getClassName());
            }
        });
        // The intent is peeked again, so it stays queued for a later getNextStartedActivity.
        return shadowOf(game).peekNextStartedActivity();
    }

    /** Plays the store's purchase screen started for result and hands its answer back to the game. */
    private static JSONObject answerBilling(ExampleGame.GameActivity game) throws Exception {
        waitStarted(game, BillingStandInActivity.class);
        ShadowActivity shadow = shadowOf(game);
        // Removes the plain started entry that waitStarted peeked, so the wait for a following
        // purchase cannot match this one again.
        shadow.getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The store screen must be started for result with the billing client's request code.
        assertEquals(BillingClient.REQUEST_CODE, started.requestCode);
        // Building the activity from the started intent and running setup() lets the store screen
        // set its result, which is then handed to the game as if that screen had finished.
        Activity store = Robolectric.buildActivity(BillingStandInActivity.class, started.intent).setup().get();
        shadow.receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        Device.waitFor("pay answer", () -> game.results.toString().contains("\"type\":\"pay\""));
        // Settling after the first pay answer gives a duplicate time to arrive, so the count below
        // catches it.
        Device.settle();
        assertEquals("one pay answer per purchase: " + game.results, 1, game.results.stream().filter(r -> r.contains("\"type\":\"pay\"")).count());
        return Device.waitForResult(game, "pay");
    }

    private static PDPayPluginConfig plugin(String name) {
        PDPayPluginConfig config = new PDPayPluginConfig();
        config.setPDPayPluginName(name);
        // Each plugin is marked used; only the name varies between calls.
        config.setPDPayPluginUsed(true);
        return config;
    }

    private static String ext(String role, String name, String server, String level) throws Exception {
        // ServerName is derived as Server plus the id, so a server s8 gives Server s8, and GameUid
        // is always gu1.
        return new JSONObject().put("GameUid", "gu1").put("RoleId", role).put("RoleName", name).put("ServerId", server)
                .put("ServerName", "Server " + server).put("RoleLevel", level).toString();
    }
}
