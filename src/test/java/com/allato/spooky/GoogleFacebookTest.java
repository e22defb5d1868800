/*
 * Robolectric tests of the SDK's Google and Facebook features: sign-in from the login screen, a
 * guest binding Google from the web page, Facebook sharing, and the events that game calls send to
 * the trackers. Other apps' screens are never run; the tests take the last intent Game recorded
 * for another app and answer it with a result, then check server requests, Unity's OnPlatformLogin
 * message and the values stored in SP. Static state that would carry over between tests, the
 * cached email and the SDK's last click time, is reset before each test.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.bradanix.GameCaffSDK;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.GoogleHelper;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.SP;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(SpookyTestRunner.class)
public class GoogleFacebookTest {

    @Before
    public void reset() {
        UnityPlayer.messages.clear();
        ReflectionHelpers.setStaticField(GoogleHelper.class, "mEmail", null);
        // Zeroing lastClick lets the first call of a test through however soon it follows the last
        // test's calls; the share test zeroes it again for the same reason.
        GameCaffSDK.lastClick = 0;
    }

    /** The other app's screen that the SDK started last, answered. */
    private static Intent answer(Game game, Activity from, String action, int resultCode, Intent data) throws Exception {
        Intent screen = game.others.get(game.others.size() - 1);
        assertEquals(action, screen.getAction());
        // The result goes to the activity that started the screen, which for sign-in is the SDK's
        // login activity captured before the tap.
        shadowOf(from).receiveResult(screen, resultCode, data);
        game.settle();
        return screen;
    }

    /** The user name Unity got with OnPlatformLogin, or null. */
    private static String unityLoginName() throws Exception {
        for (String[] sent : UnityPlayer.messages) {
            if (sent[1].equals("OnPlatformLogin")) {
                // userData is itself a JSON string inside the message, hence the second parse.
                return new JSONObject(new JSONObject(sent[2]).getString("userData")).getString("uname");
            }
        }
        return null;
    }

    @Test
    public void googleChooserSignsInWithTheChosenAccount() throws Exception {
        Game game = new Game();
        game.game().onPlayerLogin();
        game.settle();
        Activity sdk = game.front();
        game.tap("iv_gg_login");
        // A cancelled chooser must leave the player signed out: no /api/gms request and no login
        // message.
        answer(game, sdk, Auth.ACTION_CHOOSE_ACCOUNT, Activity.RESULT_CANCELED, null);
        assertTrue(game.server.requests("/api/gms").isEmpty());
        assertNull(unityLoginName());

        // Google Play services has dropped the activity's connection: the next tap asks again all the same
        ReflectionHelpers.<GoogleApiClient>getStaticField(GoogleHelper.class, "mGoogleApiClient").disconnect();
        int asked = game.others.size();
        game.tap("btn_gg_login");
        // Even with the client disconnected, the tap starts exactly one new chooser screen.
        assertEquals(asked + 1, game.others.size());
        answer(game, sdk, Auth.ACTION_CHOOSE_ACCOUNT, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.EXTRA_ACCOUNT_EMAIL, "ann@example.com").putExtra(Auth.EXTRA_ACCOUNT_ID, "g-42"));

        // The chosen account's id reaches the server, and the email and id are kept in SP.
        assertEquals("g-42", game.server.requests("/api/gms").get(0).get("id"));
        assertTrue(unityLoginName().startsWith("google"));
        assertEquals("ann@example.com", SP.getString(game.app, Constants.EMAIL, ""));
        assertEquals("g-42", SP.getString(game.app, Constants.GOOGLE_OPENID, ""));

        game.game().onPlayerLogout();
        game.settle();
        game.game().onPlayerLogin();
        game.settle();
        int screens = game.others.size();
        // After logout the Google tap shows the chooser again instead of reusing the stored
        // account, and no second /api/gms request is made while it is unanswered.
        game.tap("iv_gg_login");
        assertEquals(screens + 1, game.others.size());
        assertEquals(Auth.ACTION_CHOOSE_ACCOUNT, game.others.get(screens).getAction());
        assertEquals(1, game.server.requests("/api/gms").size());
    }

    @Test
    public void facebookLoginSignsInWithTheProfile() throws Exception {
        Game game = new Game();
        game.game().onPlayerLogin();
        game.settle();
        Activity sdk = game.front();
        game.tap("btn_fb_login");
        answer(game, sdk, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertTrue(game.server.requests("/api/fb").isEmpty());
        assertNull(unityLoginName());

        // The second attempt uses the other Facebook view; both start the Facebook login screen.
        game.tap("iv_fb_login");
        answer(game, sdk, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_USER_NAME, "Bea"));

        assertEquals("fb-7", game.server.requests("/api/fb").get(0).get("fbid"));
        assertTrue(unityLoginName().startsWith("facebook"));
        assertEquals("fb-7", SP.getString(game.app, Constants.FACEBOOK_ID, ""));
        assertEquals("Bea", SP.getString(game.app, Constants.FB_NAME, ""));
    }

    @Test
    public void guestBindsGoogleFromTheWebPage() throws Exception {
        Game game = new Game();
        game.game().onPlayerLogin();
        game.settle();
        game.tap("iv_guest_login");
        // The guest's uid is read after the guest login so the bind request can be checked against
        // it.
        int uid = SP.getInt(game.app, Constants.UID, 0);
        // bugReport brings the SDK's web page activity to the front; its WebView holds the page.
        GameCaffSDK.bugReport(game.game(), "1", "Ann", "3");
        game.settle();
        Activity sdk = game.front();
        WebView page = sdk.findViewById(XDHelper.getIdentifier(sdk, "wv_webview_show", "id"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "comet://sdk_guest_bind_google");
        game.settle();
        answer(game, sdk, Auth.ACTION_CHOOSE_ACCOUNT, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.EXTRA_ACCOUNT_EMAIL, "ann@example.com").putExtra(Auth.EXTRA_ACCOUNT_ID, "g-43"));

        Map<String, String> bind = game.server.requests("/api/guestbindgoogle2").get(0);
        assertEquals(String.valueOf(uid), bind.get("uid"));
        assertEquals("g-43", bind.get("openid"));
        // The bind confirmation names the guest account by its uid.
        assertEquals("guest" + uid + " is bound to your google account.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNeedsTheFacebookAppAndReportsItsResult() throws Exception {
        Game game = new Game();
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        List<Boolean> fed = new ArrayList<>();
        GameCaffSDK.feedWithImage(game.game(), shot, fed::add);
        game.settle();
        // Without the Facebook app the share only toasts and the callback is not called: fed ends
        // with just the three answers below.
        assertEquals("Please install the Facebook app first.", ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.app.getPackageManager()).installPackage(facebook);
        // Three answers: OK with no error, a cancel, and OK carrying an error; only the first
        // counts as shared, giving true, false, false.
        Intent[] answers = {new Intent(), null, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "no network")};
        for (int i = 0; i < answers.length; i++) {
            GameCaffSDK.lastClick = 0;
            GameCaffSDK.feedWithImage(game.game(), shot, fed::add);
            game.settle();
            Intent share = answer(game, game.game(), ShareDialog.ACTION_SHARE, i == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answers[i]);
            // Repeated at once without zeroing lastClick, the share starts no new screen: the last
            // intent is still the one just answered, and fed gets nothing from it.
            if (i == 0) {
                GameCaffSDK.feedWithImage(game.game(), shot, fed::add);
                game.settle();
                assertEquals(share, game.others.get(game.others.size() - 1));
            }
        }
        assertEquals(Arrays.asList(true, false, false), fed);
    }

    private static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only DEBUG entries count, so entries of other levels under the same tag do not
            // disturb the expected lists.
            if (item.type == Log.DEBUG) found.add(item.msg);
        }
        return found;
    }

    @Test
    public void gameEventsReachTheTrackers() throws Exception {
        Game game = new Game();
        ShadowLog.clear();
        GameCaffSDK.evtCreateRole(game.game());
        GameCaffSDK.trackAccount(game.game(), "s1", 7);
        GameCaffSDK.evtCompletedTutorial(game.game());
        GameCaffSDK.evtUnlockedAchievement(game.game());

        String app = "app YOUR_FACEBOOK_APP_ID event ";
        // The four calls map in order to registration, level, tutorial and achievement events in
        // each tracker; trackAccount gives Facebook level_achieved with value 7.0 and Kochava type
        // 5 with level 7.
        assertEquals(Arrays.asList(app + "completed_registration", app + "level_achieved value 7.0",
                app + "completed_tutorial value 0.0", app + "unlocked_achievement params description=evtUnlockedAchievement"),
                logs("AppEventsLogger"));
        assertEquals(Arrays.asList("sendEvent type=8 level=null price=0.0 currency=null name=null",
                "sendEvent type=5 level=7 price=0.0 currency=null name=null",
                "sendEvent type=10 level=null price=0.0 currency=null name=null",
                "sendEvent type=1 level=null price=0.0 currency=null name=null"), logs("Kochava"));
        // TapDB logs three calls in all; the last two carry trackAccount's server s1 and level 7.
        assertEquals(Arrays.asList("setUser 0 TGTTypeRegistered TGTSexUnknown age=0 name=", "setServer s1", "setLevel 7"),
                logs("TapDB"));
    }
}
