/*
 * Static facade the game calls for sign-in, purchases, product queries, image feeds, analytics
 * events, language, bug reports and store-review prompts; most methods log and forward to a
 * helper. The host activity must route its onActivityResult into handleActivityResult so Facebook
 * and billing results reach their handlers. Event methods store a flag in shared preferences
 * before notifying trackers, and lastClick is the only state kept here, used to throttle
 * feedWithImage.
 */
package com.bradanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.kochava.base.Tracker;
import com.bradanix.billing.SkuDetails;
import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.FacebookHelper;
import com.bradanix.xdsdk.ProductQuery;
import com.bradanix.xdsdk.ThirdParty;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;

import java.util.List;
import java.util.Locale;

public class GameCaffSDK {
	//这里是入口, 各位自行调整

	public static final String TAG = "SDK";

	public interface SignInDelegete{
		void didPassport();
	}

	public interface feedDelegete{
		void didFeed(boolean result);
	}

	/**
	 * Registered with XDHelper by storeReview before the review alert is shown, so the alert's
	 * choices can report back through it.
	 */
	public interface storeReviewListener{
		void onClickReview();
		void onClickWait();
		void onClickRefuse();
	}

	public static final void setAppInfo(Activity ctx, String appID, String appKey, String svrid, String lang) {
		setLanguage(ctx, lang);
		setAppInfo(ctx, appID, appKey, svrid);
	}

