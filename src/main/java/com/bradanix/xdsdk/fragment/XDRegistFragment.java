/*
 * Shows the registration form from the txwy_register_fragment layout, checks username, password
 * and confirmation in a fixed order, and submits through CometPassport.model().registSubmit.
 * onClick copies the three trimmed fields before routing by an id looked up by name, so
 * checkRegist sees the values from that click. The terms link stacks XDTermsFragment in the form's
 * own FrameLayout with a back-stack entry. Back and close both just pop the back stack.
 */
package com.bradanix.xdsdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.SP;

public class XDRegistFragment extends Fragment implements View.OnClickListener{


    View view;

    public static final String TAG = "XDRegistFragment";

    Button regist;

    EditText inputUser,inputPwd,confirmPwd;

    String username,password,confirm;

    RelativeLayout back,close,content;

    TextView terms;

    FrameLayout flcontent;

    /**
     * Holds the transaction from the most recent gotoXDTerms call.
     */
    FragmentTransaction t;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_register_fragment", "layout"), container, false);
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View view) {
        // initListener also registers the three input fields, so tapping a field lands here,
        // copies the text and matches no branch.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        confirm = confirmPwd.getText().toString().trim();
        int id = view.getId();
        if (XDHelper.isDoubleClick()) {
            return;
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
            // Unlike the sign-in screen, back and close pop without hiding the keyboard.
            getFragmentManager().popBackStack();
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
            getFragmentManager().popBackStack();
        } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } else if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
            checkRegist();
        } else if (id == XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id")) {
            gotoXDTerms();
        }
    }

    /**
     * Uses add rather than replace, so the form stays underneath the terms screen. The back-stack
     * entry lets XDTermsFragment remove itself with popBackStack, and each tap adds a new
     * instance.
     */
    private void gotoXDTerms(){
        t = getFragmentManager().beginTransaction();
        t.add(flcontent.getId(), new XDTermsFragment());
        t.addToBackStack(null);
        t.commit();
    }


    /**
     * Checks run in this order and only the first failure is shown: empty username, empty
     * password, empty or mismatched confirmation, length under 6, then characters outside
     * checkStr. For example, "abc" with matching passwords "secret1" fails the length check with
     * reg_uesrname. "user-01" passes the length check but fails checkStr. Password length and
     * character failures share the reg_password message. Lengths are counted after trimming.
     */
    private void checkRegist(){
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_PASSWORD", "string")));
        }else if (TextUtils.isEmpty(confirm) || !password.equals(confirm)) {
            XDHelper.showToast(getActivity(), getResources().getString(
                    XDHelper.getIdentifier(getActivity(), "MSG_INPUT_CONFIRM", "string")));
        } else if (username.length() < 6) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_uesrname", "string")));
        } else if (password.length() < 6) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_password", "string")));
        } else if (!checkStr(username)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "XD_SDK_MSG_USERNAME_FAILS", "string")));
        } else if (!checkStr(password)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_password", "string")));
        } else {
            // Unlike the quick registration on the sign-in screen, the typed confirmation is
            // passed as the fourth argument.
            CometPassport.model().registSubmit(getActivity(), username, password, confirm);
        }
    }

    private void initView(){
        regist = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_confirm_password", "id"));
        confirmPwd.setTypeface(Typeface.DEFAULT);
        confirmPwd.setTransformationMethod(new PasswordTransformationMethod());
        // Together with the settings below, the keyboard action moves from username to password to
        // confirmation with Next, and finishes with Done.
        confirmPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);

        inputUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputUser.setNextFocusForwardId(inputPwd.getId());
        inputPwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPwd.setNextFocusForwardId(confirmPwd.getId());

        // The terms screen goes into this FrameLayout, so it must exist in the layout.
        flcontent = (FrameLayout)view.findViewById(XDHelper.getIdentifier(getActivity(), "framel_xd_regist", "id"));
        terms = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id"));
    }

    /**
     * No null checks here, so every view found by initView must exist in the layout or
     * registration throws a NullPointerException.
     */
    private void initListener(){
        close.setOnClickListener(this);
        regist.setOnClickListener(this);
        back.setOnClickListener(this);
        content.setOnClickListener(this);
        inputPwd.setOnClickListener(this);
        inputUser.setOnClickListener(this);
        confirmPwd.setOnClickListener(this);
        terms.setOnClickListener(this);
    }

    /**
     * Same whole-string rule as on the sign-in screen: letters, digits and underscores only, at
     * least one character.
     */
    private boolean checkStr(String str){
        return str.matches("^\\w+");
    }
}
