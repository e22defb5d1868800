/*
 * Builds the account sign-in screen on a TxwyLoginRelativelayout created in code, attaches the
 * controls it finds to one click handler, and routes each click by comparing the clicked view's id
 * with ids looked up by name through XDHelper.getIdentifier. Before routing, onClick copies the
 * trimmed username and password into fields, so checkRegist and gotoSubmit read the values from
 * that same click. Sign-in and quick registration go to CometPassport, and Google and Facebook
 * sign-in go to their helpers. The registration and forgot-password screens replace the fl_content
 * container and add a back-stack entry, so popping returns here.
 */
package com.bradanix.xdsdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanix.xdsdk.CometOptions;
import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.DeviceHelper;
import com.bradanix.xdsdk.FacebookHelper;
import com.bradanix.xdsdk.GoogleHelper;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.ui.TxwyLoginRelativelayout;
import com.bradanix.xdsdk.utils.SP;

import java.util.Locale;

public class XDLoginFragment extends Fragment implements View.OnClickListener{

    View view;

    Button btnSubmit,btnRegister,fbLogin,ggLogin;

    FragmentTransaction transaction;

    EditText inputUser,inputPwd;
    String password,username;

    /**
     * Passed to signIn as the captcha argument; no code in this class assigns it.
     */
    String captcha = "";

    public final static String TAG="SDK";

    RelativeLayout content,close,back;

    /**
     * Each of these two fields holds the instance most recently created by goToRegistPage or
     * goToWebShow.
     */
    XDRegistFragment xdregistfragment;
    WebViewsShow webShow;

    TextView forgetPwd,tvRegister;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view is built and falls back to "en" when SP has no stored language.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        // Sets the flag on the host activity's window, not just on this fragment's view, and
        // nothing here clears it.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is built in code rather than inflated, so inflater and container go unused,
        // and initView must find the child ids inside this view; initView runs before initListener
        // because the listeners attach to the fields it fills.
        view = new TxwyLoginRelativelayout(getActivity());
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read on every click, even one dropped by the double-click check below, so the fields
        // always hold the latest text.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        int id = v.getId();
        // A click that XDHelper.isDoubleClick() reports as repeated is ignored. Each later branch
        // resolves its id by resource name at comparison time.
        if (XDHelper.isDoubleClick()) {
            return;
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
            checkRegist();
        } else if (id == XDHelper.getIdentifier(getActivity(), "tv_register", "id")) {
            goToRegistPage();
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                // Same keyboard hiding as hideSoftInput, done inline before leaving this screen.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            getFragmentManager().popBackStack();
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
            hideSoftInput(v);
            getFragmentManager().popBackStack();
        } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
            hideSoftInput(v);
        } else if (id == XDHelper.getIdentifier(getActivity(), "rl_login_content", "id")) {
            hideSoftInput(v);
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_submit", "id")) {
            gotoSubmit();
        } else if (id == XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id")) {
            goToWebShow();
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id")) {
            // The Facebook branch below does not write LOGIN_TYPE.
            SP.putString(getActivity(), Constants.LOGIN_TYPE, "google");
            GoogleHelper.getUsername(getActivity());
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id")) {
            // The static flag is set before doLogin is called.
            FacebookHelper.islogin = true;
            FacebookHelper.model().doLogin(getActivity());
        }
    }

    /**
     * Uses the clicked view's window token and asks only while the input method manager is active.
     */
    private void hideSoftInput(View v){
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }


    /**
     * Quick registration from the sign-in form: username is checked first, then password, and only
     * the first empty one is reported. Unlike XDRegistFragment, there are no length or character
     * checks, and an empty string goes in as the confirmation argument.
     */
    private void checkRegist(){
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_PASSWORD", "string")));
        } else {
            CometPassport.model().registSubmit(getActivity(), username, password, "");
        }
    }

    /**
     * Uses the same empty-field checks as checkRegist, then stores the password hash and signs in.
     */
    private void gotoSubmit(){
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_PASSWORD", "string")));
        } else {
            // Defaults to 0 when no captcha_identifier was ever stored.
            int captcha_identifier = SP.getInt(getActivity(), "captcha_identifier", 0);
            //保存用户登录密码: as the md5 that autoSigninAgain sends, not as typed
            SP.putString(getActivity(), Constants.LOGIN_PASSWORD_TEXT,
                    CometUtility.md5(SP.getString(getActivity(), Constants.APPID, "") + password));
            // signIn gets the trimmed plain password, while SP keeps md5(appid + password); for
            // example, appid "100" and password "abc" store md5("100abc").
            CometPassport.model().signIn(getActivity(), username, password, captcha,captcha_identifier);
        }
    }

    /**
     * Replaces whatever is in fl_content with a new XDRegistFragment each call, with no animation;
     * the back-stack entry lets that screen's back or close button pop back to this form.
     */
    private void  goToRegistPage(){
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        xdregistfragment = new XDRegistFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"),xdregistfragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void goToWebShow(){
        String device_id = DeviceHelper.getDeviceID(getActivity());
        String appid = SP.getString(getActivity(), Constants.APPID, "");
        String ad_id = SP.getString(getActivity(), Constants.ADVERTISING_ID, "");
        String url = String.format(Locale.CHINESE,"https://%s?"+
                "appid=%s&deviceid=%s&adid=%s&l=%s",
                CometOptions.getForgetPasswordHost(getActivity()),
                appid,CometUtility.urlencode(device_id),
                CometUtility.urlencode(ad_id),
                CometUtility.urlencode(SP.getString(getActivity(),Constants.LANGUAGE,"")));
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        webShow = new WebViewsShow();
        Bundle bundle = new Bundle();
        // WebViewsShow receives the address under the "url" argument key.
        bundle.putString("url",url);
        webShow.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"),webShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Looks up every control by resource name, prefills the last login name when one is stored,
     * and sets initial focus.
     */
    private void initView(){
        btnSubmit = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id"));
        // Falls back to rl_regist_content when this layout has no rl_login_content.
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_login_content", "id"));
        if (content == null) {
            content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        }
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        // Resetting the typeface to DEFAULT and then applying PasswordTransformationMethod shows
        // masked dots in the normal font.
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        btnRegister = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        forgetPwd = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id"));
        tvRegister = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        fbLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id"));
        ggLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id"));
        if (SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, "").length() > 0){
            inputUser.setText(SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, ""));
        }
            // Hides close, so back is the visible way to leave this screen; close is not
            // null-checked here, unlike in initListener.
            close.setVisibility(View.GONE);
        inputPwd.setFocusable(true);
        inputUser.setFocusable(true);
        // Both fields request focus in turn; the later request on the username field wins, so the
        // screen opens focused there.
        inputPwd.requestFocus();
        inputUser.requestFocus();
    }



    /**
     * Each control is null-checked because the built layout may lack some of them; the two input
     * fields are not registered.
     */
    private void initListener(){
        if (close != null) {
            close.setOnClickListener(this);
        }
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(this);
        }
        if (content != null) {
            content.setOnClickListener(this);
        }
        if (btnRegister != null) {
            btnRegister.setOnClickListener(this);
        }
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }
        if (fbLogin != null) {
            fbLogin.setOnClickListener(this);
        }
        if (ggLogin != null) {
            ggLogin.setOnClickListener(this);
        }
        if (tvRegister != null) {
            tvRegister.setOnClickListener(this);
        }
    }

    /**
     * String.matches must cover the whole string, so this accepts only letters, digits and
     * underscores with at least one character; "user_1" passes and "user-1" fails.
     */
    private boolean checkStr(String str){
        return str.matches("^\\w+");
    }
}
