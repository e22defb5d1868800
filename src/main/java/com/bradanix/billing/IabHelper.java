/*
 * Wraps Google Play's in-app billing service (API version 3) for one Context and one base64 RSA
 * public key. startSetup binds the service, and its listener must report success before any query,
 * purchase or consume, because each of those checks mSetupDone first. queryInventory pages through
 * the owned purchases and checks each signature, then optionally fetches sku details. The async
 * variants run it, or a consume, on a new thread and post the answer through a main-looper
 * Handler. A purchase is a two-step exchange: launchPurchaseFlow stores a request code and
 * listener, and handleActivityResult later matches, verifies and delivers the answer.
 */
package com.bradanix.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) helper over Google Play's billing service: setup, inventory query,
 * purchase flow with the signature check against the app's base64 public key, and consumption.
 * Async answers come on the main thread.
 */
public class IabHelper {

    /**
     * The version is passed to every service call, and the support check in startSetup is made for
     * this same version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    // The billing service's own response codes used here, then this helper's.
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are this helper's own and do not collide with the service's non-negative
     * codes; USER_CANCELLED is public so callers can tell a cancel from a failure.
     */
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    public static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_ERROR = -1008;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads from queryInventoryAsync and consumeAsync post their listener calls through
     * this handler, so listeners always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * Set on connect and cleared on disconnect or dispose; the service calls below rely on
     * checkSetupDone having passed, which only happens while this is set.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported returned OK, and reset to false when the service
     * disconnects or the helper is disposed.
     */
    private boolean mSetupDone = false;

    /**
     * Together with mPurchaseListener this holds the one pending purchase; a second launch
     * overwrites it, so only the latest flow's answer reaches a listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The constructor only stores the key; nothing is bound until startSetup.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds Google Play's billing service and checks that it supports in-app items. Where the
     * device has no billing service the listener hears "billing unavailable" at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store's own billing service.
        intent.setPackage("com.android.vending");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A RemoteException here becomes REMOTE_EXCEPTION, so the listener hears
                    // exactly one result per connection either way.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = REMOTE_EXCEPTION;
                }
                mSetupDone = response == OK;
                logDebug("Billing v3 support: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
                // After a disconnect, every later call fails in checkSetupDone until startSetup
                // succeeds again.
                mSetupDone = false;
            }
        };
        // When no service matches or the bind is refused, the listener is called synchronously,
        // before startSetup returns; mServiceConn is assigned inside the bind call so that dispose
        // can unbind it later.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn = conn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds the billing service that startSetup bound; the helper is done with after this. */
    public void dispose() {
        // The null guard makes a second dispose do nothing beyond clearing the state again.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mSetupDone = false;
    }

