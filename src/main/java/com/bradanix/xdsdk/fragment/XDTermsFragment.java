/*
 * Terms screen stacked over the registration form. Agree stores TERMS_AGREE as true in SP and pops
 * this screen, but only when both checkboxes are ticked; otherwise it shows a toast. Through
 * FragmentBackHandler, a Back press opens a confirmation dialog instead of leaving. Confirming
 * starts the home screen, and cancelling only closes the dialog.
 */
package com.bradanix.xdsdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.SP;

public class XDTermsFragment extends Fragment implements View.OnClickListener, FragmentBackHandler{

    View view;

    CheckBox terms1,terms2;
    Button agree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_terms_fragment", "layout"), container, false);
        initView();
        initListener();
        return view;
    }

    /**
     * The checkboxes also send clicks here, but only the agree button's id triggers any action.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == agree.getId()){
            if (terms1.isChecked() && terms2.isChecked()){
                // Written before popping; this class never writes false.
                SP.putBoolean(getActivity(), Constants.TERMS_AGREE,true);
                getFragmentManager().popBackStack();
            }else {
                // Shown when either box is unticked; the screen stays open.
                XDHelper.showToast(getActivity(), getActivity().getResources().getString(XDHelper.getIdentifier(getActivity(),"TXWY_PLEASE_CHECK_TERMS","string")));
            }
        }
    }

    private void initView(){
        terms1 = (CheckBox) view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms1", "id"));
        terms2 = (CheckBox) view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms2", "id"));
        agree = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btnAgree", "id"));
        TextView tvTerms1 = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tvTerms1", "id"));
        TextView tvTerms2 = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tvTerms2", "id"));
        // Lets long terms text scroll inside each TextView.
        tvTerms1.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTerms2.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initListener(){
        terms1.setOnClickListener(this);
        terms2.setOnClickListener(this);
        agree.setOnClickListener(this);
    }
    /**
     * Returns true in every case after showing the dialog; this method never pops the fragment.
     */
    @Override
    public boolean onBackPressed() {
        Dialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                setMessage(getActivity().getString(XDHelper.getIdentifier(
                        getActivity(), "MSG_QUIT_ALERT_INFO", "string")))
                .setPositiveButton(getActivity().getString(XDHelper.getIdentifier(getActivity(),
                                "ERROR_CONFIRM",
                                "string")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting the home activity with CATEGORY_HOME moves the app to
                                // the background; it does not finish this activity or remove the
                                // terms screen.
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                            }
                        })
                .setNegativeButton(getActivity().getString(XDHelper.getIdentifier(getActivity(),
                                "MESSAGE_UPDATE_CANCEL",
                                "string")),
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the dialog closes on the button press and the terms
                            // screen stays.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        alertDialog.show();
        return true;
    }
}
