package com.obvanix.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The test's device: the stand-in server, the device folder, the game's activity, and taps. */
public final class Device {
    public static final int PORT = 18480;
    static final File LOG = new File("target/stub-server.log");
    private static Process server;

    /** Starts the stand-in server once (its output goes to target/stub-server.log). */
    public static synchronized void startServer() throws Exception {
        if (listening()) return;
        String java = System.getProperty("java.home") + "/bin/java";
        final Process started = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        server = started;
        for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
        if (!listening()) fail("stand-in server did not start: " + new String(Files.readAllBytes(LOG.toPath())));
    }

    /** Stops the stand-in server that startServer started (the next startServer starts a fresh one). */
    public static synchronized void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server's log, where it prints the codes it "sends". */
    public static String serverLog() throws Exception {
        return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
    }

    /** Server up, a fresh device folder that DbHelper writes to, permissions granted, a game resumed. */
    public static ExampleGame.GameActivity startGame() throws Exception {
        startServer();
        File folder = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        folder.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(ExampleGame.GameActivity.class).setup().get();
    }

    /** A guest logged in from the login screen (saved accounts cleared first, so it opens on the main login). */
    public static JSONObject guestLogin(ExampleGame.GameActivity game) throws Exception {
        com.obvanix.pd.cache.AccountManager.getInstance().getStore().deleteAccount(null);
        game.sdk.login("0");
        Activity screen = openStarted(game);
        click(screen, "pd_sdk_dialog_login_gu");
        click(shownDialog(), "pd_sdk_guest_login_ok");
        JSONObject r = waitForResult(game, "login");
        org.junit.Assert.assertEquals("SUCCESS", r.getString("result"));
        return r;
    }

    /** Runs the main looper until the condition holds (background requests answer on it). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets answers that would come late arrive (for checks that nothing happened). */
    public static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The last game result of this type, waited for. */
    public static JSONObject waitForResult(final ExampleGame.GameActivity game, final String type) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(type + " result", new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                for (String r : game.results) {
                    JSONObject json = new JSONObject(r);
                    if (type.equals(json.optString("type"))) found[0] = json;
                }
                return found[0] != null;
            }
        });
        game.results.clear();
        return found[0];
    }

    /** Builds and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static Activity openStarted(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view with this resource name, in the newest shown dialog fragment or the activity. */
    public static View view(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        ShadowLooper.idleMainLooper();
        if (activity instanceof FragmentActivity) {
            java.util.List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                View v = f.getView() == null ? null : f.getView().findViewById(res);
                if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                    v = ((DialogFragment) f).getDialog().findViewById(res);
                if (v != null) return v;
            }
        }
        View v = activity.findViewById(res);
        assertNotNull("no view " + id, v);
        return v;
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    public static Dialog shownDialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    public static void click(Dialog dialog, String id) {
        int res = dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName());
        View v = dialog.findViewById(res);
        assertNotNull("no view " + id + " in dialog", v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Looper main() {
        return Looper.getMainLooper();
    }
}
