/*
 * Checks the SDK's small rules under Robolectric: notification time parsing, input validators, how
 * HTTP failures are reported, reply decoding, JSON-to-map conversion, result-code mapping, channel
 * params, the saved-account store, reflective plugin lookup, and the image-pick and share flows.
 * Tests that need SDK state call game() first, so the HTTP key and channel config exist before any
 * assertion. Network tests talk to the local server on Device.PORT. The post() helper records
 * listener callbacks as strings, so each expectation reads as a start followed by one outcome. The
 * account store is process-wide, so that test uses nanoTime-based ids and deletes its rows in a
 * finally block.
 */
package com.obvanix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on: parsing, validation, refusals, codes, storage and fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Starts the example game and blocks until its init result arrives; the returned activity is
     * what the result-waiting calls take.
     */
    private static ExampleGame.GameActivity game() throws Exception {
        ExampleGame.GameActivity game = Device.startGame();
        Device.waitForResult(game, "init");
        return game;
    }

    @Test
    public void notificationTimeIsLocalTimeOrZeroWhenUnreadable() {
        // clear() zeroes seconds and milliseconds, so the expected value holds only the date, hour
        // and minute that the parser fills.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.JANUARY, 2, 9, 5);
        // The date and minute carry stray spaces and the hour has no leading zero, so the parser
        // must trim and accept both "9" and "05"; both sides are epoch millis in the default time
        // zone.
        assertEquals(c.getTimeInMillis(), (long) PushHelper.StringTimeToLocalTime(" 2030-01-02", "9", "05 "));
        // Each row breaks one part: a null date, month 13, hour 25, a letter for the minute, a
        // slash-separated date in another order, and a null hour; every row must give 0 rather
        // than throw.
        String[][] unreadable = {{null, "9", "5"}, {"2030-13-01", "9", "5"}, {"2030-01-02", "25", "5"},
                {"2030-01-02", "9", "x"}, {"02/01/2030", "9", "5"}, {"2030-01-02", null, "5"}};
        for (String[] t : unreadable) assertEquals(0L, (long) PushHelper.StringTimeToLocalTime(t[0], t[1], t[2]));
    }

    /** The screens' messages promise "a password of 6 to 20 characters", a phone number, a code. */
    @Test
    public void validatorsKeepTheLimitsTheMessagesState() {
        // The two accepted passwords are exactly 6 and 20 characters, the two ends of the stated
        // range.
        assertTrue(PDStringUtils.isPassword("abc123") && PDStringUtils.isPassword("a2345678901234567890"));
        // Rejected are 5 characters, 21 characters, an inner space, and null.
        assertFalse(PDStringUtils.isPassword("ab123") || PDStringUtils.isPassword("a23456789012345678901")
                || PDStringUtils.isPassword("abc 123") || PDStringUtils.isPassword(null));
        // Eight digits pass as a phone number; seven digits, sixteen digits and a hyphen all fail.
        assertTrue(PDStringUtils.isMobileNO("09123456") && !PDStringUtils.isMobileNO("0912345")
                && !PDStringUtils.isMobileNO("0912345678901234") && !PDStringUtils.isMobileNO("0912-3456"));
        // Four digits pass as a code; three digits or a letter among them fail.
        assertTrue(PDStringUtils.isPhoenCode("1234") && !PDStringUtils.isPhoenCode("123") && !PDStringUtils.isPhoenCode("12a4"));
        // An account may be an email address, a run of digits, or a name with letters, digits and
        // an underscore.
        assertTrue(PDStringUtils.isTwAccount("player@mail.example.com") && PDStringUtils.isTwAccount("0912345678")
                && PDStringUtils.isTwAccount("hero_01"));
        // A leading digit, only three letters, or an email with no dot in its domain is rejected;
        // isCustom refuses a full email address.
        assertFalse(PDStringUtils.isTwAccount("1hero") || PDStringUtils.isTwAccount("abc")
                || PDStringUtils.isTwAccount("player@mail") || PDStringUtils.isCustom("player@mail.example.com"));
    }

    @Test
    public void httpRefusalReachesOnFailedAndUnreachableGives404() throws Exception {
        // The local server must be running before the refused request is sent.
        Device.startServer();
        Map<String, String> params = new HashMap<>();
        // The nanoTime suffix makes the account unknown to the server on every run.
        params.put("account", "nobody" + System.nanoTime());
        params.put("password", "0123456789abcdef0123456789abcdef");
        List<String> refused = post("http://127.0.0.1:" + Device.PORT + "/account/login", params);
        // A server refusal arrives through onFailed with the server's code, its message, and an
        // empty JSON object as data; onSuccess is never called.
        assertEquals("[start, failed 10110001 unknown account {}]", refused.toString());
        // The refusal's message is also shown as a toast.
        assertEquals("the refusal's message is shown", "unknown account", ShadowToast.getTextOfLatestToast());
        // Clearing toasts lets the next check see only what the unreachable request produces.
        ShadowToast.reset();
        // Nothing listens on loopback port 1, so the connection fails; this is reported as code
        // 404 with an empty message and null data.
        assertEquals("[start, failed 404  null]", post("http://127.0.0.1:1/account/login", params).toString());
        assertNull("no reply, no message", ShadowToast.getLatestToast());
        // a reply that is no JSON (an HTML page) is a failure too
        assertEquals("[start, failed 404  null]", post("http://127.0.0.1:" + Device.PORT + "/platform/download", params).toString());
    }

    /**
     * Sends one form POST through the SDK's HTTP layer and returns the events the listener saw, in
     * arrival order.
     */
    private static List<String> post(String url, Map<String, String> params) throws Exception {
        // The list is final because the anonymous listener writes into it from its callbacks.
        final List<String> events = new ArrayList<>();
        PDHttpBase.PDDoPost(RuntimeEnvironment.getApplication(), url, params, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override public void onStart() {
                events.add("start");
            }

            @Override public void onSuccess(int code, HttpMoudleBase data) {
                events.add("success " + code);
            }

            // Data is joined by string concatenation, so a null payload shows as the word "null"
            // in the expected strings.
            @Override public void onFailed(int code, String msg, Object data) {
                events.add("failed " + code + " " + msg + " " + data);
            }
        });
        // Returns once two events are recorded: the start and one outcome, whether success or
        // failure.
        Device.waitFor("answer from " + url, () -> events.size() == 2);
        return events;
    }

    @Test
    public void pdxvReplyDecodesWithTheHttpKeyAndPlainTextStays() throws Exception {
        // Starting the game is what produces the HTTP key the decoder needs.
        game();
        Device.waitFor("http key", () -> DesUtil.getHttpKey() != null);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.PORT + "/platform/host").openConnection();
        conn.setRequestMethod("POST");
        // The "pdxv" header makes the server answer in its encoded form rather than as plain JSON.
        conn.setRequestProperty("pdxv", "1");
        String encoded = read(conn.getInputStream());
        // The encoded reply must not look like a JSON object; otherwise the decode check below
        // would prove nothing.
        assertFalse(encoded, encoded.startsWith("{"));
        // Decoding with the HTTP key gives back JSON whose status is 1.
        assertEquals(1, new JSONObject(DesUtil.getPdxvReceiveString(encoded)).getInt("status"));
        String plain = "{\"code\":1,\"msg\":\"ok\"}";
        // Input that is already plain JSON passes through unchanged.
        assertEquals(plain, DesUtil.getPdxvReceiveString(plain));
    }

    /**
     * Reads until end of stream and decodes the bytes as UTF-8 in one pass, so a character split
     * across two reads still comes out whole.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void eventValuesMapHoldsTopLevelKeysOrNothing() throws Exception {
        Map<String, Object> map = SignUtils.getMap("{\"af_revenue\":4.99,\"af_currency\":\"USD\",\"extra\":{\"a\":1}}");
        // Only top-level keys become entries; the nested object stays a single JSONObject value
        // and is not flattened.
        assertEquals(3, map.size());
        // JSON numbers come back as Double, compared here with zero tolerance.
        assertEquals(4.99, (Double) map.get("af_revenue"), 0);
        assertEquals("USD", map.get("af_currency"));
        assertEquals(1, ((JSONObject) map.get("extra")).getInt("a"));
        // Null input, a JSON array, and text that is not JSON each give an empty map instead of
        // null or an exception.
        assertTrue(SignUtils.getMap(null).isEmpty() && SignUtils.getMap("[1,2]").isEmpty() && SignUtils.getMap("af_revenue=1").isEmpty());
    }

    @Test
    public void cancelIsRejectedForInitAndLoginButCodedForPayAndQrcode() {
        // Init and login have no cancel outcome: mapping CANCEL to their codes throws
        // IllegalArgumentException.
        try {
            PDMessage.getInitCode(ResultCode.RESULT_CODE_CANCEL);
            fail("init CANCEL accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            PDMessage.getLoginCode(ResultCode.RESULT_CODE_CANCEL);
            fail("login CANCEL accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(PDMessage.Code.PD_MSG_LOGIN_FAIL, PDMessage.getLoginCode(ResultCode.RESULT_CODE_FAIL));
        // Pay and QR login do map CANCEL, each to its own cancel code.
        assertEquals(PDMessage.Code.PD_MSG_PAY_CANCEL, PDMessage.getPayCode(ResultCode.RESULT_CODE_CANCEL));
        assertEquals(PDMessage.Code.PD_MSG_QRCODE_LOGIN_CANCEL, PDMessage.getQrcodeLogin(ResultCode.RESULT_CODE_CANCEL));
        // The user-center init failure code has no message text, so its content is the empty
        // string.
        assertEquals("", PDMessage.getContentByCode(PDMessage.getUsercenterInitCode(ResultCode.RESULT_CODE_FAIL)));
    }

    @Test
    public void channelParamIsTrimmedValueOrNullWhenAbsent() throws Exception {
        game();
        // Channel params are only readable after game init has loaded the config.
        assertEquals("tw", PlatformConfig.getChannelParam("PD_DOMAIN_AREA"));
        // A param that is present but blank gives "" rather than null.
        assertEquals("", PlatformConfig.getChannelParam("ecid"));
        // A param that is absent gives null.
        assertNull(PlatformConfig.getChannelParam("pd_payment_plugin_type"));
    }

    /** The saved-account list is newest first; saving a known user updates it; delete removes one. */
    @Test
    public void savedAccountsNewestFirstUpdatedInPlaceDeletedOne() throws Exception {
        game();
        AccountManager accounts = AccountManager.getInstance();
        // Run-unique ids keep this test's rows apart from any others already in the shared account
        // file.
        String a = "ua" + System.nanoTime(), b = "ub" + System.nanoTime();
        try {
            // The last argument is the account type stored with the row.
            accounts.addAccount("hero_a", "token-a", a, "ACCOUNT", "cu_acc_type");
            // The pause keeps the two saves apart in time, so the newest-first order is settled.
            Thread.sleep(5);
            // A null account type is stored as "pd", as the expected rows below show.
            accounts.addAccount("hero_b", "token-b", b, "ACCOUNT", null);
            assertEquals("[" + b + " token-b pd, " + a + " token-a cu_acc_type]", mine(a, b).toString());
            Thread.sleep(5);
            // Saving a known user id again replaces its token and moves it to the front, with no
            // duplicate row.
            accounts.addAccount("hero_a", "token-a2", a, "ACCOUNT", "cu_acc_type");
            assertEquals("[" + a + " token-a2 cu_acc_type, " + b + " token-b pd]", mine(a, b).toString());
            // Deletion matches on user id alone; the entry built here carries nothing else.
            accounts.getStore().deleteAccount(entry(b));
            assertEquals("[" + a + " token-a2 cu_acc_type]", mine(a, b).toString());
        } finally {
            accounts.getStore().deleteAccount(entry(a));
            accounts.getStore().deleteAccount(entry(b));
        }
        assertTrue(mine(a, b).isEmpty());
    }

    /**
     * Builds an entry holding only a user id, which is enough for deleteAccount to find the row.
     */
    private static AccountEntry entry(String userId) {
        AccountEntry e = new AccountEntry();
        e.setUserId(userId);
        return e;
    }

    /** This run's rows of the shared account file, in load order. */
    private static List<String> mine(String a, String b) {
        List<String> rows = new ArrayList<>();
        // Keeps only this run's two ids from whatever the store loads, each formatted as "id token
        // type".
        for (AccountEntry e : AccountManager.getInstance().getStore().loadAccounts(-1)) {
            if (e.getUserId().equals(a) || e.getUserId().equals(b)) rows.add(e.getUserId() + " " + e.getToken() + " " + e.getAccountType());
        }
        return rows;
    }

    @Test
    public void sdkResultJsonBecomesThePlatformResultTheGameGets() throws Exception {
        ExampleGame.GameActivity game = game();
        Bundle login = new Bundle();
        login.putString("token", "tok-1");
        login.putString("userid", "u-1");
        login.putString("account_id", "hero_a");
        login.putString("nickname", "Hero");
        // Fires the SDK-side login result directly, as a login screen would, then waits for what
        // the game receives.
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
        JSONObject result = Device.waitForResult(game, "login");
        assertEquals("SUCCESS", result.getString("result"));
        assertEquals("tok-1", result.getString("token"));
        // The SDK user id reaches the game under the key "oid".
        assertEquals("u-1", result.getString("oid"));

        // gameStarted records the game uid that later pay results carry back.
        game.sdk.gameStarted("tok-1", "game-uid-9", "s1", "Server 1", "r1", "Role", 3, "", 0, "", 0L);
        // A failed payment reaches the game as "FAILED", tagged with that game uid.
        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        result = Device.waitForResult(game, "pay");
        assertEquals("FAILED", result.getString("result"));
        assertEquals("game-uid-9", result.getString("gameuid"));
    }

    @Test
    public void missingClassFallsBackToTheEmptyPlugin() {
        String empty = ThirdPluginEmptyImpl.class.getName();
        // When the first class name cannot be instantiated, the named fallback class is created
        // instead.
        assertTrue(ClassUtils.createNewInstance("com.obvanix.sdk.third.plugin.ThirdPluginImpl", empty, "third_pugin") instanceof ThirdPluginEmptyImpl);
        // A class that exists is created directly, and the fallback is not used.
        assertTrue(ClassUtils.createNewInstance(ChannelAccessImpl.class.getName(), empty, "channel") instanceof ChannelAccessImpl);
        // When neither class exists, the result is null.
        assertNull(ClassUtils.createNewInstance("no.such.Plugin", "no.such.Empty", "none"));
        // share and QQ VIP are looked up the same way: only what the channel class declares is called
        assertTrue(ClassUtils.findMethod(ChannelAccessImpl.class.getName(), "doShare", null, Activity.class, String.class));
        assertFalse(ClassUtils.findMethod(ChannelAccessImpl.class.getName(), "doQQVIP", null, Activity.class));
    }

    /** A cancelled pick answers CANCEL, a file Uri its own path; a non-image is not saved. */
    @Test
    public void imagePickCancelAndFileUriAndNonImageSave() throws Exception {
        ExampleGame.GameActivity game = game();
        // Asking for an image starts a chooser activity for a result; the tests answer it through
        // the shadow.
        PlatformChannel.getGameAccess().getImagePath(game, 0, 0);
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        // A cancelled chooser with no data answers CANCEL.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("CANCEL", Device.waitForResult(game, "imagepath").getString("result"));

        File photo = new File(game.getFilesDir(), "photo.png");
        assertTrue(photo.createNewFile());
        PlatformChannel.getGameAccess().getImagePath(game, 0, 0);
        chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        // A file Uri answers SUCCESS with the file's own absolute path.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject result = Device.waitForResult(game, "imagepath");
        assertEquals("SUCCESS", result.getString("result"));
        assertEquals(photo.getAbsolutePath(), result.getString("data"));

        // The base64 text is not an image, so nothing may appear in Pictures; a missing directory
        // (null) also passes.
        game.sdk.doSaveImageToPhotoLibrary(game, "aGVsbG8gd29ybGQ=");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved == null || saved.length == 0);
    }

    /** Share takes "url"/"title" when "link"/"text" are absent; text that is no JSON shares nothing. */
    @Test
    public void shareFallsBackToUrlAndTitleAndIgnoresBadJson() throws Exception {
        ExampleGame.GameActivity game = game();
        game.sdk.doShare("{\"url\":\"https://game.example.com/e/7\",\"title\":\"Event\"}");
        // The share is wrapped in a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the url.
        assertEquals("Event\nhttps://game.example.com/e/7", send.getStringExtra(Intent.EXTRA_TEXT));
        // Text that is not JSON starts no activity at all.
        game.sdk.doShare("link=https://game.example.com");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
