/*
 * Drives every login path through the SDK's login activity by clicking and typing into views found
 * by resource name, then checks the game's login result and the accounts saved on the device.
 * Accounts are first created on the server through AccountApi or RegisterApi, and some are also
 * saved locally. Which fragment the login opens with (buttons, saved-accounts spinner or auto
 * login) depends on those saved accounts and their state. Requests are checked by counting text in
 * Device.serverLog() before and after an action. The helpers build on one another: start, then
 * openLogin, then openLoginForm, then openLookUp. shown() idles the main looper before checking,
 * so pending fragment changes count.
 */
package com.obvanix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.account.RegisterApi;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Guest, account, saved-account, auto, Facebook, Google and guest look-up logins, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * With no saved account, the default area shows the three buttons, not the rows. The guest
     * dialog offers OK and back, the saved guest carries the result's token, and the login
     * activity finishes.
     */
    @Test
    public void guestLogin() throws Exception {
        ExampleGame.GameActivity game = start();
        Activity login = openLogin(game);
        View screen = Device.view(login, "pd_login_buttons").getRootView();
        assertShows(screen, true, "pd_sdk_dialog_login_gu", "pd_login_phone_button", "pd_sdk_dialog_login_fb");
        assertShows(screen, false, "pd_google_login_lv", "pd_facebook_lv", "pd_guest_login_lv");
        Device.click(login, "pd_sdk_dialog_login_gu");
        View dialog = Device.shownDialog().getWindow().getDecorView();
        assertShows(dialog, true, "pd_sdk_guest_login_ok", "pd_sdk_login_guest_back");
        assertShows(dialog, false, "pd_sdk_guest_login_confirm", "pd_sdk_guest_login_cancel");
        Device.click(Device.shownDialog(), "pd_sdk_guest_login_ok");
        JSONObject r = success(game);
        AccountEntry saved = saved(r.getString("oid"));
        assertTrue(saved.getAccount().startsWith("Guest_"));
        assertEquals(r.getString("token"), saved.getToken());
        assertEquals("guest_acc_type", saved.getAccountType());
        assertTrue(login.isFinishing());
    }

    /** Area "kr": the three rows act and the buttons don't show; the guest dialog confirms with confirm/cancel. */
    @Test
    public void guestLoginInTheKoreanArea() throws Exception {
        ExampleGame.GameActivity game = start();
        // Set after init but before openLogin, so the login screen is built for this area.
        PDAppInfoUtils.getInstance().setPDDoMainArea("kr");
        try {
            Activity login = openLogin(game);
            View screen = Device.view(login, "pd_login_rows").getRootView();
            assertShows(screen, true, "pd_google_login_lv", "pd_facebook_lv", "pd_guest_login_lv");
            assertShows(screen, false, "pd_sdk_dialog_login_gu", "pd_login_phone_button", "pd_sdk_dialog_login_forgetPassword");
            Device.click(login, "pd_guest_login_lv");
            View dialog = Device.shownDialog().getWindow().getDecorView();
            assertShows(dialog, true, "pd_sdk_guest_login_confirm", "pd_sdk_guest_login_cancel");
            assertShows(dialog, false, "pd_sdk_guest_login_ok");
            Device.click(Device.shownDialog(), "pd_sdk_guest_login_confirm");
            assertTrue(saved(success(game).getString("oid")).getAccount().startsWith("Guest_"));
        } finally {
            // The area lives on a getInstance() object, so it is reset in finally even when an
            // assertion fails, leaving later tests with "tw".
            PDAppInfoUtils.getInstance().setPDDoMainArea("tw");
        }
    }

    /**
     * A server account made by register() with password secret1 is logged in through the name and
     * password form; the result's oid is the registered userid.
     */
    @Test
    public void accountLogin() throws Exception {
        ExampleGame.GameActivity game = start();
        String name = name();
        JSONObject account = register(game, name);
        Activity login = openLoginForm(game);
        Device.type(login, "pd_sdk_username", name);
        Device.type(login, "pd_sdk_user_password", "secret1");
        Device.click(login, "pd_sdk_user_login");
        JSONObject r = success(game);
        assertEquals(account.getString("userid"), r.getString("oid"));
        AccountEntry saved = saved(r.getString("oid"));
        assertEquals(name, saved.getAccount());
        assertEquals("cu_acc_type", saved.getAccountType());
    }

    /** An empty name is stopped with a message before any request; a wrong password shows the server's message and logs nobody in. */
    @Test
    public void accountLoginRefusals() throws Exception {
        ExampleGame.GameActivity game = start();
        String name = name();
        register(game, name);
        Activity login = openLoginForm(game);
        // Snapshot taken before the click; an unchanged count afterwards proves the empty name was
        // refused on the device.
        int requests = count("POST /account/login ");
        Device.type(login, "pd_sdk_user_password", "secret1");
        Device.click(login, "pd_sdk_user_login");
        assertEquals(login.getString(id(login, "pd_sdk_error_account", "string")), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, count("POST /account/login "));

        // Snapshot of the refusal text so waitFor can detect the one new refusal.
        int refused = count("wrong password");
        Device.type(login, "pd_sdk_username", name);
        Device.type(login, "pd_sdk_user_password", "wrong12");
        Device.click(login, "pd_sdk_user_login");
        Device.waitFor("refusal", () -> count("wrong password") > refused);
        // The refusal is in the server log before the app has handled the response, so settle lets
        // the toast and HUD update first.
        Device.settle();
        assertEquals("the server's message", "wrong password", ShadowToast.getTextOfLatestToast());
        assertHudGone();
        assertTrue(game.results.isEmpty());
        assertNull(saved(name));
        assertFalse(login.isFinishing());
        assertTrue(shown(login, "PDSDKLoginFragment"));
    }

    /** Saved accounts, all logged out: the login lists them; one is chosen, another deleted, the chosen one logs in. */
    @Test
    public void savedAccountsListChooseDelete() throws Exception {
        // Only b exists on the server; the other two entries exist only on the device.
        ExampleGame.GameActivity game = start();
        JSONObject b = register(game, name());
        AccountManager m = AccountManager.getInstance();
        m.addAccount("oldest_c", "tokc", "uid-c", "ACCOUNT", "cu_acc_type");
        // The sleeps give each entry its own add time, and the list then shows newest first:
        // newest_a, b, oldest_c.
        Thread.sleep(5);
        m.addAccount(b.getString("nickname"), b.getString("token"), b.getString("userid"), "ACCOUNT", "cu_acc_type");
        Thread.sleep(5);
        m.addAccount("newest_a", "toka", "uid-a", "ACCOUNT", "cu_acc_type");
        // With every state reset, the login lists the accounts instead of logging one in
        // automatically.
        m.getStore().resetStates();
        Activity login = openLogin(game);
        assertTrue(shown(login, "PDSDKLoginFragmentSpinner"));
        assertEquals("newest_a", text(login, "pd_sdk_user_spinner_accoumt"));
        Device.click(login, "pd_sdk_user_RelativeLayout");
        ListView list = (ListView) Device.view(login, "pd_sdk_spinner_contants");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(b.getString("nickname"), rowName(login, list, 1));

        // Chooses row 1, which is b, passing 1 as both position and id.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(b.getString("nickname"), text(login, "pd_sdk_user_spinner_accoumt"));
        // deleting the row above the chosen one keeps the chosen account selected
        row(list, 0).findViewById(id(login, "pd_sdk_user_spinner_delete")).performClick();
        // Row 0, newest_a, is gone, and b remains the chosen account as checked by the login that
        // follows.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(saved("uid-a"));

        Device.click(login, "pd_sdk_dialog_spinner_login");
        JSONObject r = success(game);
        assertEquals(b.getString("userid"), r.getString("oid"));
        // After the login, b's saved state is 1, which savedRegistered also uses for a logged-in
        // account.
        assertEquals(1, saved(b.getString("userid")).getState());
    }

    /**
     * One saved account in state 1 makes login("1") open the auto login fragment with its
     * nickname. The login then succeeds without any click.
     */
    @Test
    public void autoLoginWithSavedToken() throws Exception {
        ExampleGame.GameActivity game = start();
        JSONObject a = savedRegistered(game);
        game.sdk.login("1");
        Activity login = Device.openStarted(game);
        assertTrue(shown(login, "PDSDKAutoLoginFragment"));
        assertEquals(a.getString("nickname"), text(login, "pd_sdk_dialog_auto_login_acc_TextView"));
        JSONObject r = success(game);
        assertEquals(a.getString("userid"), r.getString("oid"));
        assertTrue(login.isFinishing());
    }

    /**
     * The switch button stops the pending auto login and shows the saved accounts instead. A name
     * and password auto login whose password fails the format goes to the main screen unsent.
     */
    @Test
    public void autoLoginSwitchButton() throws Exception {
        ExampleGame.GameActivity game = start();
        savedRegistered(game);
        // Two request-count snapshots, so the checks below prove neither an auto login nor a name
        // and password login was sent.
        int requests = count("POST /account/autologin "), logins = count("POST /account/login ");
        Activity login = openLogin(game);
        Device.click(login, "pd_sdk_dialog_auto_login_switch_Button");
        assertTrue(shown(login, "PDSDKLoginFragmentSpinner"));
        Bundle badPassword = new Bundle();
        badPassword.putInt("content_type", 1006);
        badPassword.putString("login_name", name());
        badPassword.putString("login_password", "bad pass");
        ((PDSDKMainActivity) login).showFragment("PDSDKAutoLoginFragment", badPassword);
        Device.waitFor("auto login", () -> shown(login, "PDSDKAutoLoginFragment"));
        // Gives the fragment time to act on its own before settle and the checks below.
        Thread.sleep(2500);
        Device.settle();
        assertEquals(requests, count("POST /account/autologin "));
        assertEquals(logins, count("POST /account/login "));
        assertTrue(shown(login, "PDSDKMainFragment"));
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
    }

    /** A saved token the server refuses: auto login falls back to the login form; the spinner forgets it. */
    @Test
    public void refusedSavedToken() throws Exception {
        // The token saved for uid-stale is unknown to the server. Auto login starts and, once
        // refused, falls back to the login form without a game result.
        ExampleGame.GameActivity game = start();
        AccountManager.getInstance().addAccount("stale_name", "stale-token", "uid-stale", "ACCOUNT", "cu_acc_type");
        Activity login = openLogin(game);
        assertTrue(shown(login, "PDSDKAutoLoginFragment"));
        Device.waitFor("login form", () -> shown(login, "PDSDKLoginFragment"));
        assertTrue(game.results.isEmpty());

        // Resetting the states makes the next login show the spinner with the stale entry.
        AccountManager.getInstance().getStore().resetStates();
        Activity spinner = openLogin(game);
        assertTrue(shown(spinner, "PDSDKLoginFragmentSpinner"));
        Device.click(spinner, "pd_sdk_dialog_spinner_login");
        Device.waitFor("main screen", () -> shown(spinner, "PDSDKMainFragment"));
        // Logging in the stale entry from the spinner leads to the main screen and removes it from
        // the device.
        assertNull(saved("uid-stale"));
        assertTrue(game.results.isEmpty());
    }

    /** A returning Facebook user reaches the same account; another user gets a new one. */
    @Test
    public void facebookLogin() throws Exception {
        // nanoTime makes the user id new on each run, so the first sign-in reaches a fresh account
        // and the second one the same account.
        ExampleGame.GameActivity game = start();
        String ann = "fb-" + System.nanoTime();
        String oid = facebook(game, ann, "Ann").getString("oid");
        // Both the open-login request and its facebook name must appear in the server log.
        assertTrue(Device.serverLog().contains("POST /account/openlogin ") && Device.serverLog().contains("openname=facebook"));
        AccountEntry saved = saved(oid);
        // The saved account name is "G_" followed by the display name the sign-in form returned.
        assertEquals("G_Ann", saved.getAccount());
        assertEquals("fb_acc_type", saved.getAccountType());
        assertEquals(oid, facebook(game, ann, "Ann").getString("oid"));
        assertNotEquals(oid, facebook(game, ann + "-b", "Bea").getString("oid"));
    }

    /** A returning Google user reaches the same account; another user gets a new one. */
    @Test
    public void googleLogin() throws Exception {
        // Same pattern as facebookLogin: a fresh id, then the same id again, then a different id.
        ExampleGame.GameActivity game = start();
        String bob = "gp-" + System.nanoTime();
        String oid = google(game, bob, "Bob").getString("oid");
        assertTrue(Device.serverLog().contains("openname=google"));
        AccountEntry saved = saved(oid);
        assertEquals("G_Bob", saved.getAccount());
        assertEquals("gp_acc_type", saved.getAccountType());
        assertEquals(oid, google(game, bob, "Bob").getString("oid"));
        assertNotEquals(oid, google(game, bob + "-c", "Cy").getString("oid"));
    }

    /** A cancelled Facebook form shows the failure message; a Google form without an account logs nobody in. */
    @Test
    public void openLoginCancelled() throws Exception {
        ExampleGame.GameActivity game = start();
        Activity login = openLogin(game);
        // Snapshot so the final check proves that neither cancelled form sent an open-login
        // request.
        int requests = count("POST /account/openlogin ");
        Device.click(login, "pd_sdk_dialog_login_fb");
        signIn(login, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(id(login, "pd_sdk_error_login_fail", "string")), ShadowToast.getTextOfLatestToast());
        assertHudGone();
        Device.click(login, "pd_sdk_dialog_login_gp");
        // The Google button shows a dialog before its form; after cancelling, settle must leave
        // the HUD closed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        signIn(login, Activity.RESULT_CANCELED, null);
        Device.settle();
        assertHudGone();
        assertEquals(requests, count("POST /account/openlogin "));
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
    }

    /**
     * register-device data supplies the guest's id and recode. Entering both on the look-up screen
     * logs in that guest's userid, saved as "Guest_" plus the id.
     */
    @Test
    public void lookUpGuestAccount() throws Exception {
        ExampleGame.GameActivity game = start();
        JSONObject guest = guest(game);
        Activity login = openLookUp(game);
        Device.type(login, "pd_sdk_look_account_uid", guest.getString("id"));
        Device.type(login, "pd_sdk_look_account_pwd", guest.getString("recode"));
        Device.click(login, "pd_sdk_look_account_button");
        JSONObject r = success(game);
        assertEquals(guest.getString("userid"), r.getString("oid"));
        assertEquals("Guest_" + guest.getString("id"), saved(r.getString("oid")).getAccount());
    }

    /** An empty id is stopped with a message before any request; a wrong recode logs nobody in. */
    @Test
    public void lookUpRefusals() throws Exception {
        ExampleGame.GameActivity game = start();
        JSONObject guest = guest(game);
        Activity login = openLookUp(game);
        // Snapshot of look-up requests, so the empty-id refusal is shown to send nothing.
        int requests = count("POST /account/guest/record ");
        Device.type(login, "pd_sdk_look_account_pwd", guest.getString("recode"));
        Device.click(login, "pd_sdk_look_account_button");
        assertEquals(login.getString(id(login, "pd_sdk_error_account", "string")), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, count("POST /account/guest/record "));

        // Like accountLoginRefusals: wait for one more refusal in the server log, then settle
        // before checking toast and HUD.
        int refused = count("wrong recode");
        Device.type(login, "pd_sdk_look_account_uid", guest.getString("id"));
        Device.type(login, "pd_sdk_look_account_pwd", "nope99");
        Device.click(login, "pd_sdk_look_account_button");
        Device.waitFor("refusal", () -> count("wrong recode") > refused);
        Device.settle();
        assertEquals("the server's message", "wrong recode", ShadowToast.getTextOfLatestToast());
        assertHudGone();
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
    }

    /** Logout: the game is told, the float ball hides, and the next login lists accounts instead of logging in. */
    @Test
    public void logout() throws Exception {
        // The saved account is in state 1, so openLogin logs in with no click, and its result must
        // be this account's userid.
        ExampleGame.GameActivity game = start();
        JSONObject a = savedRegistered(game);
        openLogin(game);
        assertEquals(a.getString("userid"), success(game).getString("oid"));
        // onResume runs after the login, and an idle follows before the float ball is expected
        // visible.
        game.sdk.onResume(game);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, ball().getVisibility());

        // After the logout result, the ball is gone, the saved state drops to 0, and the next
        // login opens the spinner.
        game.sdk.logout("");
        assertEquals("SUCCESS", Device.waitForResult(game, "logout").getString("result"));
        assertEquals(View.GONE, ball().getVisibility());
        assertEquals(0, saved(a.getString("userid")).getState());
        Activity spinner = openLogin(game);
        assertTrue(shown(spinner, "PDSDKLoginFragmentSpinner"));

        // the saved-accounts screen's guest dialog: confirm and cancel, no OK
        Device.click(spinner, "pd_login_guest");
        View dialog = Device.shownDialog().getWindow().getDecorView();
        assertShows(dialog, true, "pd_sdk_guest_login_confirm", "pd_sdk_guest_login_cancel");
        assertShows(dialog, false, "pd_sdk_guest_login_ok");
        Device.click(Device.shownDialog(), "pd_sdk_guest_login_confirm");
        assertTrue(saved(success(game).getString("oid")).getAccount().startsWith("Guest_"));
    }

    // ---- helpers ----

    /** A started game with init done (a fresh device folder: no saved accounts). */
    private static ExampleGame.GameActivity start() throws Exception {
        ExampleGame.GameActivity game = Device.startGame();
        Device.waitForResult(game, "init");
        return game;
    }

    /**
     * login("0") starts the login activity, and openStarted returns that started activity.
     */
    private static Activity openLogin(ExampleGame.GameActivity game) throws Exception {
        game.sdk.login("0");
        return Device.openStarted(game);
    }

    /**
     * The phone button leads from the login buttons to the name and password form.
     */
    private static Activity openLoginForm(ExampleGame.GameActivity game) throws Exception {
        Activity login = openLogin(game);
        Device.click(login, "pd_login_phone_button");
        assertTrue(shown(login, "PDSDKLoginFragment"));
        return login;
    }

    /**
     * The look-up screen is reached from the form's look-for-account link.
     */
    private static Activity openLookUp(ExampleGame.GameActivity game) throws Exception {
        Activity login = openLoginForm(game);
        Device.click(login, "pd_sdk_user_lookfor_account");
        assertTrue(shown(login, "PDSDKLookTemporaryAccount"));
        return login;
    }

    /**
     * Waits for the next login result and requires SUCCESS with a non-empty token.
     */
    private static JSONObject success(ExampleGame.GameActivity game) throws Exception {
        JSONObject r = Device.waitForResult(game, "login");
        assertEquals("SUCCESS", r.getString("result"));
        assertFalse(r.getString("token").isEmpty());
        return r;
    }

    /** Hands the sign-in form's answer back to the login activity that started it. */
    private static void signIn(Activity login, int code, Intent data) {
        // The sign-in form must be the next activity started for a result by the login activity.
        // Its answer is delivered, then the main looper is idled so the SDK handles it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("no sign-in form", started);
        assertEquals("com.standin.SignInFormActivity", started.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(started.intent, code, data);
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject facebook(ExampleGame.GameActivity game, String userId, String name) throws Exception {
        return signInWith(game, "pd_sdk_dialog_login_fb", new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_NAME, name));
    }

    private static JSONObject google(ExampleGame.GameActivity game, String id, String name) throws Exception {
        return signInWith(game, "pd_sdk_dialog_login_gp", new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name));
    }

    /** From a fresh login screen (no saved account), this button's sign-in form answers with this user: the game's login result. */
    private static JSONObject signInWith(ExampleGame.GameActivity game, String button, Intent form) throws Exception {
        // Runs before openLogin, so saved accounts from earlier calls in the same test don't
        // change which screen opens.
        AccountManager.getInstance().getStore().deleteAccount(null);
        Activity login = openLogin(game);
        Device.click(login, button);
        signIn(login, Activity.RESULT_OK, form);
        return success(game);
    }

    /** A unique account name (a letter and up to 9 digits). */
    private static String name() {
        // For example, a nanoTime of 123456789012345 gives 789012345, so the name is "u789012345".
        return "u" + System.nanoTime() % 1000000000L;
    }

    /** A named account on the server (name = nickname, password secret1): its login data. */
    private static JSONObject register(Activity a, String name) throws Exception {
        // The name is passed as the first name argument and later read back as the nickname.
        return await(l -> AccountApi.registerAccount(null, a, name, "secret1", "", "", "", l));
    }

    private static JSONObject guest(Activity a) throws Exception {
        return await(l -> RegisterApi.registerDevice(a, l));
    }

    /** A registered account saved on the device as logged in (state 1). */
    private static JSONObject savedRegistered(Activity a) throws Exception {
        JSONObject r = register(a, name());
        AccountManager.getInstance().addAccount(r.getString("nickname"), r.getString("token"), r.getString("userid"), "ACCOUNT", "cu_acc_type");
        return r;
    }

    /**
     * Lets a lambda start one request with the listener await supplies.
     */
    interface Call { void run(PDHttpBase.OnRequestListener<HttpMoudleBase> l); }

    /**
     * A one-element array lets the anonymous listener hand its answer out. A failure becomes JSON
     * with a "failed" key, so the assertion fails with the raw answer as its message. waitFor
     * blocks until either callback has run.
     */
    private static JSONObject await(Call call) throws Exception {
        final String[] got = new String[1];
        call.run(new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override public void onStart() { }
            @Override public void onSuccess(int code, HttpMoudleBase data) { got[0] = data.getData().toString(); }
            @Override public void onFailed(int code, String msg, Object data) { got[0] = "{\"failed\":" + code + "}"; }
        });
        Device.waitFor("server answer", () -> got[0] != null);
        JSONObject r = new JSONObject(got[0]);
        assertFalse(got[0], r.has("failed"));
        return r;
    }

    /**
     * Returns the first saved entry whose user id or account name equals the argument, or null
     * when none does, so callers may pass either.
     */
    private static AccountEntry saved(String userIdOrName) {
        for (AccountEntry e : AccountManager.getInstance().getStore().loadAccounts(-1))
            if (userIdOrName.equals(e.getUserId()) || userIdOrName.equals(e.getAccount())) return e;
        return null;
    }

    private static boolean shown(Activity a, String tag) {
        // Idles first so pending fragment transactions are committed. A fragment found by tag
        // counts only while it is added.
        ShadowLooper.idleMainLooper();
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded();
    }

    /** The progress HUD (the newest dialog) is not left on screen. */
    private static void assertHudGone() {
        Dialog hud = ShadowDialog.getLatestDialog();
        // Fails when the newest dialog is not a ProgressDialog, for example if another dialog
        // opened after the HUD.
        assertTrue(hud instanceof ProgressDialog);
        assertFalse(hud.isShowing());
    }

    private static int count(String text) throws Exception {
        // The limit -1 keeps trailing empty parts, so n occurrences always give n + 1 parts. For
        // "a X b X" split on "X": ["a ", " b ", ""], 3 parts, count 2. Pattern.quote makes spaces
        // and slashes literal.
        return Device.serverLog().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static int id(Activity a, String name) {
        return id(a, name, "id");
    }

    private static int id(Activity a, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    private static String text(Activity a, String id) {
        return ((TextView) Device.view(a, id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row view. Clicks on it run the
        // listeners the adapter attached.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowName(Activity a, ListView list, int i) {
        return ((TextView) row(list, i).findViewById(id(a, "pd_sdk_user_spinner_account"))).getText().toString();
    }

    /** Whether each view with these ids shows (is visible on a shown screen) under root. */
    private static void assertShows(View root, boolean shows, String... ids) {
        for (String name : ids) {
            // isShown is true only when the view and all its ancestors are visible in an attached
            // window, so a hidden parent also counts as not shown.
            View v = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
            assertNotNull(name, v);
            assertEquals(name, shows, v.isShown());
        }
    }

    /** The float ball's window view (PDFloatWindowsManger keeps the one FloatBallManager). */
    private static View ball() throws Exception {
        // The static floatBallManager field is read with f.get(null), then its rootLayout instance
        // field. A renamed field fails with NoSuchFieldException.
        Field f = PDFloatWindowsManger.class.getDeclaredField("floatBallManager");
        f.setAccessible(true);
        Object manager = f.get(null);
        Field root = manager.getClass().getDeclaredField("rootLayout");
        root.setAccessible(true);
        return (View) root.get(manager);
    }
}
