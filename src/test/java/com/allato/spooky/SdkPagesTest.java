package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.bradanix.GameCaffSDK;
import com.bradanix.IabPayment;
import com.bradanix.billing.SkuDetails;
import com.bradanix.xdsdk.CometOptions;
import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.DeviceHelper;
import com.bradanix.xdsdk.fragment.XDLoginFragment;
import com.bradanix.xdsdk.utils.SP;
import com.bradanix.xdsdk.wight.ReviewDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SDK activity's pages (bug report, third-party pay, user center, the login's queue page) and their links. */
@RunWith(SpookyTestRunner.class)
public class SdkPagesTest {

    private Game game;
    /**
     * Each entry is "payment " followed by the SkuDetails' string form, or "cancel". The tests
     * only ever see "payment null".
     */
    private final List<String> paid = new ArrayList<>();
    private final GameCaffSDK.PaymentListener listener = new GameCaffSDK.PaymentListener() {
        @Override
        public void onPayment(SkuDetails skuDetails) {
            paid.add("payment " + skuDetails);
        }

        @Override
        public void onCancel() {
            paid.add("cancel");
        }
    };

    @Before
    public void start() throws Exception {
        UnityPlayer.messages.clear();
        // Both static fields are cleared so each new Game starts with no IabPayment instance and
        // no payment delegate.
        ReflectionHelpers.setStaticField(IabPayment.class, "ourInstance", null);
        CometOptions.m_payment_delegete = null;
        game = new Game();
    }

    private void signInAsGuest() throws Exception {
        game.game().onPlayerLogin();
        game.settle();
        // With no saved session, the login shows the login page, and its guest button signs in at
        // once.
        game.tap("iv_guest_login");
    }

