/*
 * Robolectric tests of what happens when the game starts: the screen-adaptation messages sent to
 * Unity, the values the SDK stores at initialisation, and the update prompt built from the
 * server's init answer. Each test starts a fresh Game, which runs the main activity against a
 * GameServer, and Unity's message list is cleared before each test so earlier tests leave nothing
 * to match.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.utils.SP;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(SpookyTestRunner.class)
public class AppStartTest {

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    /**
     * The message is matched by prefix, so an empty message matches anything the object and method
     * got.
     */
    static boolean unityGot(String object, String method, String message) {
        for (String[] sent : UnityPlayer.messages) {
            if (sent[0].equals(object) && sent[1].equals(method) && sent[2].startsWith(message)) return true;
        }
        return false;
    }

    @Test
    public void startAdaptsTheScreenAndInitialisesTheSdk() throws Exception {
        Game game = new Game();

        assertTrue(unityGot("ScreenAdaptationManager", "AndroidLogDebug", "invalid phoneModel:"));
        // With no notch reported, the screen-adaptation call must not reach Unity at all.
        assertFalse(unityGot("ScreenAdaptationManager", "ScreenAdaptation", ""));
        for (String key : new String[]{Constants.APPID, Constants.FUID, Constants.DEVICEID, Constants.LANGUAGE, Constants.CUSTOM_DEVICE_ID}) {
            assertFalse(key, SP.getString(game.app, key, "").isEmpty());
        }
        assertEquals("YOUR_APP_ID", game.server.requests("/api/init").get(0).get("appid"));
    }

    @Test
    public void xiaomiWithANotchTellsUnity() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");

        new Game();

        assertTrue(unityGot("ScreenAdaptationManager", "AndroidLogDebug", "hasNotchInScreen_Xiaomi. curResult:true"));
        assertTrue(unityGot("ScreenAdaptationManager", "ScreenAdaptation", ""));
    }

    @Test
    public void initAsksForUpdates() throws Exception {
        GameServer server = GameServer.start();
        // A non-zero update_code makes init prompt for an update; with code 1 the prompt's
        // negative button is shown, with code 2 below it is hidden.
        server.init.put("update_code", 1);
        server.init.put("update_url", "http://127.0.0.1:18080/update");
        server.init.put("update_msg", "Version 2 is out.");

        Game game = new Game(server);
        AlertDialog prompt = (AlertDialog) Game.dialog();
        assertEquals("Version 2 is out.", shadowOf(prompt).getMessage());
        assertTrue(prompt.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        // button1 is the positive button; Game records its result as an intent for another app,
        // here the browser viewing update_url.
        game.tap("button1");
        Intent browser = game.others.get(game.others.size() - 1);
        assertEquals("http://127.0.0.1:18080/update", browser.getDataString());

        server.init.put("update_code", 2);
        new Game(server);
        prompt = (AlertDialog) Game.dialog();
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }
}
