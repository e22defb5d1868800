package com.bradanix.xdsdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradanix.xdsdk.CometOptions;
import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;
import com.bradanix.xdsdk.wight.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Implements FragmentBackHandler so the host can pass the back key to onBackPressed, which returns
 * true only when the WebView went back in its own history or no activity was attached.
 */
public class WebViewsShow extends Fragment implements View.OnClickListener, FragmentBackHandler {

    private WebView mWebView;
    private View view;
    private TextView webTittle;
    private String url;
    private int webType;
    /**
     * Created only when justWebview is false, so it stays null in the bare-WebView mode;
     * onPageFinished checks for that.
     */
    private Dialog mDialog;
    /**
     * Set only through the one-argument constructor. When true, init shows no loading dialog and
     * onCreateView hides the header.
     */
    private boolean justWebview = false;
    private static final String TAG = "SDK";

    public WebViewsShow() {
    }

    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The flag goes on the host activity's window, so the whole activity becomes full screen,
        // not just this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
        // init has to run after inflation because it looks up webTittle and mWebView inside view.
        // The justWebview block below relies on mWebView that init sets.
        init();
        if (justWebview) {
            view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id")).setVisibility(View.GONE);
            mWebView.setBackgroundColor(0x7D000000);
            // This overrides the transparent background set in init, since init has already run;
            // alpha 40 is on the 0–255 scale.
            mWebView.getBackground().setAlpha(40);
        }
        return view;
    }

    private void init() {
        if (!justWebview) {
            // Shown before the first load and dismissed in onPageFinished; the back key can cancel
            // it but a touch outside cannot.
            mDialog = CustomProgressDialog.createLoadingDialog(getActivity(), getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_LOADING", "string")));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
        webTittle = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));
        mWebView = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "wv_webview_show", "id"));
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                LogUtil.d("sdk uri",uri.toString());
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    getActivity().finish();
                } else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    LogUtil.d("WebView","sdk txwyDidPay start");
                    if(CometOptions.m_payment_delegete != null){
                        CometOptions.m_payment_delegete.onPayment(null);
                    }
                    LogUtil.d("WebView","sdk txwyDidPay end");
                } else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0){
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    String link = uri.toString();
                    String platform_uid = link.substring(link.indexOf("=") + 1);
                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);
                    Intent intent = new Intent();
                    // The uid is saved to SP before the broadcast goes out, so PASSPORT_UPDATED
                    // receivers can read the new value.
                    intent.setAction("PASSPORT_UPDATED");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---" + "Platform_uid: " + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: " + "PASSPORT_UPDATED");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
                    XDHelper.showReviewAlert(view.getContext(), false);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    CometUtility.startBrower(getActivity(), uri);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    //回调页面的 sdk_should_take_snapshot 函数，参数为 ok
                    String txt = String.format("javascript:sdk_should_take_snapshot('%s');", "ok");
                    // Loading a "javascript:" URL runs the call inside the current page instead of
                    // navigating.
                    view.loadUrl(txt);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_facebook-----------");
                    String txt = String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok");
                    view.loadUrl(txt);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    CometPassport.guestbinding(getActivity(), "facebook");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_google-----------");
                    String txt = String.format("javascript:sdk_should_guest_bind_google('%s');", "ok");
                    view.loadUrl(txt);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    LogUtil.d("SDK", "------------sdk_should_guest_bind_twitter-----------");
                    String txt = String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok");
                    view.loadUrl(txt);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    CometPassport.guestbinding(getActivity(), "google");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    CometPassport.guestbinding(getActivity(), "twitter");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");//选择图片
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 5002 is the one onActivityResult matches to send the chosen
                    // image back to the page.
                    startActivityForResult(intent, 5002);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---" + "排队结束，请重新触发登录。");
                    if(getFragmentManager() != null) {
                        // Only this fragment is popped. The activity stays open so a receiver of
                        // SIGNIN_WITH_QUEUE can start the sign-in again.
                        getFragmentManager().popBackStack();
                    }
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
                    LogUtil.d(TAG, "-WebViewsShow---" + "webview close");
                    if(getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {
                    // finish() does not stop this code at once, so getActivity() still returns the
                    // activity below. The stored LOGIN_MSG, or "" if none is stored, is passed to
                    // loginSuccess after loginCallback.
                    getActivity().finish();
                    String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(), msg);
                }
                else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") != 0) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, so the header always shows the latest page
                // title. It replaces the "Loading..." text that onPageStarted sets.
                webTittle.setText(view.getTitle());
                try {
                    // Dismisses only when the dialog exists, is showing and the activity is still
                    // alive. Any exception from dismiss is swallowed so a late callback cannot
                    // crash the page.
                    if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webTittle.setText("Loading...");
            }
        });
        // Arguments are read after the client is installed, so the first load already goes through
        // it. getArguments() must be non-null and hold "url".
        webType = getArguments().getInt("webType");
        url = getArguments().getString("url");
        LogUtil.d(TAG, "url:" + url);
        mWebView.loadUrl(url);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5002) {
            // data is null when the user leaves the picker without choosing; the method then
            // returns before reaching super.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            LogUtil.d("uri", uri.toString());
            ContentResolver cr = getActivity().getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes whatever format was picked as JPEG at quality 85.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                // NO_WRAP leaves out line breaks, which would otherwise split the single-quoted
                // JavaScript string literal in the next line.
                String pic = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                String txt = String.format("javascript:sdk_snapshot('%s');", pic);
                mWebView.loadUrl(txt);
            } catch (Exception e) {
                // Any failure is only logged and sdk_snapshot is not called: an unreadable URI, or
                // a null bitmap when decoding fails.
                LogUtil.d("Exception", e.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved against the clicked view's context, which is cast to Activity.
        if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "close", "id")) {
            LogUtil.d("WebView","sdk onClick start");
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            // A "thirdPay" type reports onCancel before leaving, as onBackPressed does.
            if(bundle != null && bundle.getString("type","").length() > 0 && bundle.getString("type","").equals("thirdPay")){
                if(CometOptions.m_payment_delegete != null) {
                    LogUtil.d("WebView","sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d("WebView","sdk txwyDidPay stop");
                }
            }
            if(bundle != null && bundle.getString("type","").length() > 0) {
                getActivity().finish();
            }
            // Runs even after finish() above, so the fragment is popped in both cases.
            getFragmentManager().popBackStack();
        } else if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "back", "id")) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean hasNextPage;
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        LogUtil.d("WebView","sdk onClick start");
        // The initial url is compared as an exact string. For example, after loading url and then
        // page A, canGoBack is true and A differs from url, so the WebView returns to url and the
        // method returns true. A second back press at url leaves the fragment.
        if (mWebView.canGoBack() && !mWebView.getUrl().equals(url)) {
            mWebView.goBack();
            hasNextPage = true;
        } else {
            // Leaving the third-pay page cancels the payment; going back inside it does not.
            if(bundle != null && bundle.getString("type","").length() > 0 && bundle.getString("type","").equals("thirdPay")){
                if(CometOptions.m_payment_delegete != null) {
                    LogUtil.d("WebView","sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d("WebView","sdk txwyDidPay stop");
                }
            }
            hasNextPage = back();
        }
        return hasNextPage;
    }

    /**
     * Returns true with no action when no activity is attached. Otherwise it finishes the activity
     * if the intent has a non-empty "type" extra, pops the back stack and returns false.
     */
    private boolean back() {
        boolean flag = true;
        if (getActivity() == null) {
            LogUtil.d(TAG, "------getActivity() == null-------");
            flag = true;
        } else {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.getString("type","").length() > 0) {
                getActivity().finish();
            }
            getFragmentManager().popBackStack();
            flag = false;
        }
        return flag;
    }
}
