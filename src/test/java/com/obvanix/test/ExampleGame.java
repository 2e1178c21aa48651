package com.obvanix.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.impl.PdPlatformServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: the game's part. A plain game Activity creates PdPlatformServiceImpl, calls init
 * and login, plays a guest through the login screen, and prints every result that reaches its
 * OnGameHandleCallback. Run it with the README's command (the stand-in server is started for it).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's activity: it owns the SDK and hands it its lifecycle and results. */
    public static class GameActivity extends Activity implements OnGameHandleCallback {
        public final PdPlatformServiceImpl sdk = new PdPlatformServiceImpl();
        public final List<String> results = new ArrayList<>();

        @Override public void onHandleResult(String result) {
            System.out.println("game got: " + result);
            results.add(result);
        }

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk.init(this, true, this);
        }

        @Override protected void onResume() {
            super.onResume();
            sdk.onResume(this);
        }

        @Override protected void onPause() {
            sdk.onPause(this);
            super.onPause();
        }

        @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            sdk.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() throws Exception {
        GameActivity game = Device.startGame();
        Device.waitForResult(game, "init");
        game.sdk.login("0");
        Activity login = Device.openStarted(game);
        Device.click(login, "pd_sdk_dialog_login_gu");
        Device.click(Device.shownDialog(), "pd_sdk_guest_login_ok");
        Device.waitForResult(game, "login");
    }
}
