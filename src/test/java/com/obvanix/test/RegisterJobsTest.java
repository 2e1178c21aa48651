/*
 * Runs the register, password and card-activation screens of the login activity as a user would,
 * typing into views and clicking buttons found by resource name, then checks the outcome both in
 * the game's answers and by asking the account server directly over HTTP. Screens are reached
 * either through the login form or by opening a fragment by its tag, and each step waits until the
 * expected dialog is showing. Codes the server sends by phone or mail are read back from its log
 * after a recorded offset. Activation tests use a second server process on ACT_PORT, started once
 * for the class, and after every test restore() points the account URL back at the main server and
 * turns auto login on again.
 */
package com.obvanix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.account.CardActivation;
import com.obvanix.pd.cache.AccountEntry;
import com.obvanix.pd.cache.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register by email / phone / account name, retrieve password, change password, card activation. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * The activation server listens 100 above the main server's port, so both can run side by
     * side.
     */
    private static final int ACT_PORT = Device.PORT + 100;
    /**
     * The main server's log, searched by waitLog for a request line together with its answer.
     */
    private static final File LOG = new File("target/stub-server.log");
    /**
     * The activation server's output lands here, both for its log checks and for the message shown
     * when it fails to start.
     */
    private static final File ACT_LOG = new File("target/stub-server-activation.log");
    /**
     * Null until actServer() first runs, and set back to null once the class's tests finish.
     */
    private static Process actServer;

    // ---- jobs ----

    @Test
    public void registerByEmailLogsTheNewAccountIn() throws Exception {
        ExampleGame.GameActivity game = game();
        PDSDKMainActivity a = loginForm(game);
        // The register link on the login form must open the email register dialog.
        Device.click(a, "pd_sdk_user_regist");
        shown(a, "PDSDKRegisterByEmailFragment");
        // nanoTime makes the address new on every run, so the server cannot already know it.
        String email = "mail" + System.nanoTime() + "@example.com";
        Device.type(a, "pd_sdk_email_user_register_email", email);
        Device.type(a, "pd_sdk_email_dialog_user_pwd", "secret123");
        Device.click(a, "pd_sdk_email_user_regist");
        // The login answer must come for the new address, and its token must be the one saved in
        // the local account list.
        JSONObject r = assertLoggedIn(game, Device.PORT, email);
        assertTrue(Device.serverLog().contains("registered " + email));
        assertEquals(r.getString("token"), saved(email));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerByPhoneWithTheSentCode() throws Exception {
        ExampleGame.GameActivity game = game();
        PDSDKMainActivity a = open(game, "PDSDKRegisterByPhoneFragment", new Bundle());
        String phone = phone();
        Device.type(a, "pd_sdk_dialog_user_regist_phone", phone);
        // Only log text after this mark is searched for the code, so a code sent earlier to
        // another number cannot be picked up.
        int mark = Device.serverLog().length();
        Device.click(a, "pd_sdk_diaolog_user_getcode");
        Device.type(a, "pd_sdk_dialog_user_regist_code", code(phone, mark));
        Device.type(a, "pd_sdk_dialog_user_pwd", "secret123");
        Device.click(a, "pd_sdk_dialog_user_regist");
        JSONObject r = assertLoggedIn(game, Device.PORT, phone);
        assertTrue(Device.serverLog().contains("registered phone " + phone));
        assertEquals(r.getString("token"), saved(phone));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerByAccountNameLogsIn() throws Exception {
        ExampleGame.GameActivity game = game();
        PDSDKMainActivity a = open(game, "PDSDKRegistFragment", new Bundle());
        String name = "acct" + uniq();
        // The name is typed upper-case with a trailing space, yet it must be logged in and saved
        // under the lower-case, trimmed name: ACCT123 with a space becomes acct123.
        Device.type(a, "pd_sdk_login_acc_EditText", name.toUpperCase() + " ");
        Device.type(a, "pd_sdk_login_pwd_EditText", "secret123");
        Device.click(a, "pd_sdk_regist_Button");
        JSONObject r = assertLoggedIn(game, Device.PORT, name);
        assertTrue(Device.serverLog().contains("registered " + name));
        assertEquals(r.getString("token"), saved(name));
        assertTrue(a.isFinishing());
    }

    @Test
    public void retrievePasswordThenLogInWithTheNewOne() throws Exception {
        ExampleGame.GameActivity game = game();
        String email = "reset" + uniq() + "@example.com";
        // The account is created directly on the server with the old password before the retrieve
        // flow runs.
        register(Device.PORT, email, "oldpass1");
        PDSDKMainActivity a = loginForm(game);
        Device.type(a, "pd_sdk_username", email);
        Device.click(a, "pd_sdk_user_forget_pwd");
        shown(a, "PDSDKRetrievePasswordFragment");
        int mark = Device.serverLog().length();
        // Nothing is typed into the retrieve dialog's account field before asking for the code, so
        // the address must carry over from the login form's user name.
        Device.click(a, "pd_sdk_user_retrieve_getcode");
        Device.type(a, "pd_sdk_user_retrieve_code", code(email, mark));
        Device.type(a, "pd_sdk_user_retrieve_pwd", "newpass1");
        Device.click(a, "pd_sdk_user_retrieve_commit");
        assertLoggedIn(game, Device.PORT, email);
        // After the reset the old password must give 10110002, the same code the change-password
        // test expects for a replaced password.
        assertEquals(10110002, login(Device.PORT, email, "oldpass1"));
    }

    @Test
    public void changePasswordRefusesTheOldOneAfterwards() throws Exception {
        ExampleGame.GameActivity game = game();
        String name = "chg" + uniq();
        // The register reply's data holds the token and userid the change-password screen needs.
        JSONObject user = register(Device.PORT, name, "oldpass1").getJSONObject("data");
        PDSDKMainActivity a = open(game, "PDSDKChangePasswordFragment", changeArgs(name, user));
        Device.type(a, "pd_sdk_now_password_EditText", "oldpass1");
        Device.type(a, "pd_sdk_new_password_EditText", "newpass1");
        Device.type(a, "pd_sdk_confirm_password_EditText", "newpass1");
        Device.click(a, "pd_sdk_changepassword_Button");
        // The success toast text comes from the app's string resources, and the wait compares it
        // exactly.
        waitToast(str(a, "pd_sdk_Dialog_ChangePassword_Password_success"));
        assertEquals(10110002, login(Device.PORT, name, "oldpass1"));
        // The new password must then give code 0 where the old one no longer does.
        assertEquals(0, login(Device.PORT, name, "newpass1"));
    }

    @Test
    public void cardActivationLetsTheLoginThrough() throws Exception {
        // Starts the second server once; later tests in the class reuse it.
        actServer();
        ExampleGame.GameActivity game = game();
        // Account requests now go to the activation server until restore() points them back after
        // the test.
        PDManager.getInstance().PDSetDebugAccountURL("http://127.0.0.1:" + ACT_PORT + "/account");
        String name = "act" + uniq();
        // Registering on this server must return 10112110 rather than 0, and the account then has
        // to pass the activation screen.
        assertEquals(10112110, register(ACT_PORT, name, "secret123").getInt("code"));
        PDSDKMainActivity a = activationScreen(game, name);
        // The first line of cards.txt is used here while the refusal test spends the second, so
        // the two tests never share a card.
        Device.type(a, "pd_sdk_act_input", cards().get(0));
        Device.click(a, "pd_sdk_btn_activation");
        assertLoggedIn(game, ACT_PORT, name);
        assertTrue(log(ACT_LOG).contains("activated " + name));
        assertTrue(a.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void emailRegisterNeedsTheAgreementAndAValidEmail() throws Exception {
        ExampleGame.GameActivity game = game();
        PDSDKMainActivity a = loginForm(game);
        Device.click(a, "pd_sdk_user_regist");
        shown(a, "PDSDKRegisterByEmailFragment");
        String email = "agree" + uniq() + "@example.com";
        Device.type(a, "pd_sdk_email_user_register_email", email);
        Device.type(a, "pd_sdk_email_dialog_user_pwd", "secret123");
        Device.click(a, "pd_sdk_email_user_ConfirmAgreement");   // unchecks it
        Device.click(a, "pd_sdk_email_user_regist");
        assertEquals(str(a, "pd_sdk_show_toast_confirm_agreement"), ShadowToast.getTextOfLatestToast());
        Device.click(a, "pd_sdk_email_user_ConfirmAgreement");
        // With the agreement checked again, a malformed address must be refused by a local toast.
        Device.type(a, "pd_sdk_email_user_register_email", "not-an-email");
        Device.click(a, "pd_sdk_email_user_regist");
        assertEquals(str(a, "pd_sdk_error_email_str"), ShadowToast.getTextOfLatestToast());
        // A short sleep and an idle main looper give any request the form might have sent time to
        // finish before checking that no login screen appeared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(a, "PDSDKAutoLoginFragment");
        // The address must give 10110001, the same code the phone test expects for a number whose
        // registration was refused.
        assertEquals(10110001, login(Device.PORT, email, "secret123"));
    }

    @Test
    public void phoneRegisterRefusesAWrongCode() throws Exception {
        ExampleGame.GameActivity game = game();
        // a code asked for a phone that has an account, the dialog closed before the refusal comes
        String taken = phone();
        // This number is registered directly, so the code request below gets the server's refusal.
        register(Device.PORT, taken, "secret123");
        PDSDKMainActivity closed = open(game, "PDSDKRegisterByPhoneFragment", new Bundle());
        Device.type(closed, "pd_sdk_dialog_user_regist_phone", taken);
        tapThenClose(closed, "pd_sdk_diaolog_user_getcode", "pd_sdk_dialog_user_regist_back");
        // The server log must show the request for this mobile with its refusal, and the toast
        // must still appear although the dialog was closed first.
        waitLog(LOG, "mobile=" + taken, "phone already registered");
        waitToast("phone already registered");
        assertNull(closed, "PDSDKRegisterByPhoneFragment");

        PDSDKMainActivity a = open(game, "PDSDKRegisterByPhoneFragment", new Bundle());
        // 12ab must be refused locally before any request is sent.
        Device.type(a, "pd_sdk_dialog_user_regist_phone", "12ab");
        Device.click(a, "pd_sdk_diaolog_user_getcode");
        assertEquals(str(a, "pd_sdk_error_phone_str"), ShadowToast.getTextOfLatestToast());
        final String phone = phone();
        Device.type(a, "pd_sdk_dialog_user_regist_phone", phone);
        int mark = Device.serverLog().length();
        Device.click(a, "pd_sdk_diaolog_user_getcode");
        String code = code(phone, mark);
        // The typed code always differs from the sent one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        Device.type(a, "pd_sdk_dialog_user_regist_code", code.equals("000000") ? "111111" : "000000");
        Device.type(a, "pd_sdk_dialog_user_pwd", "secret123");
        Device.click(a, "pd_sdk_dialog_user_regist");
        waitLog(LOG, "mobile=" + phone + " password=", "wrong or used code");
        waitToast("wrong or used code");
        assertNull(a, "PDSDKAutoLoginFragment");
        // game.results stays empty, so the refused code produced no login answer.
        assertTrue(game.results.isEmpty());
        assertEquals(10110001, login(Device.PORT, phone, "secret123"));
    }

    @Test
    public void accountRegisterRefusesShortInputAndAnExistingName() throws Exception {
        ExampleGame.GameActivity game = game();
        String name = "taken" + uniq();
        register(Device.PORT, name, "secret123");
        PDSDKMainActivity a = open(game, "PDSDKRegistFragment", new Bundle());
        // abc is refused as an account name, short1 as a password, and a password with a space by
        // its own message; each toast is checked before the next input is typed.
        Device.type(a, "pd_sdk_login_acc_EditText", "abc");
        Device.type(a, "pd_sdk_login_pwd_EditText", "secret123");
        Device.click(a, "pd_sdk_regist_Button");
        assertEquals(str(a, "pd_sdk_error_login_account"), ShadowToast.getTextOfLatestToast());
        Device.type(a, "pd_sdk_login_acc_EditText", name);
        Device.type(a, "pd_sdk_login_pwd_EditText", "short1");
        Device.click(a, "pd_sdk_regist_Button");
        assertEquals(str(a, "pd_sdk_error_login_Password"), ShadowToast.getTextOfLatestToast());
        Device.type(a, "pd_sdk_login_pwd_EditText", "secret 123");
        Device.click(a, "pd_sdk_regist_Button");
        assertEquals(str(a, "pd_sdk_error_login_space"), ShadowToast.getTextOfLatestToast());
        // With valid input the only refusal left is the server's for the existing name, and the
        // dialog must stay open.
        Device.type(a, "pd_sdk_login_pwd_EditText", "secret123");
        Device.click(a, "pd_sdk_regist_Button");
        waitToast("account exists");
        assertTrue(game.results.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void retrievePasswordRefusesAWrongCode() throws Exception {
        ExampleGame.GameActivity game = game();
        String email = "wrong" + uniq() + "@example.com";
        register(Device.PORT, email, "oldpass1");
        PDSDKMainActivity a = loginForm(game);
        // a code asked for an unknown address, the dialog closed before the refusal comes
        Device.click(a, "pd_sdk_user_forget_pwd");
        shown(a, "PDSDKRetrievePasswordFragment");
        // A well-formed address unknown to the server, so the refusal comes from the server after
        // the dialog has closed.
        Device.type(a, "pd_sdk_user_retrieve_account", "nobody" + uniq() + "@example.com");
        tapThenClose(a, "pd_sdk_user_retrieve_getcode", "pd_sdk_user_retrieve_back");
        waitToast("unknown account");
        assertNull(a, "PDSDKRetrievePasswordFragment");

        Device.click(a, "pd_sdk_user_forget_pwd");
        shown(a, "PDSDKRetrievePasswordFragment");
        // nobody is no valid address and must be refused locally with the account error.
        Device.type(a, "pd_sdk_user_retrieve_account", "nobody");
        Device.click(a, "pd_sdk_user_retrieve_getcode");
        assertEquals(str(a, "pd_sdk_error_account"), ShadowToast.getTextOfLatestToast());
        Device.type(a, "pd_sdk_user_retrieve_account", email);
        int mark = Device.serverLog().length();
        Device.click(a, "pd_sdk_user_retrieve_getcode");
        String code = code(email, mark);
        Device.type(a, "pd_sdk_user_retrieve_code", code.equals("000000") ? "111111" : "000000");
        Device.type(a, "pd_sdk_user_retrieve_pwd", "newpass1");
        Device.click(a, "pd_sdk_user_retrieve_commit");
        waitLog(LOG, "POST /account/account/reset account=" + email.substring(0, 21) + "...", "wrong or used code");
        waitToast("wrong or used code");
        assertNull(a, "PDSDKAutoLoginFragment");
        // The old password must still be accepted, since the reset was refused.
        assertEquals(0, login(Device.PORT, email, "oldpass1"));
    }

    @Test
    public void changePasswordWithAWrongCurrentPasswordChangesNothing() throws Exception {
        ExampleGame.GameActivity game = game();
        String name = "keep" + uniq();
        JSONObject user = register(Device.PORT, name, "oldpass1").getJSONObject("data");
        PDSDKMainActivity a = open(game, "PDSDKChangePasswordFragment", changeArgs(name, user));
        // The mark lets the check below look only at requests made after the screen opened.
        int mark = Device.serverLog().length();
        Device.type(a, "pd_sdk_now_password_EditText", "oldpass1");
        Device.type(a, "pd_sdk_new_password_EditText", "newpass1");
        Device.type(a, "pd_sdk_confirm_password_EditText", "newpass2");
        Device.click(a, "pd_sdk_changepassword_Button");
        // Mismatched new and confirm fields must be refused locally, and after settling the log
        // must show no change request was sent.
        assertEquals(str(a, "pd_sdk_error_password_confirm"), ShadowToast.getTextOfLatestToast());
        Device.settle();
        assertFalse(Device.serverLog().substring(mark).contains("/usercenter/password/change"));
        // A wrong current password does reach the server, which must refuse it for this userid.
        Device.type(a, "pd_sdk_now_password_EditText", "guessed1");
        Device.type(a, "pd_sdk_new_password_EditText", "newpass1");
        Device.type(a, "pd_sdk_confirm_password_EditText", "newpass1");
        Device.click(a, "pd_sdk_changepassword_Button");
        waitLog(LOG, "userid=" + user.getString("userid") + " -> ", "wrong password");
        waitToast("wrong password");
        assertEquals(0, login(Device.PORT, name, "oldpass1"));
    }

    @Test
    public void activationRefusesAUsedOrMalformedCard() throws Exception {
        actServer();
        ExampleGame.GameActivity game = game();
        PDManager.getInstance().PDSetDebugAccountURL("http://127.0.0.1:" + ACT_PORT + "/account");
        // Each name gets its own nanoTime suffix, and card is the second line of cards.txt.
        String other = "oth" + uniq(), name = "use" + uniq(), card = cards().get(1);
        register(ACT_PORT, other, "secret123");
        register(ACT_PORT, name, "secret123");
        // The card is spent on the other account straight through the activation path, signed with
        // CardActivation.buildSign, so it is already used when this account tries it.
        assertEquals(0, post(ACT_PORT, "/account/card/activate", "appkey=demo_app_key&card_user=" + other
                + "&card_code=" + card + "&sign=" + CardActivation.buildSign(other, card)).getInt("code"));
        PDSDKMainActivity a = activationScreen(game, name);
        Device.type(a, "pd_sdk_act_input", card);
        Device.click(a, "pd_sdk_btn_activation");
        waitLog(ACT_LOG, "card_user=" + name, "wrong or used card");
        waitToast("wrong or used card");
        // ABC-1 is malformed and must be refused locally with the activation code error.
        Device.type(a, "pd_sdk_act_input", "ABC-1");
        Device.click(a, "pd_sdk_btn_activation");
        assertEquals(str(a, "pd_sdk_activation_activation_code_error"), ShadowToast.getTextOfLatestToast());
        assertNull(a, "PDSDKAutoLoginFragment");
        assertTrue(game.results.isEmpty());
        // The account must still need activation after both refusals.
        assertEquals(10112110, login(ACT_PORT, name, "secret123"));
        // The back button must close the activation dialog and return to the login form.
        Device.click(a, "pd_sdk_act_back");
        assertNull(a, "PDActivationFragment");
        shown(a, "PDSDKLoginFragment");
    }

    @After
    public void restore() {
        // loginActivity() turns auto login off in each test; this turns it back on when the info
        // exists and moves account requests back to the main server after activation tests sent
        // them to ACT_PORT.
        if (PDManager.getInstance().getPdInfo() != null) PDManager.getInstance().getPdInfo().setbAutoLogin(true);
        PDManager.getInstance().PDSetDebugAccountURL("http://127.0.0.1:" + Device.PORT + "/account");
    }

    @AfterClass
    public static void stopActivationServer() {
        // The process is stopped once all tests have run; the shutdown hook covers a JVM that
        // exits before this.
        if (actServer != null) actServer.destroy();
        actServer = null;
    }

    // ---- helpers ----

    private static ExampleGame.GameActivity game() throws Exception {
        ExampleGame.GameActivity game = Device.startGame();
        // The init answer is waited for, but its result is not asserted.
        Device.waitForResult(game, "init");
        return game;
    }

    /** The game asks for login; auto login is off (reset in restore()) so no saved account logs in by itself. */
    private static PDSDKMainActivity loginActivity(ExampleGame.GameActivity game) throws Exception {
        PDManager.getInstance().getPdInfo().setbAutoLogin(false);
        game.sdk.login("0");
        // The activity returned is the one the login call started.
        return (PDSDKMainActivity) Device.openStarted(game);
    }

    /** From the first login screen (main or saved-accounts spinner) to the account login form. */
    private static PDSDKMainActivity loginForm(ExampleGame.GameActivity game) throws Exception {
        final PDSDKMainActivity a = loginActivity(game);
        final FragmentManager fm = a.getSupportFragmentManager();
        // Either first screen may appear, so the wait accepts both tags and the button of
        // whichever is present is clicked.
        Device.waitFor("first login screen", () -> fm.findFragmentByTag("PDSDKMainFragment") != null
                || fm.findFragmentByTag("PDSDKLoginFragmentSpinner") != null);
        Device.click(a, fm.findFragmentByTag("PDSDKMainFragment") != null ? "pd_login_phone_button" : "pd_login_phone_spinner_button");
        shown(a, "PDSDKLoginFragment");
        return a;
    }

    /** A screen with no in-tree route, opened by tag in the login activity. */
    private static PDSDKMainActivity open(ExampleGame.GameActivity game, String tag, Bundle args) throws Exception {
        PDSDKMainActivity a = loginActivity(game);
        // showFragment opens the screen directly by its tag with the given arguments.
        a.showFragment(tag, args);
        shown(a, tag);
        return a;
    }

    /** Logs the not yet activated account in through the login form, which opens the activation screen. */
    private static PDSDKMainActivity activationScreen(ExampleGame.GameActivity game, String name) throws Exception {
        PDSDKMainActivity a = loginForm(game);
        // Logging in with an account that is not yet activated must open the activation dialog,
        // and the activation server's log must record that.
        Device.type(a, "pd_sdk_username", name);
        Device.type(a, "pd_sdk_user_password", "secret123");
        Device.click(a, "pd_sdk_user_login");
        shown(a, "PDActivationFragment");
        assertTrue(log(ACT_LOG).contains("needs activation " + name));
        return a;
    }

    private static Bundle changeArgs(String name, JSONObject user) throws Exception {
        Bundle b = new Bundle();
        // The screen gets content_type 1003 plus the registered account's token, name and userid
        // as arguments.
        b.putInt("content_type", 1003);
        b.putString("token", user.getString("token"));
        b.putString("account_id", name);
        b.putString("userid", user.getString("userid"));
        return b;
    }

    private static void shown(final PDSDKMainActivity a, final String tag) throws Exception {
        Device.waitFor(tag, () -> {
            // The tag must belong to a DialogFragment whose dialog exists and is showing; a
            // fragment that is still being added does not count.
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
    }

    /** Taps one view, then another that closes the dialog, before the looper runs: the request's start and reply find the dialog gone. */
    private static void tapThenClose(PDSDKMainActivity a, String tap, String close) {
        // Both views are looked up before the first click, while the dialog still holds them.
        android.view.View first = Device.view(a, tap), then = Device.view(a, close);
        first.performClick();
        then.performClick();
        // Pending transactions run at once, so the dismissal has taken effect before the request's
        // reply is handled.
        a.getSupportFragmentManager().executePendingTransactions();
    }

    private static void assertNull(PDSDKMainActivity a, String tag) {
        // Calls JUnit by its full name because this helper shadows assertNull; the tag doubles as
        // the failure message.
        org.junit.Assert.assertNull(tag, a.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The game got a login SUCCESS whose token the server issued for this account. */
    private static JSONObject assertLoggedIn(ExampleGame.GameActivity game, int port, String account) throws Exception {
        JSONObject r = Device.waitForResult(game, "login");
        assertEquals(r.toString(), "SUCCESS", r.getString("result"));
        // The server checks the token itself: it must map to this account id, and its userid must
        // equal the oid the game received.
        JSONObject who = post(port, "/platform/verifytoken", "token=" + r.getString("token")).getJSONObject("data");
        assertEquals(account, who.getString("accountid"));
        assertEquals(who.getString("userid"), r.getString("oid"));
        return r;
    }

    private static void waitToast(final String text) throws Exception {
        // Polls until the newest toast has exactly this text.
        Device.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the server "sent" to this phone / mail address after the log mark. */
    private static String code(String to, final int mark) throws Exception {
        // The address is quoted because email addresses contain dots; a log line such as to
        // 0912345678: code=482913 yields 482913.
        final Pattern p = Pattern.compile("to " + Pattern.quote(to) + ": code=(\\d+)");
        final String[] found = new String[1];
        Device.waitFor("code for " + to, () -> {
            // Only text after the mark is searched, so a code from an earlier request to the same
            // address cannot match.
            Matcher m = p.matcher(Device.serverLog().substring(mark));
            if (m.find()) found[0] = m.group(1);
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitLog(final File log, final String line, final String answer) throws Exception {
        Device.waitFor(answer + " for " + line, () -> {
            // The request text and the answer must appear on the same log line.
            for (String l : log(log).split("\n")) if (l.contains(line) && l.contains(answer)) return true;
            return false;
        });
    }

    private static String log(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The saved account's token (the account list is keyed by userid). */
    private static String saved(String account) {
        // Up to 100 saved accounts are scanned for the name, giving null when none matches.
        for (AccountEntry e : AccountManager.getInstance().getStore().loadAccounts(100))
            if (account.equals(e.getAccount())) return e.getToken();
        return null;
    }

    private static String str(Activity a, String name) {
        // Looks a string resource up by its name in the activity's package.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    private static String uniq() {
        // Keeps the last digits of nanoTime modulo 10^12, at most 12 of them, as a suffix for
        // names made in this run.
        return Long.toString(System.nanoTime() % 1000000000000L);
    }

    private static String phone() {
        // 09 plus eight zero-padded digits: a nanoTime ending in 01234567 gives 0901234567, ten
        // digits in all.
        return "09" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static List<String> cards() throws Exception {
        // Each line of cards.txt is one card code.
        return Files.readAllLines(Paths.get("stubs/server/cards.txt"));
    }

    // ---- the account server, asked directly (set-up and checks) ----

    /** Registers through the account server's register path (the form AccountApi.registerAccount sends). */
    private static JSONObject register(int port, String account, String password) throws Exception {
        // idtype=0 makes the login path register the account; only the account is URL-encoded, so
        // an @ in an address is sent as %40 while passwords go as typed.
        return post(port, "/account/login", "idtype=0&device=test&account=" + enc(account) + "&password=" + password);
    }

    private static int login(int port, String account, String password) throws Exception {
        // The same path without idtype only logs in, and the reply's code tells how the server
        // answered.
        return post(port, "/account/login", "device=test&account=" + enc(account) + "&password=" + password).getInt("code");
    }

    private static JSONObject post(int port, String path, String form) throws Exception {
        // A form POST to the local server at the given port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole reply body as one token.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The second stand-in server, started with --require-activation once for this class. */
    private static synchronized void actServer() throws Exception {
        // With synchronized, this check keeps two callers from starting two processes.
        if (actServer != null) return;
        String java = System.getProperty("java.home") + "/bin/java";
        // The java launcher runs the server source file directly, with output and errors both
        // written to ACT_LOG.
        actServer = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(ACT_PORT), "--require-activation")
                .redirectErrorStream(true).redirectOutput(ACT_LOG).start();
        // A shutdown hook destroys the process if the JVM ends without running the class cleanup.
        Runtime.getRuntime().addShutdownHook(new Thread(actServer::destroy));
        // Polls the port every 100 ms for at most 300 tries, about 30 seconds.
        for (int i = 0; i < 300 && !listening(ACT_PORT); i++) Thread.sleep(100);
        // The log is put in the message so that a failed start shows the server's own output.
        assertTrue("activation server did not start: " + log(ACT_LOG), listening(ACT_PORT));
    }

    private static boolean listening(int port) {
        // A successful connect means something is listening, and any exception counts as not yet.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
