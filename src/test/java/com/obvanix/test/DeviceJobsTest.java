/*
 * Exercises the SDK's device jobs from a started game activity whose init has finished. Saving and
 * sharing call the SDK directly, then inspect the public Pictures folder or the chooser intent the
 * activity started. Picking an image answers the started chooser with a registered content URI, so
 * the result flows back through the game's onActivityResult to the SDK. The notification tests
 * schedule by date, hour and minute strings built from now(), count pending entries with a query
 * on the push content URI, and move time by idling the main looper.
 */
package com.obvanix.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.obvanix.sdk.channel.platform.PlatformChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device jobs: photo library, image picking, share and local notifications. For the
 * notifications the push code is instrumented, so that its System.currentTimeMillis() is the
 * device clock that idling the main looper advances.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /** A 1x1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    /**
     * Package name that the two notification tests pass to Config.instrumentedPackages.
     */
    static final String PUSH_CODE = "com.obvanix.sdk.third.push";
    /**
     * Content URI whose row count, read by rows(), is the number of pending local notifications.
     */
    static final Uri PUSH = Uri.parse("content://com.welsatra.flex.AUTH_PDPUSH");

    /**
     * Every test starts here, and waiting for the init result means the SDK is ready before any
     * job is called.
     */
    private static ExampleGame.GameActivity game() throws Exception {
        ExampleGame.GameActivity game = Device.startGame();
        Device.waitForResult(game, "init");
        return game;
    }

    @Test
    public void savesImageToPhotoLibrary() throws Exception {
        ExampleGame.GameActivity game = game();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        game.sdk.doSaveImageToPhotoLibrary(game, PNG);
        File[] saved = pictures.listFiles();
        assertNotNull(saved);
        // Exactly one file is expected, so the Pictures folder must hold nothing but the saved
        // image.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The file is byte-for-byte equal to the decoded Base64, so the image is written as given,
        // without re-encoding.
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void picksImagePath() throws Exception {
        ExampleGame.GameActivity game = game();
        PlatformChannel.getGameAccess().getImagePath(game, 1, 2);
        // The SDK starts a chooser, and the actual GET_CONTENT request for images travels inside
        // it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media.standin/images/7");
        byte[] image = Base64.decode(PNG, Base64.DEFAULT);
        // Registers the bytes behind the picked URI so the SDK can read them through the content
        // resolver.
        shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // Answers the chooser as the user would; the game's onActivityResult passes the answer on
        // to the SDK.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject result = Device.waitForResult(game, "imagepath");
        assertEquals("SUCCESS", result.getString("result"));
        // The result's data is a file path whose contents equal the picked image.
        assertArrayEquals(image, Files.readAllBytes(new File(result.getString("data")).toPath()));
    }

    @Test
    public void sharesLinkAndText() throws Exception {
        ExampleGame.GameActivity game = game();
        game.sdk.doShare("{\"link\":\"https://game.example.com/invite/42\",\"text\":\"Join my guild\"}");
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only containment is checked, so the SDK may join link and text in any order or format;
        // the text itself is the failure message.
        assertTrue(text, text.contains("https://game.example.com/invite/42") && text.contains("Join my guild"));
    }

    @Test
    @Config(instrumentedPackages = PUSH_CODE)
    public void localNotificationShownWhenDue() throws Exception {
        ExampleGame.GameActivity game = game();
        // now() plus 180 s, cut to its whole minute by at(), is due more than 120 s and at most
        // 180 s ahead. Idling 4 minutes below therefore passes it, and nothing is shown before
        // that.
        String[] at = at(now() + 3 * 60_000L);
        game.sdk.addLocalNotification("Energy full", "Come back and play", at[0], at[1], at[2]);
        // The new notification is one pending row, and nothing has been posted yet.
        assertEquals(1, rows(game));
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        // Idling the main looper 4 minutes advances the clock the push code reads past the due
        // minute and runs its delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy full", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Once shown, the notification's pending row is gone.
        assertEquals(0, rows(game));
    }

    @Test
    @Config(instrumentedPackages = PUSH_CODE)
    public void pastTimeAddsNothingAndClearRemovesAll() throws Exception {
        ExampleGame.GameActivity game = game();
        // A minute back is still in the past after cutting to its whole minute, so the
        // notification is refused and no row appears.
        String[] past = at(now() - 60_000L);
        game.sdk.addLocalNotification("Late", "too late", past[0], past[1], past[2]);
        assertEquals(0, rows(game));
        for (int i = 1; i <= 2; i++) {
            // One and two hours ahead (i times 3,600,000 ms), both well in the future.
            String[] later = at(now() + i * 3_600_000L);
            game.sdk.addLocalNotification("Later " + i, "soon", later[0], later[1], later[2]);
        }
        assertEquals(2, rows(game));
        game.sdk.clearLocalNotifications();
        assertEquals(0, rows(game));
    }

    /** The device clock, as the instrumented push code reads it. */
    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /** Date, hour and minute as the game passes them. */
    private static String[] at(long millis) {
        // Formats date, hour and minute separated by spaces and splits them into three strings.
        // Seconds are dropped, so the time is cut down to its minute, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH mm", Locale.US).format(new Date(millis)).split(" ");
    }

    private static int rows(Activity game) {
        // Reads the whole table with no projection or filter; the finally block closes the cursor
        // even when getCount throws.
        Cursor c = game.getContentResolver().query(PUSH, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