    /**
     * Reads the owned purchases (each must pass the signature check) and, if querySkuDetails, the
     * details of moreSkus. Blocks on the billing service.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Before setup this throws an unchecked IllegalStateException, not an IabException.
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        String pkg = mContext.getPackageName();
        try {
            String continueToken = null;
            // Each getPurchases call returns one page plus a continuation token; for example, a
            // first page with a token and a second without one means two calls, and a null or
            // empty token ends the loop.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (data == null || signatures == null) {
                    throw new IabException(BAD_RESPONSE, "Bundle returned from getPurchases() lacks the purchase lists.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // A single bad signature aborts the whole query, so no partial inventory is
                    // returned; the map is keyed by sku, so a later purchase of the same sku
                    // replaces an earlier one.
                    if (!verifyPurchase(data.get(i), signatures.get(i))) {
                        throw new IabException(VERIFICATION_FAILED, "Purchase signature verification failed: " + data.get(i));
                    }
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            // Details are skipped when the flag is false or the list is null or empty, and the
            // Inventory then holds only purchases.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle query = new Bundle();
                // The list is copied because the bundle needs an ArrayList, whatever kind of List
                // the caller passed.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = mService.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                int response = getResponseCode(details);
                if (response != OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
                ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                if (list == null) {
                    throw new IabException(BAD_RESPONSE, "Bundle returned from getSkuDetails() lacks DETAILS_LIST.");
                }
                for (String json : list) {
                    SkuDetails d = new SkuDetails(json);
                    inv.mSkuMap.put(d.getSku(), d);
                }
            }
        } catch (RemoteException e) {
            // Service and parse errors are turned into IabException, so callers deal with a single
            // checked type.
            throw new IabException(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        logDebug("Inventory: owned " + inv.mPurchaseMap.keySet() + ", details of " + inv.mSkuMap.keySet());
        return inv;
    }

    /** queryInventory on a background thread; the listener hears on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The setup check runs on the caller's thread, so its IllegalStateException reaches the
        // caller instead of being lost inside the worker thread.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result starts as success and is replaced by the exception's result; inv
                // stays null on failure, and the listener gets exactly that pair.
                IabResult result = new IabResult(OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult r = result;
                final Inventory i = inv;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's buy screen for sku; its answer comes to handleActivityResult with
     * requestCode. Throws IllegalStateException before setup has succeeded.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            // On a non-OK answer the listener hears at once and no pending state is stored, so a
            // later activity result is not matched to this flow.
            if (response != OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The request code and listener are stored before the buy screen starts, because its
            // answer can only be matched to them afterwards.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The activity must pass this same requestCode into handleActivityResult for the
            // answer to be delivered.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the buy screen's answer; false for any other request. A purchase that fails the
     * signature check still goes to the listener, with the failed result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a different request code or when nothing is pending, leaving the
        // result for the caller's other handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The pending listener is cleared before it is called, so a duplicate result returns false
        // and the listener is free to start a new purchase.
        mPurchaseListener = null;
        // Null data, null extras or a non-numeric RESPONSE_CODE all become BAD_RESPONSE through
        // getResponseCode.
        int response = data == null ? BAD_RESPONSE : getResponseCode(data.getExtras());
        IabResult result;
        Purchase purchase = null;
        // The activity result code is checked before the bundle's code: a cancel always reads as
        // USER_CANCELLED, while RESULT_OK with RESPONSE_CODE 7 gives result 7, "Problem purchasing
        // item."
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(UNKNOWN_ERROR, "Unknown purchase result code: " + resultCode);
        } else if (response != OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(UNKNOWN_ERROR, "Purchase data or signature missing.");
            } else {
                try {
                    // The Purchase is built before verification, so on VERIFICATION_FAILED the
                    // listener still receives it; on a JSON error the purchase stays null.
                    purchase = new Purchase(purchaseData, signature);
                    result = verifyPurchase(purchaseData, signature)
                            ? new IabResult(OK, "Success")
                            : new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException e) {
                    result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase on a background thread; the listener hears on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The token comes from the purchase JSON and is an empty string when that
                    // field was missing.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == OK ? "Consumed sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** The bundle's RESPONSE_CODE (Integer or Long; absent means OK), or BAD_RESPONSE. */
    private static int getResponseCode(Bundle b) {
        if (b == null) {
            // A null bundle counts as BAD_RESPONSE, but a bundle without the key counts as OK.
            return BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        // Integer or Long values are narrowed to int, so for example 5L gives 5; any other type,
        // such as the String "0", gives BAD_RESPONSE.
        return o == null ? OK : o instanceof Number ? ((Number) o).intValue() : BAD_RESPONSE;
    }

    /** SHA1withRSA check of the signed data against the helper's X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // With an empty key or signature, no verification is attempted and the purchase is
        // rejected.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(mDebugTag, "Purchase verification failed: missing key or signature.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded again on every call; a malformed base64 string throws
            // IllegalArgumentException, which is caught below and treated as a failed check.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the data string, so the string must be
            // verified exactly as received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(mDebugTag, "Purchase verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
