/*
 * Shows a store-review prompt from a layout found by name at run time, wiring its four buttons in
 * the constructor. Three buttons forward to listeners the caller sets afterwards through the
 * setters, and the fourth only dismisses the dialog. The listener buttons leave the dialog open,
 * so closing it after an answer is up to the caller.
 */
package com.bradanix.xdsdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bradanix.xdsdk.XDHelper;

/**
 * Asks the player to review the game in the store: review, wait (ask again later) or refuse. "None" closes it
 * with no answer.
 */
public class ReviewDialog extends Dialog {

    public interface OnReviewOnClickListener {
        void onReview();
    }

    public interface OnWaitOnClickListener {
        void onWait();
    }

    public interface OnRefuseOnClickListener {
        void onRefuse();
    }

    private OnReviewOnClickListener reviewListener;
    private OnWaitOnClickListener waitListener;
    private OnRefuseOnClickListener refuseListener;

    public ReviewDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and each button are looked up by resource name, so the names used here must
        // match the resource files.
        setContentView(XDHelper.getIdentifier(context, "txwy_review_dialog", "layout"));
        find("btn_review").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set the tap does nothing; a listener set later still takes
                // effect because the field is read at click time.
                if (reviewListener != null) reviewListener.onReview();
            }
        });
        find("btn_wait").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitListener != null) waitListener.onWait();
            }
        });
        find("btn_refuse").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refuseListener != null) refuseListener.onRefuse();
            }
        });
        find("btn_review_none").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View find(String name) {
        return findViewById(XDHelper.getIdentifier(getContext(), name, "id"));
    }

    public void setNoneVisibily(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
        find("btn_review_none").setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnReviewOnClickListener(OnReviewOnClickListener listener) {
        reviewListener = listener;
    }

    public void setOnWaitOnClickListener(OnWaitOnClickListener listener) {
        waitListener = listener;
    }

    public void setOnRefuseOnClickListener(OnRefuseOnClickListener listener) {
        refuseListener = listener;
    }
}
