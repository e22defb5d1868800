/*
 * Checks that starting the game activates the device at the game center endpoint exactly once,
 * sending the IMEI, readable with phone-state permission, and ANDROID_ID as uuid in its deviceInfo
 * JSON. The permission and device id are set before the Game is built because the activation is
 * sent during start.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(SpookyTestRunner.class)
public class GameCenterTest {

    @Test
    public void startActivatesTheDeviceAtTheGameCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(0, "356938035643809");

        Game game = new Game();

        List<Map<String, String>> activations = game.server.requests("/apiv1/ads/client/appstart/gamecaff/1");
        assertEquals(1, activations.size());
        JSONObject device = new JSONObject(activations.get(0).get("deviceInfo"));
        assertEquals("356938035643809", device.getString("IMEI"));
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), device.getString("uuid"));
        boolean answered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCenter.HttpRequest")) {
            // The request logs the response code under GameCenter.HttpRequest; a 200 among those
            // entries shows the server answered.
            answered |= item.msg.equals("response.code()==200");
        }
        assertTrue(answered);
    }
}
