/*
 * Drives the SDK's login flows through a Game helper under Robolectric. Each test asks the game's
 * activity for a login and then taps and types on the SDK's screens. It then checks what came
 * back: the OnPlatformLogin messages Unity received, toasts, dialogs, values stored through SP and
 * the requests the game server recorded. The helpers share two pieces of state.
 * UnityPlayer.messages is a collection of string arrays whose second entry names the call and
 * whose third carries its JSON. The other is the fragment list of the activity in front.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.fragment.WebViewsShow;
import com.bradanix.xdsdk.fragment.XDLoginFragment;
import com.bradanix.xdsdk.fragment.XDRegistFragment;
import com.bradanix.xdsdk.fragment.XDTermsFragment;
import com.bradanix.xdsdk.utils.SP;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(SpookyTestRunner.class)
public class LoginTest {

    private Game game;

    @Before
    public void start() throws Exception {
        // Cleared before each Game is built so that lastLogin() and logins() see only the answers
        // sent during this test.
        UnityPlayer.messages.clear();
        game = new Game();
    }

    private void login() throws Exception {
        // settle() runs after the call so that the screens, messages and stored values the login
        // produces are in place before the next step reads them.
        game.game().onPlayerLogin();
        game.settle();
    }

    private Fragment front() {
        // Casts to the fully qualified MainActivity, which is a different class from the game's
        // MainActivity in this package. An empty fragment list makes get(-1) throw and fail the
        // test.
        List<Fragment> fragments = ((com.bradanix.MainActivity) game.front()).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** An account made from the card's register button, then, after a logout, signed in on the card. */
    private void registerThenSignIn(String username, String password) throws Exception {
        login();
        game.type("et_input_username", username);
        game.type("et_input_password", password);
        game.tap("btn_register");
        // Logging out drops the session the register just made; without it the next login would
        // answer from that session, as the guest test shows, instead of showing the card.
        game.game().onPlayerLogout();
        login();
        signInOnTheCard(username, password);
    }

    private void signInOnTheCard(String username, String password) throws Exception {
        game.type("et_input_username", username);
        game.type("et_input_password", password);
        game.tap("btn_submit");
    }

    /** Unity's login answers: the userData of each OnPlatformLogin. */
    private static JSONObject lastLogin() throws Exception {
        // Stays null when no OnPlatformLogin was sent, so getInt below throws and fails the test.
        // Otherwise it keeps the last one in send order.
        JSONObject login = null;
        for (String[] sent : UnityPlayer.messages) {
            if (sent[1].equals("OnPlatformLogin")) login = new JSONObject(sent[2]);
        }
        assertEquals(0, login.getInt("promptCode"));
        // userData is itself a JSON string nested inside the message, as in
        // {"promptCode":0,"userData":"{\"uid\":...}"}, so it is parsed a second time.
        return new JSONObject(login.getString("userData"));
    }

    /**
     * Counts answers rather than reading them, which lets tests prove that a step sent no answer
     * at all.
     */
    private static int logins() {
        int count = 0;
        for (String[] sent : UnityPlayer.messages) {
            if (sent[1].equals("OnPlatformLogin")) count++;
        }
        return count;
    }

    @Test
    public void accountSignsInAndTheActivityCloses() throws Exception {
        registerThenSignIn("alice01", "secret1");

        JSONObject user = lastLogin();
        assertEquals("alice01", user.getString("uname"));
        // The answer must carry the session the SDK stored. The uid is stored as an int but sent
        // as a string, hence String.valueOf.
        assertEquals(SP.getString(game.app, Constants.SID, ""), user.getString("sid"));
        assertEquals(String.valueOf(SP.getInt(game.app, Constants.UID, 0)), user.getString("uid"));
        // The game's own activity back in front means the SDK's screens have closed.
        assertTrue(game.front() instanceof MainActivity);
    }

    @Test
    public void registerFromTheRegisterPageWithItsTerms() throws Exception {
        login();
        game.tap("tv_register");
        assertTrue(front() instanceof XDRegistFragment);

        game.tap("tv_xd_terms");
        assertTrue(front() instanceof XDTermsFragment);
        game.tap("btnAgree");
        // The first agree is tapped with neither box ticked, so it must be refused with the toast
        // and leave TERMS_AGREE unset.
        assertEquals("Please agree to both terms.", ShadowToast.getTextOfLatestToast());
        game.tap("cbTerms1");
        game.tap("cbTerms2");
        game.tap("btnAgree");
        assertTrue(SP.getBoolean(game.app, Constants.TERMS_AGREE, false));
        assertTrue(front() instanceof XDRegistFragment);

        game.type("et_input_username", "bobby02");
        game.type("et_input_password", "secret2");
        game.type("et_input_confirm_password", "secret2");
        game.tap("btn_register");

        assertEquals("bobby02", lastLogin().getString("uname"));
        assertEquals("Welcome, bobby02!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.front() instanceof MainActivity);
    }

    @Test
    public void registerPageChecksBeforeItSends() throws Exception {
        login();
        game.tap("tv_register");
        // Each row holds the user name, password, confirmation and expected toast. Every row
        // breaks exactly one rule: "carol" has 5 characters, "sec" has 3, and "carol-03" contains
        // a hyphen.
        String[][] cases = {
                {"", "secret3", "secret3", "Please enter your user name."},
                {"carol03", "", "", "Please enter your password."},
                {"carol03", "secret3", "secret4", "The two passwords do not match."},
                {"carol", "secret3", "secret3", "The user name needs at least 6 characters."},
                {"carol03", "sec", "sec", "The password needs at least 6 letters or digits."},
                {"carol-03", "secret3", "secret3", "Letters, digits and _ only."},
        };
        for (String[] c : cases) {
            game.type("et_input_username", c[0]);
            game.type("et_input_password", c[1]);
            game.type("et_input_confirm_password", c[2]);
            game.tap("btn_register");
            // The user name is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rows may reach the server, so the checks run on the device before any
        // /api/reg request.
        assertTrue(game.server.requests("/api/reg").isEmpty());

        game.back();
        game.type("et_input_username", "carol03");
        game.type("et_input_password", "wrong99");
        game.tap("btn_submit");
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        // The account carol03 was never made, so the wrong sign-in on the card sends no answer to
        // Unity.
        assertEquals(0, logins());
    }

    @Test
    public void guestThenCachedSessionThenLogoutShowsTheScreensAgain() throws Exception {
        login();
        game.tap("iv_guest_login");
        JSONObject guest = lastLogin();
        assertTrue(guest.getString("uname").startsWith("guest"));
        // Comparing classes, not instances, tells whether the activity in front is the game's own,
        // that is, whether the SDK activity has closed.
        assertTrue(game.game().getClass() == game.front().getClass());
        assertTrue(SP.getBoolean(game.app, Constants.IS_GUEST_LOGIN, false));

        login();
        // The second login answers without any screen. It repeats the guest's userData and makes
        // no new /api/guest request.
        assertEquals(2, logins());
        assertEquals(guest.toString(), lastLogin().toString());
        assertEquals(1, game.server.requests("/api/guest").size());

        game.game().onPlayerLogout();
        login();
        assertTrue(front() instanceof XDLoginFragment);
        // After a logout, login shows the login page and sends no answer, so the count stays at 2.
        assertEquals(2, logins());
    }

    @Test
    public void anExpiredSessionSignsInAgainInTheBackground() throws Exception {
        registerThenSignIn("dave04", "secret4");
        assertEquals("https", game.server.requests("/api/reg").get(0).get("scheme"));
        assertEquals("https", game.server.requests("/api/signin").get(0).get("scheme"));
        // The stored password text must not contain the typed password.
        assertFalse(SP.getString(game.app, Constants.LOGIN_PASSWORD_TEXT, "").contains("secret4"));

        // a day later: the saved token still holds
        SP.putLong(game.app, Constants.TIMESTAMP, System.currentTimeMillis() / 1000 - 90000);
        login();
        assertEquals(1, game.server.requests("/api/auth").size());
        // registerThenSignIn sent two answers, one from the register and one from the sign-in, so
        // this login's answer is the third.
        assertEquals(3, logins());
        assertEquals("dave04", lastLogin().getString("uname"));
        assertTrue(game.front() instanceof MainActivity);

        // the token has gone stale: the server answers 8898 and the SDK signs in again with the saved password
        SP.putLong(game.app, Constants.TIMESTAMP, System.currentTimeMillis() / 1000 - 90000);
        // With the token replaced, the second /api/auth check is expected to fail and lead to a
        // second /api/signin.
        SP.putString(game.app, Constants.TOKEN, "stale");
        login();
        assertEquals(2, game.server.requests("/api/auth").size());
        Map<String, String> again = game.server.requests("/api/signin").get(1);
        // The password sent on the background sign-in is 32 characters long, not the 7 typed
        // characters of "secret4".
        assertEquals(32, again.get("password").length());
        assertEquals(4, logins());
        assertTrue(game.front() instanceof MainActivity);
    }

    @Test
    public void forgotPasswordOpensItsPage() throws Exception {
        login();
        game.tap("tv_forget_password");

        assertTrue(front() instanceof WebViewsShow);
        // the page's loading dialog stays: Robolectric's WebView never finishes a page
        WebView page = game.front().findViewById(game.app.getResources().getIdentifier("wv_webview_show", "id", game.app.getPackageName()));
        String url = shadowOf(page).getLastLoadedUrl();
        // Only a prefix is compared because the language value after l= is left open.
        assertTrue(url, url.startsWith("https://127.0.0.1:18443/forget?appid=YOUR_APP_ID&deviceid="
                + SP.getString(game.app, Constants.DEVICEID, "") + "&adid=&l="));
    }

    @Test
    public void theServersOtherAnswers() throws Exception {
        login();

        // The server tampers with its next answer, and the SDK must reject it with the sign-in
        // check toast.
        game.server.tamperNext();
        game.tap("iv_guest_login");
        assertEquals("Sign-in check failed.", ShadowToast.getTextOfLatestToast());

        game.server.nextRet(12345);
        game.tap("iv_guest_login");
        // A code the SDK has no case for is shown as a toast that quotes the code.
        assertEquals("The server answers 12345.", ShadowToast.getTextOfLatestToast());

        game.server.nextRet(32203);
        game.tap("iv_guest_login");
        assertEquals("Signed in as guest100001.", shadowOf((AlertDialog) Game.dialog()).getMessage());
        // Back closes the alert dialog so the next tap reaches the login page again.
        game.back();

        game.server.nextRet(92001);
        game.tap("iv_guest_login");
        assertEquals("Please restart the game.", shadowOf((AlertDialog) Game.dialog()).getMessage());
        game.back();
        // None of the four answers above sent a login to Unity.
        assertEquals(0, logins());

        game.server.nextRet(32250);
        game.tap("iv_guest_login");
        assertTrue(front() instanceof WebViewsShow);
        String url = shadowOf((WebView) game.find("wv_webview_show")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://p-q.gameportal.example/r/sdk/32250?appid=YOUR_APP_ID"));
        assertNull(Game.dialog());
        // For this code the SDK opens a web page for the code instead of a dialog, and the SDK
        // activity stays in front.
        assertFalse(game.game().getClass() == game.front().getClass());
    }
}