    private Fragment front() {
        // Unlike LoginTest, this casts to the support FragmentActivity, so any SDK activity in
        // front works.
        List<Fragment> fragments = ((FragmentActivity) game.front()).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The web view of the page in front. */
    private WebView page() {
        // Fails if the fragment in front has no field named mWebView.
        return ReflectionHelpers.getField(front(), "mWebView");
    }

    private String loaded() {
        return shadowOf(page()).getLastLoadedUrl();
    }

    /** The page in front has loaded, as its web view records it and tells the page's client. */
    private void loadedPage() throws Exception {
        // settle() comes first so that the page's load has been requested before its URL is read.
        game.settle();
        WebView page = page();
        // The history entries are what let back inside the page step to an earlier page in the
        // third-party pay test.
        shadowOf(page).pushEntryToHistory(loaded());
        shadowOf(page).getWebViewClient().onPageFinished(page, loaded());
    }

    /** The page follows a link. */
    private void link(String url) throws Exception {
        WebView page = page();
        // The client's return value is ignored; the test checks what the link did instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        game.settle();
    }

    private void bugReport() throws Exception {
        GameCaffSDK.bugReport(game.game(), "1", "nick", "5");
        loadedPage();
    }

    private String lastBroadcast() {
        // Throws if nothing has been broadcast yet.
        List<Intent> sent = shadowOf(game.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void bugReportPageCarriesThePlayerAndItsClosesFinishTheActivity() throws Exception {
        signInAsGuest();
        // Read before the page opens because the page's URL must carry these values.
        String uid = String.valueOf(SP.getInt(game.app, Constants.UID, 0));
        String uname = SP.getString(game.app, Constants.USERNAME, "");
        bugReport();

        Uri url = Uri.parse(loaded());
        assertTrue(url.toString(), url.toString().startsWith("http://127.0.0.1:18080/service?appid=YOUR_APP_ID&s=1&uid="
                + uid + "&uname=" + uname + "&nickname=nick&sig="));
        long time = Long.parseLong(url.getQueryParameter("time"));
        // The signature is recomputed from the same inputs, using the time read back from the URL.
        assertEquals(CometUtility.getBugReportSig(game.app, "1", "nick", time, "YOUR_APP_ID", uid, uname), url.getQueryParameter("sig"));
        assertEquals(SP.getString(game.app, Constants.LANGUAGE, ""), url.getQueryParameter("l"));

        game.tap("close");
        assertSame(game.game(), game.front());
        for (String close : new String[]{"comet://sdk_webview_close", "comet://sdk_question_callback"}) {
            bugReport();
            link(close);
            // The link is the assertion message so a failing close names itself.
            assertSame(close, game.game(), game.front());
        }
    }

    private void payOptions() throws Exception {
        // The mark "m|1" appears encoded as m%7C1 in the page URL below.
        CometUtility.passportShowPayOptions(game.game(), "gem.1", "s2", "m|1", 3, listener);
        game.settle();
    }

    @Test
    public void thirdPayPagePaysOrCancels() throws Exception {
        signInAsGuest();
        payOptions();
        game.tap("button3");
        loadedPage();
        assertEquals("http://127.0.0.1:18080/thirdpay?appid=YOUR_APP_ID&uid=" + SP.getInt(game.app, Constants.UID, 0)
                + "&productid=gem.1&svrid=s2&mark=m%7C1&level=3&l=" + SP.getString(game.app, Constants.LANGUAGE, ""), loaded());
        // The payment callback link finishes the SDK activity.
        link("comet://sdk_payment_callback");
        assertSame(game.game(), game.front());

        // back inside the page goes on paying; back on its first page cancels
        payOptions();
        game.tap("button3");
        loadedPage();
        link("http://127.0.0.1:18080/thirdpay/card");
        loadedPage();
        game.back();
        // One entry is present after the first back, which steps back inside the page and leaves
        // it open.
        assertEquals("[payment null]", paid.toString());
        game.back();
        assertSame(game.game(), game.front());
        // The second back, on the page's first entry, closes the activity and adds cancel.
        assertEquals("[payment null, cancel]", paid.toString());

        payOptions();
        game.tap("button1");
        assertEquals("[01]in-app billing failed.", ShadowToast.getTextOfLatestToast());
        // The failed in-app billing shows its toast and reports a cancel.
        assertEquals("[payment null, cancel, cancel]", paid.toString());

        payOptions();
        game.back();
        // Backing out of the options list reports through onPayment.
        assertEquals("[payment null, cancel, cancel, payment null]", paid.toString());
    }

    @Test
    public void queuePageWaitsIsDismissedOrContinuesTheLogin() throws Exception {
        signInAsGuest();
        int uid = SP.getInt(game.app, Constants.UID, 0);
        // The session timestamp is set to 0 so the next login must sign in again, and that is
        // where the 32250 answer applies.
        SP.putLong(game.app, Constants.TIMESTAMP, 0); // the session has expired: the SDK signs in again
        game.server.nextRet(32250);
        game.game().onPlayerLogin();
        game.settle();

        link("cometid://signin_with_queue");
        assertEquals("SIGNIN_WITH_QUEUE", lastBroadcast());
        // The queue link sends a SIGNIN_WITH_QUEUE broadcast and leaves the login page in front.
        assertTrue(front() instanceof XDLoginFragment);

        game.server.nextRet(32250);
        game.tap("iv_guest_login");
        link("comet://sdk_webview_dismiss");
        assertTrue(front() instanceof XDLoginFragment);

        game.server.nextRet(32250);
        game.tap("iv_guest_login");
        // Cleared so that unityGot below can only match the answer the continue link sends.
        UnityPlayer.messages.clear();
        link("comet://sdk_webview_signin_continue");
        assertSame(game.game(), game.front());
        // The continued login answers with the same uid as the guest signed in above.
        assertTrue(AppStartTest.unityGot("SDKManager", "OnPlatformLogin", "{\"promptCode\":0,\"userData\":\"{\\\"uid\\\":\\\"" + uid));
    }

    @Test
    public void linksThatTheAppAnswersOnThePage() throws Exception {
        // The bug report page opens here without any login.
        bugReport();
        link("comet://sdk_should_take_photos");
        assertEquals("javascript:sdk_should_take_snapshot('ok');", loaded());
        for (String bind : new String[]{"facebook", "google", "twitter"}) {
            link("comet://sdk_should_guest_bind_" + bind);
            assertEquals("javascript:sdk_should_guest_bind_" + bind + "('ok');", loaded());
        }
        link("http://127.0.0.1:18080/service/faq");
        // An ordinary http link loads in the same web view.
        assertEquals("http://127.0.0.1:18080/service/faq", loaded());

        link("comet://sdk_request_photos");
        // game.others records intents started for other apps; the last one is the picker.
        Intent pick = game.others.get(game.others.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(game.app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 3 picture is written to the cache and returned as the picker's result.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(game.front()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String snapshot = loaded();
        assertTrue(snapshot, snapshot.startsWith("javascript:sdk_snapshot('") && snapshot.endsWith("');"));
        // The prefix "javascript:sdk_snapshot('" is 25 characters and the suffix "');" is 3, so
        // the substring is the Base64 payload alone.
        byte[] jpeg = Base64.decode(snapshot.substring(25, snapshot.length() - 3), Base64.NO_WRAP);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(4, sent.getWidth());
        // The decoded bytes must still be a 4 by 3 image.
        assertEquals(3, sent.getHeight());
    }

    @Test
    public void userCenterLinksReachTheAppAndTheDevice() throws Exception {
        game.game().onPlayerLogin();
        game.settle();
        CometPassport.model().userCenter((FragmentActivity) game.front(), "1", "nick", "5");
        loadedPage();
        // The i parameter decodes to pipe-separated key=value pairs, such as
        // system=ANDROID|fbl=...|deviceID=...|.
        String info = Uri.decode(Uri.parse(loaded()).getQueryParameter("i"));
        assertTrue(info, info.startsWith("system=ANDROID|fbl=") && info.contains("|deviceID=" + DeviceHelper.getDeviceID(game.app) + "|"));

        link("comet://sdk_bind_phone?platform_uid=X77");
        assertEquals("X77", SP.getString(game.app, Constants.WEGAMES_PLATFORM_UID, ""));
        // Binding a phone stores the platform uid from the link and broadcasts PASSPORT_UPDATED.
        assertEquals("PASSPORT_UPDATED", lastBroadcast());

        link("comet://sdk_request_storereview");
        assertTrue(Game.dialog() instanceof ReviewDialog);
        // The dialog is dismissed so it does not sit in front of the next link.
        Game.dialog().dismiss();

        link("http://127.0.0.1:18080/news?sdk_target_outside=1");
        // A link with sdk_target_outside=1 is handed to another app rather than loaded in the
        // page.
        assertEquals("http://127.0.0.1:18080/news?sdk_target_outside=1", game.others.get(game.others.size() - 1).getDataString());
    }
}
