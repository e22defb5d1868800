/*
 * Shows the SDK's login entrance layout and wires its close, Facebook, Google and guest buttons to
 * this activity's click handler. The intent's "type" extra picks one of three modes: a bug report,
 * a third-party payment web page built from saved account data, or the default login card with
 * optional auto sign-in. Results from other activities are passed on to the Google and Facebook
 * helpers. The back key goes first to the front fragment when that fragment handles it itself.
 */
package com.bradanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.bradanix.xdsdk.CometOptions;
import com.bradanix.xdsdk.CometPassport;
import com.bradanix.xdsdk.CometUtility;
import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.FacebookHelper;
import com.bradanix.xdsdk.GoogleHelper;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.fragment.FragmentBackHandler;
import com.bradanix.xdsdk.fragment.XDLoginFragment;
import com.bradanix.xdsdk.ui.TXWYLoginEntraceRelativeLayout;
import com.bradanix.xdsdk.utils.SP;

import java.util.List;
import java.util.Locale;

/**
 * The SDK's own screens: the login entrance with its login card, or, with a "type" extra, the bug report or
 * third-party payment page.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TXWYLoginEntraceRelativeLayout(this));
        // Listeners are attached before the mode is chosen, so the close and login buttons work in
        // every mode; views are found by resource name because the ids are looked up at runtime.
        for (String name : new String[]{"btn_close", "iv_fb_login", "iv_gg_login", "iv_guest_login"}) {
            findViewById(XDHelper.getIdentifier(this, name, "id")).setOnClickListener(this);
        }

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Only the exact strings "bugReport" and "thirdPay" pick those modes; a missing or unknown
        // type falls through to the login card.
        if ("bugReport".equals(type)) {
            CometPassport.model().bugReport(this, intent.getStringExtra("svrId"),
                    intent.getStringExtra("nickname"), intent.getStringExtra("version"));
        } else if ("thirdPay".equals(type)) {
            // The uid comes from saved data and is 0 when none is stored; the intent's string
            // values and the saved language are URL-encoded, while the host, appid and level are
            // inserted as they are.
            String url = String.format(Locale.CHINESE, "http://%s?appid=%s&uid=%s&productid=%s&svrid=%s&mark=%s&level=%s&l=%s",
                    CometOptions.getThirdPayHost(this), SP.getString(this, Constants.APPID, ""),
                    SP.getInt(this, Constants.UID, 0), CometUtility.urlencode(intent.getStringExtra("productid")),
                    CometUtility.urlencode(intent.getStringExtra("svrId")), CometUtility.urlencode(intent.getStringExtra("mark")),
                    intent.getIntExtra("level", 0), CometUtility.urlencode(SP.getString(this, Constants.LANGUAGE, "")));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            CometUtility.webView(this, bundle);
        } else {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(XDHelper.getIdentifier(this, "fl_content", "id"), new XDLoginFragment());
            // With the card on the back stack, a plain back press pops the card before it finishes
            // the activity.
            t.addToBackStack(null);
            t.commit();

            String inType = SP.getString(this, Constants.INTYPE, "");
            // Auto sign-in runs only when the extra is the string "true" and a login type has been
            // saved earlier.
            if ("true".equals(intent.getStringExtra("autologin")) && !TextUtils.isEmpty(inType)) {
                CometPassport.model().autoSignin(this, inType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == XDHelper.getIdentifier(this, "btn_close", "id")) {
            finish();
        } else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id")) {
            CometPassport.model().signWithGuest(this);
        } else if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")) {
            // The login type is saved before the Google flow starts, so it is already stored when
            // that flow's result comes back.
            SP.putString(this, Constants.LOGIN_TYPE, "google");
            GoogleHelper.getUsername(this);
        } else if (id == XDHelper.getIdentifier(this, "iv_fb_login", "id")) {
            FacebookHelper.islogin = true;
            FacebookHelper.model().doLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers whatever its request code, so each helper has to
        // ignore results that are not its own.
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The front fragment is taken as the last one in the manager's list; with no fragments,
        // the default back handling runs.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment front = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        if (front instanceof FragmentBackHandler) {
            ((FragmentBackHandler) front).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
