/*
 * Fragment that inflates a layout found by name at runtime rather than through an R constant, so
 * the layout comes from the app that bundles this code.
 */
package com.bradanix.xdsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FacebookFragment extends Fragment {

    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int layoutId=inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_facebook_fragment","layout",inflater.getContext().getPackageName());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(layoutId,container,false);
        return view;
    }

}
