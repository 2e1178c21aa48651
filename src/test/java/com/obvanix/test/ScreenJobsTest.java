/*
 * Drives the SDK's screens from a started, logged-in example game under Robolectric, checking both
 * what the SDK reports to the game and what the local server holds afterwards. Each test calls
 * start() first, which sets game; most then call login(), which fills oid and token for the later
 * URL and server checks. post() and get() talk to the server directly, acting as the other parties
 * in a flow, such as the screen showing a QR code, an operator queuing a message, or an agent
 * replying. Static SDK state is read, and sometimes reset, by reflection through declaredField(),
 * so a test sees the float ball or login flag as a new process would. The main looper is idled by
 * hand after touches and pause/resume, so posted UI work runs before assertions.
 */
package com.obvanix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKUserCenterFragment;
import com.obvanix.pd.UI.FloatWindows.FloatBallManager;
import com.obvanix.pd.UI.FloatWindows.HideFloatWindow;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.test.ExampleGame.GameActivity;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.SystemUtils.SystemUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens a logged-in player opens from the game: QR login, user center, float ball, web pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Base address of the local server; every expected page URL starts with it.
     */
    private static final String BASE = "http://127.0.0.1:" + Device.PORT;
    /**
     * Set by start(); each helper that touches screens uses this activity.
     */
    private GameActivity game;
    /**
     * Filled by login() from the game's login result and compared against page URLs and server
     * replies.
     */
    private String oid, token;

    // ---- QR login from the game ----

    @Test
    public void qrLoginScannedAndConfirmedLogsTheCodeSideIn() throws Exception {
        start();
        login();
        // Plays the screen that shows a QR code: asks the server for a new code and keeps its
        // uuid.
        String uuid = qrCreate();
        scan(uuid);
        // Confirming on the screen that scan() brought up should log the code's side in.
        Device.click(Device.openStarted(game), "pd_sdk_qrcode_confirm_ok");
        assertEquals("SUCCESS", Device.waitForResult(game, "qrcode").getString("result"));
        // The server now reports the code as logged in, bound to this user and carrying the param
        // given to doStartQRLogin.
        JSONObject status = post("/usercenter/qrcode", "action", "qrstatus", "uuid", uuid).getJSONObject("data");
        assertEquals("login", status.getString("status"));
        assertEquals(oid, status.getString("userid"));
        assertEquals("custom", status.getString("customParam"));
    }

    @Test
    public void qrLoginRefusedBeforeLoginCancelledOrUnknownCode() throws Exception {
        start();
        declaredField(ChannelAccessImpl.class, "isLogin").set(null, false);   // a fresh process: nobody logged in yet
        ShadowAlertDialog.reset();
        // Without a login the request answers FAILED at once and opens no reader dialog.
        PlatformChannel.getGameAccess().doStartQRLogin(game, "custom");
        assertEquals("FAILED", Device.waitForResult(game, "qrcode").getString("result"));
        assertNull("no reader without a login", ShadowAlertDialog.getLatestAlertDialog());

        login();
        PlatformChannel.getGameAccess().doStartQRLogin(game, "custom");
        // The reader's negative button answers CANCEL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("CANCEL", Device.waitForResult(game, "qrcode").getString("result"));

        String uuid = qrCreate();
        scan(uuid);
        // Cancelling on the confirm screen answers CANCEL, and the server leaves the code at
        // "scanned" rather than logging it in.
        Device.click(Device.openStarted(game), "pd_sdk_qrcode_confirm_canel");
        assertEquals("CANCEL", Device.waitForResult(game, "qrcode").getString("result"));
        assertEquals("scanned", post("/usercenter/qrcode", "action", "qrstatus", "uuid", uuid).getJSONObject("data").getString("status"));

        PlatformChannel.getGameAccess().doStartQRLogin(game, "custom");
        // A code the server does not know answers FAILED, and no confirm screen is started.
        typeInReader("no-such-code");
        assertEquals("FAILED", Device.waitForResult(game, "qrcode").getString("result"));
        assertNull("no confirm screen for an unknown code", shadowOf(game).getNextStartedActivity());
    }

    // ---- user center ----

    @Test
    public void userCenterPageShowsTheRoleAndItsBridgeOpensServiceAndCloses() throws Exception {
        start();
        login();
        // These role and server details are what the profile page lists below; "North+Star" must
        // reach the page with its plus intact.
        game.sdk.gameStarted(token, "G-1", "S1", "North+Star", "R-77", "Hero One", 7, "f", 3, "Red Guild", 0L);
        game.sdk.showUserCenter(true);
        Activity page = Device.openStarted(game);
        assertTrue(page instanceof PDFloatWebActivity);
        WebView web = (WebView) Device.view(page, "pd_sdk_user_center_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL starts with the profile path and puts the user id first.
        assertTrue(url, url.startsWith(BASE + "/usercenter/profile?action=index&userid=" + oid + "&"));
        String html = get(url);   // what the page shows: the account and the role the game started
        // Each cell must appear as a table cell whose id names the field and whose text is the
        // value.
        for (String cell : new String[]{"userid'>" + oid, "roleid'>R-77", "rolelevel'>7", "serverid'>S1",
                "servername'>North+Star", "gamename'>Hero One", "partyname'>Red Guild", "viplevel'>3"})
            assertTrue(cell, html.contains("<td id='" + cell + "</td>"));

        // The page's JavaScript bridge is registered under the name "pd" and is called here
        // directly.
        PDFloatWebActivity.JSNotify pd = (PDFloatWebActivity.JSNotify) shadowOf(web).getJavascriptInterface("pd");
        // openim starts customer service from the game activity rather than from the page; the
        // start can come later, hence the wait.
        pd.openim();
        Device.waitFor("customer service opened", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent cs = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformBaseWebActivity.class.getName(), cs.getComponent().getClassName());
        assertTrue(cs.getStringExtra("pd_web_url").startsWith(BASE + "/platform/cs/page?userid=" + oid + "&"));
        // exit finishes the user-center page itself.
        pd.exit();
        assertTrue(page.isFinishing());
    }

    @Test
    public void deprecatedUserCenterLoadsTheSavedLoginAndFailsWithoutOne() throws Exception {
        start();
        login();
        final List<String> results = new ArrayList<>();
        // Keeps the channel callback, so the wrapper can forward to it and the finally block can
        // restore it.
        final OnPDHandleCallback channel = (OnPDHandleCallback) InstanceCore.getChannelAccessible();
        // The wrapper records every common result before passing it on, so a failure can be read
        // even though nothing else reports it.
        PDReflectResult.setHandleCallback(new OnPDHandleCallback() {
            @Override public void onCommonResult(String result) {
                results.add(result);
                channel.onCommonResult(result);
            }
        });
        try {
            PDManager.getInstance().usercenter(game, new Bundle());
            Activity screen = Device.openStarted(game);
            WebView web = (WebView) Device.view(screen, "pd_sdk_user_center_webview");
            String url = shadowOf(web).getLastLoadedUrl();
            // The page URL carries the saved login: the user id, then the device, and the token
            // further on.
            assertTrue(url, url.startsWith(BASE + "/usercenter/profile?action=index&userid=" + oid + "&device="));
            assertTrue(url, url.contains("&token=" + token + "&"));
            assertTrue(get(url).contains("<td id='userid'>" + oid + "</td>"));

            // "change" on the page: logged out, and the login screen comes up in its place
            ((PDSDKUserCenterFragment.JSNotify) shadowOf(web).getJavascriptInterface("pd")).change();
            // change logs the user out, reported to the game as a logout SUCCESS.
            assertEquals("SUCCESS", Device.waitForResult(game, "logout").getString("result"));
            // The same screen then shows the login view.
            assertTrue(Device.view(screen, "pd_sdk_dialog_spinner_login").isShown());

            // After the logout no login is saved, so opening the user center again must fail.
            results.clear();
            PDManager.getInstance().usercenter(game, new Bundle());
            screen = Device.openStarted(game);
            Device.waitFor("user center failure", () -> !results.isEmpty());
            JSONObject failure = new JSONObject(results.get(0));
            // The failure comes through the common result with the user-center fail code and an
            // "error=" detail, and the screen closes.
            assertEquals(PDMessage.Code.PD_MSG_USERCENTER_FAIL, failure.getInt("state_code"));
            assertTrue(failure.getString("extra").contains("error="));
            assertTrue(screen.isFinishing());
        } finally {
            // Restores the real callback, so later tests are not recorded by this wrapper.
            PDReflectResult.setHandleCallback(channel);
        }
    }

    // ---- float ball ----

    @Test
    public void floatBallShowsAfterLoginOnResumeHidesOnPauseAndCarriesTheRedDot() throws Exception {
        start();
        // Showing the ball happens on resume, and before a login nothing shows.
        resume();
        assertFalse("no ball before login", ball().isBallVisible());

        login();
        resume();
        assertTrue(ball().isBallVisible());
        // Clearing the dot first gives a known starting image.
        PDManager.getInstance().hideTipsPoint();
        assertEquals("pd_floatball", ballImageName());
        PDManager.getInstance().callTipsPoint();
        // The red-dot image is any resource whose name starts with "pdfloatimage_hint".
        assertTrue("red dot", ballImageName().startsWith("pdfloatimage_hint"));
        PDManager.getInstance().hideTipsPoint();
        assertEquals("pd_floatball", ballImageName());

        // Pausing hides the ball, and a dot asked for while hidden leaves the plain image.
        game.sdk.onPause(game);
        assertFalse(ball().isBallVisible());
        PDManager.getInstance().callTipsPoint();
        assertEquals("no red dot on a hidden ball", "pd_floatball", ballImageName());
    }

    @Test
    public void popMessageQueuedForTheUserShowsInABubbleAtLogin() throws Exception {
        start();
        declaredField(PDFloatWindowsManger.class, "floatBallManager").set(null, null);   // a fresh process whose game
        declaredField(PDFloatWindowsManger.class, "mActivity").set(null, null);          // pauses before its first resume
        // Also drops the hide-zone view, so the ball's windows are all made anew on the first
        // resume.
        HideFloatWindow.hideView = null;
        resume();
        // the guest this device will log in as, and a message the operator queued for it
        String userid = post("/account/device/register", "device", SystemUtils.getDeviceId(game)).getJSONObject("data").getString("userid");
        final String message = "Gift waiting " + System.nanoTime();
        // "isforceshow" is set, and the message should appear as a bubble at login.
        post("/usercenter/popmessage/add", "userid", userid, "message", message, "isforceshow", "1");
        login();
        assertEquals(userid, oid);
        // The bubble window is a private field of the ball manager, read by reflection.
        final Object bubble = field(ball(), "bubbleWindow");
        // Each poll advances the main looper clock by 100 ms, so posted and delayed bubble work
        // gets a chance to run.
        Device.waitFor("bubble", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((View) field(bubble, "bubbleLayout")).getVisibility() == View.VISIBLE;
        });
        assertEquals(message, ((TextView) field(bubble, "textView")).getText().toString());
        assertTrue(ball().isBallVisible());
    }

    @Test
    public void aTapOnTheBallOpensTheUserCenterAndDraggingItOntoTheHideZoneAsksAndHidesIt() throws Exception {
        start();
        declaredField(PDFloatWindowsManger.class, "floatBallManager").set(null, null); // a fresh process: the ball
        HideFloatWindow.hideView = null;                                                // and its hide zone are made now
        login();
        resume();
        ShadowAlertDialog.reset();
        // The ball image is a static field of the manager; touches are sent straight to that view.
        View image = (View) declaredField(FloatBallManager.class, "ballImage").get(null);
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point within 50 ms counts as a tap, not a drag.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a first tap asks nothing", ShadowAlertDialog.getLatestAlertDialog());
        // The tap opens the user-center page in place of a dialog.
        assertEquals(PDFloatWebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // While the hide dialog asks, the ball is already hidden.
        AlertDialog ask = dragBallOntoHideZone();
        assertEquals(game.getString(res("Pd_floatWindow_hide_title", "string")), shadowOf(ask).getTitle().toString());
        assertFalse(ball().isBallVisible());
        // Cancel shows the ball again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("cancel brings the ball back", ball().isBallVisible());

        // Confirming hides the ball, and a later resume keeps it hidden.
        dragBallOntoHideZone().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ball().isBallVisible());
        resume();
        assertFalse("switched off for this game uid", ball().isBallVisible());
    }

    // ---- customer service and web pages ----

    @Test
    public void customerServicePageAndItsUnreadRedDot() throws Exception {
        start();
        login();
        // Customer service opens a web page whose URL carries the user id and device id.
        game.sdk.callCustomerService(game);
        Activity page = Device.openStarted(game);
        assertTrue(page instanceof PlatformBaseWebActivity);
        assertEquals(BASE + "/platform/cs/page?userid=" + oid + "&device=" + SystemUtils.getDeviceId(game),
                shadowOf(webView(page)).getLastLoadedUrl());

        // The ball must exist before its image can be checked.
        resume();
        PDManager.getInstance().hideTipsPoint();
        assertEquals("pd_floatball", ballImageName());
        // Acts as an agent sending this user a message that is not yet read.
        post("/platform/cs/message", "userid", oid, "message", "Your gift was sent");
        // The next resume should notice the unread message and put the red dot on the ball,
        // possibly after a reply, hence the wait.
        resume();
        Device.waitFor("red dot", () -> ballImageName().startsWith("pdfloatimage_hint"));
    }

    @Test
    public void questionnaireAndCustomWebViewOpenTheirPages() throws Exception {
        start();
        login();
        // The questionnaire page URL carries only the user id.
        game.sdk.WebInvestigation();
        Activity page = Device.openStarted(game);
        assertEquals(BASE + "/platform/questionnaire?userid=" + oid, shadowOf(webView(page)).getLastLoadedUrl());

        game.sdk.callWebView(game, BASE + "/platform/download", 1, 0, "News", "from=menu");
        page = Device.openStarted(game);
        // The custom params are URL-encoded into a single "customparams" query value.
        assertEquals(BASE + "/platform/download?customparams=from%3Dmenu", shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue("full screen", (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The web view is the only child of its parent, so no title bar was added.
        assertEquals("no title bar", 1, ((ViewGroup) webView(page).getParent()).getChildCount());
    }

    // ---- helpers ----

    private void login() throws Exception {
        // Logs in as this device's guest through the game and keeps the id and token it got.
        JSONObject r = Device.guestLogin(game);
        oid = r.getString("oid");
        token = r.getString("token");
    }

    private void start() throws Exception {
        // Starts the game and waits for init, so every test begins from a ready SDK.
        game = Device.startGame();
        Device.waitForResult(game, "init");
    }

    private void resume() throws Exception {
        // Pausing first runs the full resume path even if the game is already resumed; idling lets
        // the ball work posted by resume run.
        game.sdk.onPause(game);
        game.sdk.onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the server for a new QR code and returns its uuid.
     */
    private String qrCreate() throws Exception {
        return post("/usercenter/qrcode", "action", "qrcreate").getJSONObject("data").getString("uuid");
    }

    /** The game asks for a QR login and the player "scans" the code; the confirm screen comes up. */
    private void scan(String uuid) throws Exception {
        // The reader is an alert dialog; the uuid is typed into it as if the code had been read.
        PlatformChannel.getGameAccess().doStartQRLogin(game, "custom");
        typeInReader(uuid);
        // Only peeks at the started intent, so the caller's Device.openStarted can still take it.
        Device.waitFor("confirm screen", () -> shadowOf(game).peekNextStartedActivity() != null);
    }

    private void typeInReader(String text) {
        // Takes the newest alert dialog as the reader, fills its text field and submits with the
        // positive button.
        AlertDialog reader = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reader).getView()).setText(text);
        reader.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The manager is a static field, read fresh each time, because tests reset it or have it
     * rebuilt.
     */
    private static FloatBallManager ball() throws Exception {
        return (FloatBallManager) declaredField(PDFloatWindowsManger.class, "floatBallManager").get(null);
    }

    /**
     * Names the resource the ball's current drawable came from, so tests compare names such as
     * "pd_floatball" and not ids.
     */
    private String ballImageName() throws Exception {
        ImageView image = (ImageView) declaredField(FloatBallManager.class, "ballImage").get(null);
        return game.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Presses the ball, drags it while the hide zone comes up, and lets go on it. */
    private AlertDialog dragBallOntoHideZone() throws Exception {
        // Clears earlier dialogs so the one returned belongs to this drag.
        ShadowAlertDialog.reset();
        View image = (View) declaredField(FloatBallManager.class, "ballImage").get(null);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moves far from the press point, which makes it a drag and not a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 600, 0));
        // Holds the ball there for 300 ms of looper time so the hide zone can come up under it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Lets go at the same point, which should raise the hide dialog.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 200, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("hide dialog shown", ask != null && ask.isShowing());
        return ask;
    }

    /**
     * Looks up a resource id by name in the game's package, giving 0 when there is none.
     */
    private int res(String name, String type) {
        return game.getResources().getIdentifier(name, type, game.getPackageName());
    }

    /**
     * Takes the last child of the root layout as the web view, so any title bar placed before it
     * is skipped.
     */
    private static WebView webView(Activity page) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Makes private fields readable; static fields are then read with get(null).
     */
    private static Field declaredField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Uses the target's runtime class, so only fields declared on that class itself are found, not
     * inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        return declaredField(target.getClass(), name).get(target);
    }

    /** A form POST to the stand-in server, as the QR-showing side, the operator or an agent sends it. */
    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Every server reply read here must be a JSON object, or JSONObject throws.
        return new JSONObject(read(c.getInputStream()));
    }

    private static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    /**
     * Reads until read returns no bytes, then decodes everything as UTF-8 at once.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