	public static final void setAppInfo(Activity ctx, String appID, String appKey, String svrid) {
		LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appID, appKey, svrid));
		CometPassport.model().setAppInfo(ctx, appID, appKey, svrid);
	}

	public static final void signIn(final Activity ctx, final SignInDelegete delegete) {
		CometPassport.model().showSignIn(ctx, delegete, false);
	}

	public static final void signOut(final Activity ctx) {
		CometPassport.model().signOut(ctx);
	}

	public static final GCUserInfo getUserInfo(final Activity ctx) {
		return CometPassport.model().getPassportInfo(ctx);
	}

	/**
	 * The || short-circuits: the Facebook helper sees the result first, and the active IabPayment
	 * gets it only if Facebook returns false; with no payment in progress the answer is false,
	 * meaning unhandled.
	 */
	public static final boolean handleActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {

		LogUtil.d(TAG, "handleActivityResult");

		return FacebookHelper.model().onActivityResult(ctx, requestCode, resultCode, data)
					|| (IabPayment.getInstance() != null && IabPayment.getInstance().onActivityResult(requestCode, resultCode, data));
	}

	public static final void handleBackPressed(final Activity ctx) {

		LogUtil.d(TAG, "handleBackPressed");

		// The dialog texts are looked up by resource name at runtime; confirming sends the user to
		// the home screen without finishing the activity, and the negative button only dismisses.
		Dialog alert = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setMessage(ctx.getString(XDHelper.getIdentifier(ctx, "MSG_QUIT_ALERT_INFO", "string")))
			.setPositiveButton(ctx.getString(XDHelper.getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.addCategory(Intent.CATEGORY_HOME);
					home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(home);
				}
			})
			.setNegativeButton(ctx.getString(XDHelper.getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		alert.show();
	}

	/**
	 * onPayment receives the SkuDetails that IabPayment read from the inventory; onCancel covers
	 * user cancellation and failures.
	 */
	public interface PaymentListener {
		void onPayment(SkuDetails skuDetails);
		void onCancel();
	}

	public interface ProductQueringListener {
		void onQuery(List<SkuDetails> skuDetails);
	}
	
	public static final void payWithProductID(final Activity ctx, final String productID, final String svrid, final String mark, final int level, final PaymentListener delegete) {

		XDHelper.getThirdParty(ctx, "gamecaff_payment");

		LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google", productID, svrid, mark, level));

		// Only one payment runs at a time: the instance is set when IabPayment is built and
		// cleared when it reports back, and a call made meanwhile is only logged, so its listener
		// is never called.
		if (IabPayment.getInstance() != null) {

			LogUtil.d(TAG, "IabPayment is processing!");

		} else {

			IabPayment.payWithProductID(ctx, productID, svrid, mark, level, delegete);
		}
	}

	public static final void queryWithProducts(Activity ctx, final List<String> products, final GameCaffSDK.ProductQueringListener delegete) {

		Log.d(TAG, String.format("queryWithProducts(%s)", products));

		ProductQuery.queryProductsSync(ctx, products, new ProductQuery.ProductQueryListener() {
			@Override
			public void onQuery(List<SkuDetails> details) {
				delegete.onQuery(details);
			}
		});
	}

	public static final void feedWithImage(final Activity ctx, Bitmap image, final feedDelegete delegete) {
		/* 连续发组件三秒内只能发送一条 */
		LogUtil.d(TAG, "feedWithImage-onclick");
		// Whole seconds since the epoch; a call less than 3 seconds after the last accepted one
		// returns with no delegete callback. If a call is accepted at second 1000, one at 1002 is
		// dropped and one at 1003 goes through.
		long cur = System.currentTimeMillis() / 1000;
		if((cur - lastClick) < 3){
			return;
		}
		lastClick = cur;
		FacebookHelper.model().feedWithImage(ctx, image, delegete);
	}

	/**
	 * Shared by all callers and starting at 0, so the first feedWithImage call always passes the
	 * throttle.
	 */
	public static long lastClick = 0;

	public static void evtCreateRole(Activity ctx) {

		LogUtil.d(TAG, "evtCreateRole");

		SP.putInt(ctx, Constants.ROLE_CREATE, 1);

		ThirdParty.didSignIn(ctx);
	}

	public static void trackAccount(Activity ctx, String rname, Integer level) {

		LogUtil.d(TAG, String.format("trackAccount(%s, %s)", rname, level));

		// The preference always gets 1; the actual level goes only to ThirdParty.trackAccount.
		SP.putInt(ctx, Constants.ROLE_LEVEL, 1);

		ThirdParty.trackAccount(ctx, rname, level);
	}

	public static void evtCompletedTutorial(Activity ctx) {

		LogUtil.d(TAG, "evtCompletedTutorial");

		SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);

		// Each tracker fires only when its configuration key is non-empty; the Kochava event is
		// sent with the numeric type 10.
		if (!XDHelper.getThirdParty(ctx, "facebook_app_id").isEmpty()) {

			FacebookHelper.model().evtCompletedTutorial(ctx);
		}

		if (XDHelper.getThirdParty(ctx, "gamecaff_kochava_guid").length() > 0) {

			Tracker.sendEvent(new Tracker.Event(10));
		}
	}

	public static void evtUnlockedAchievement(Activity ctx) {

		LogUtil.d(TAG, "evtUnlockedAchievement");

		ThirdParty.eventUnlockedAchievement(ctx);
	}

	public static void setLanguage(Activity ctx, String lang) {

		LogUtil.d(TAG, String.format("setLanguage(%s)", lang));

		CometUtility.setLanguage(ctx, lang);
	}

	final static public void bugReport(Activity ctx, String svrid, String rname, String level){

		LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)", svrid, rname, level));

		// MainActivity reads these extras, and level travels under the key "version". Request code
		// 1 brings the result back through the caller's onActivityResult.
		Intent i = new Intent(ctx, MainActivity.class);
		i.putExtra("type", "bugReport");
		i.putExtra("svrId", svrid);
		i.putExtra("nickname", rname);
		i.putExtra("version", level);

		ctx.startActivityForResult(i, 1);
	}

	final static public void storeReview(final Activity ctx, storeReviewListener listener){

		// The listener is stored before the alert is posted, so it is in place when a button is
		// pressed; posting to the UI thread lets storeReview be called from any thread.
		XDHelper.setStoreReviewListener(listener);

		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XDHelper.showReviewAlert(ctx, true);
			}
		});
	}
}
