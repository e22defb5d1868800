/*
 * Runs Google sign-in through a Play services GoogleApiClient and caches the signed-in email in
 * the static mEmail. getUsername and geteEmail each start sign-in under their own request code
 * while mEmail is null. Once it is set, each passes it to CometPassport, either to sign in or to
 * bind a guest. onActivityResult reads the sign-in result and saves the Google id to SP. On
 * RESULT_OK it fills mEmail and calls the matching method again, which then takes its else branch.
 * logout clears the default account on a separate client and resets mEmail so the next call signs
 * in again.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;

public class GoogleHelper {

    /**
     * Built by signIn and auto-managed by the calling FragmentActivity. It is reused while it
     * stays connected.
     */
    private static GoogleApiClient mGoogleApiClient = null;
    /** logout's own client, so that the sign-in client an activity manages stays known. */
    private static GoogleApiClient mSignOutClient = null;


    static final String TAG = "GOOGLE_HELPER";

    /**
     * The request code routes the result: 1000 continues into sign-in (getUsername), 1001 into
     * guest binding (geteEmail).
     */
    private final static int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private final static int REQUEST_CODE_PICK_ACCOUNT2 = 1001;
    /**
     * Same values as Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0).
     */
    private final static int  RESULT_OK = -1;
    private final static int  RESULT_CANCELED = 0;

    /**
     * null means sign-in has not finished yet. After any RESULT_OK it holds the account's email,
     * or the empty string if no account came back.
     */
    private static String mEmail;


/**
 * Returns a format template with two %s slots for String.format to fill; context is not read.
 */
public static String getGoogleApi(Activity context){


 return   "https://%s/%s/gms?" ;
}
    /**
     * 获取用户在⾕歌保存的信息
     */
    public static void getUsername(Activity context) {
        try {
            // The first call starts sign-in. onActivityResult calls back in after mEmail is set,
            // so the second pass signs in with it.
            if (mEmail == null) {
                LogUtil.d(TAG, "getUsername");
                signIn(context,REQUEST_CODE_PICK_ACCOUNT);


            } else {
                LogUtil.d(TAG, "signWithGoogle");
                CometPassport.model().signWithGoogle(context, mEmail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void geteEmail(Activity context) {
        try {
            // Same two-pass flow as getUsername, but for guest binding. Exceptions here are
            // dropped without logging.
            if (mEmail == null) {

                LogUtil.d(TAG, "geteEmail");
                signIn(context,REQUEST_CODE_PICK_ACCOUNT2);

            } else {
                LogUtil.d(TAG, "guestbindingwithGoogle");

                CometPassport.model().guestbindingwithGoogle(context, mEmail);
            }
        } catch (Exception e) {

        }

    }

    /**
     * @Title: onActivityResult
     * @Description:用户在⾕歌保存的信息回调
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     * @see CometPassport#signWithGoogle(Activity, String)
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

        LogUtil.d("requestCode",requestCode+"-"+resultCode);

        String personEmail="";
        // personEmail stays empty unless the result succeeded with an account, and the id is saved
        // only in that case.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null){

            if (result.isSuccess()){
                Log.d(TAG,"GoogleSignInResult:"+result.isSuccess());
                GoogleSignInAccount acct = result.getSignInAccount();
                if(acct!=null){
                    personEmail = acct.getEmail();
                    String personId = acct.getId();
                    SP.putString(context,Constants.GOOGLE_OPENID,personId);
                    LogUtil.d(TAG,"GoogleHelper--------personId:"+personId);
                    LogUtil.d(TAG,"GoogleHelper--------personEmail:"+personEmail);
                }else{
                    LogUtil.d(TAG,"GoogleHelper-----GoogleSignInAccount is null !!");
                }
            }else{
                LogUtil.e(TAG,"GoogleSignInApi Status:"+result.getStatus().toString());
            }
        }

        // On RESULT_OK, mEmail becomes non-null even when empty, so the re-entry below goes to
        // CometPassport instead of starting sign-in again. Only this path also stores a non-empty
        // email in SP.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT && resultCode == RESULT_OK) {
            mEmail = personEmail;

            if (!TextUtils.isEmpty(mEmail)) {
                SP.putString(context, Constants.EMAIL, mEmail);
            }

            getUsername(context);
        }

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT2 && resultCode == RESULT_OK) {
            mEmail = personEmail;

            geteEmail(context);
        }
    }


    private static void signIn(Activity context,int requestCode) {
        LogUtil.d(TAG, "GooglHelper-->signIn");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getResources().getString(XDHelper.getIdentifier(context, "google_web_client_id", "string")))
                .requestEmail()
                .requestId()
                .build();

        // Only a FragmentActivity can auto-manage a client, so any other Activity leaves this
        // null.
        FragmentActivity mFragmentActivity=null;
        if (context instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity) context;
        }

        if (mGoogleApiClient==null ||  !mGoogleApiClient.isConnected()){
            // An activity manages one client: the old one, if it was this activity's, goes first.
            if (mGoogleApiClient != null && mFragmentActivity != null) {
                mGoogleApiClient.stopAutoManage(mFragmentActivity);
            }
            mGoogleApiClient = new GoogleApiClient.Builder(mFragmentActivity)
                    .enableAutoManage(mFragmentActivity,new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            LogUtil.d(TAG,"--onConnectionFailed :"+connectionResult.toString());
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();


        }
        // The result returns to the host activity under requestCode, which must forward it to
        // onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        context.startActivityForResult(signInIntent, requestCode);
    }

    public static void logout(Activity activity){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // Connecting is asynchronous, so the actual sign-out runs in onConnected after connect()
        // below.
        mSignOutClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Clears the chosen default account, then disconnects, and resets mEmail
                        // so the next getUsername or geteEmail shows the account picker again.
                        if (mSignOutClient.isConnected()){
                            mSignOutClient.clearDefaultAccountAndReconnect();
                            mSignOutClient.disconnect();
                            mEmail=null;
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
        mSignOutClient.connect();
    }

}
