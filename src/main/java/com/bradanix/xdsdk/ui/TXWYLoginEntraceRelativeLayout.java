/*
 * Builds a login entry screen entirely in code, choosing a landscape or a portrait arrangement
 * once, from Utils.isHorizontal. Both arrangements add a centred, almost opaque panel holding a
 * close button, a logo and three login images stacked one below another. They then add a
 * FrameLayout that fills the whole screen. Each drawable and view id is found by name through
 * XDHelper.getIdentifier at run time, so those names must exist among the app's resources. Sizes
 * and margins pass through TxwyLayout.L1080P.w for widths and h for heights.
 */
package com.bradanix.xdsdk.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.TxwyLayout;
import com.bradanix.xdsdk.utils.Utils;

public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {

    /**
     * Kept because every resource lookup and child view constructor below needs it.
     */
    private Activity context;

    /**
     * The orientation is read only here, so a different orientation needs a new instance of this
     * view.
     */
    public TXWYLoginEntraceRelativeLayout(Activity context) {
        super(context);
        this.context = context;

        initBase();
        if (Utils.isHorizontal(context)) {
            initHorizontalView();
        } else {
            initPortraitView();
        }
    }

    /**
     * Sets the full-screen background drawable. It also gives this view MATCH_PARENT params, which
     * a parent's addView uses when it is called without params of its own.
     */
    private void initBase() {
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));

        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    /**
     * Landscape arrangement: a 1000 by 740 panel with a 45 top margin on the logo and 34 above the
     * first login image. The portrait arrangement differs only in those numbers.
     */
    private void initHorizontalView() {
        RelativeLayout relativeLayout_center = new RelativeLayout(context);
        LayoutParams mlp = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(740));
        mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The same id name is used in both arrangements, so the panel has one id whichever
        // arrangement was built.
        relativeLayout_center.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        relativeLayout_center.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_white", "drawable"));
        // Just below full opacity, so the screen background shows faintly through the panel.
        relativeLayout_center.setAlpha(0.97f);
        addView(relativeLayout_center, mlp);

        /* ---------------------------------- 关闭按钮 ---------------------------------- */
        RelativeLayout relativeLayout_close = new RelativeLayout(context);
        // A 76 by 76 area in the panel's top-right corner holds a 36 by 36 icon centred in it. The
        // id goes on this area, not on the icon.
        LayoutParams mlp_close = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        mlp_close.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout_close.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        relativeLayout_center.addView(relativeLayout_close, mlp_close);

        LayoutParams mlp_close_img = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        mlp_close_img.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView_close = new ImageView(context);
        imageView_close.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        relativeLayout_close.addView(imageView_close, mlp_close_img);
        /* ---------------------------------- 关闭按钮 ---------------------------------- */

        /* ---------------------------------- logo ---------------------------------- */
        ImageView imageView_logo = new ImageView(context);
        LayoutParams mlp_logo = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        mlp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Space between the panel's top edge and the logo.
        mlp_logo.topMargin = TxwyLayout.L1080P.h(45);
        imageView_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        imageView_logo.setImageResource(XDHelper.getIdentifier(context, "v2_splash_logo", "drawable"));
        relativeLayout_center.addView(imageView_logo, mlp_logo);
        /* ---------------------------------- logo ---------------------------------- */

        /* ---------------------------------- facebook登录 ---------------------------------- */
        ImageView imageView_fb = new ImageView(context);
        LayoutParams mlp_fb = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        // Reads the logo's id, so the logo's setId above must run before this line or the rule
        // points at the wrong view.
        mlp_fb.addRule(RelativeLayout.BELOW, imageView_logo.getId());
        mlp_fb.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp_fb.topMargin = TxwyLayout.L1080P.h(34);
        imageView_fb.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        imageView_fb.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        relativeLayout_center.addView(imageView_fb, mlp_fb);
        /* ---------------------------------- facebook登录 ---------------------------------- */

        /* ---------------------------------- google登录 ---------------------------------- */
        ImageView imageView_gg = new ImageView(context);
        LayoutParams mlp_gg = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        // Chains under the first login image. Each image in the stack is placed relative to the
        // one before, so reordering needs the BELOW ids changed too.
        mlp_gg.addRule(RelativeLayout.BELOW, imageView_fb.getId());
        mlp_gg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp_gg.topMargin = TxwyLayout.L1080P.h(10);
        imageView_gg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        imageView_gg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        relativeLayout_center.addView(imageView_gg, mlp_gg);
        /* ---------------------------------- google登录 ---------------------------------- */

        /* ---------------------------------- 游客登录 ---------------------------------- */
        ImageView imageView_guest = new ImageView(context);
        LayoutParams mlp_guest = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        // Last in the stack: placed under the second login image with the same 10 gap.
        mlp_guest.addRule(RelativeLayout.BELOW, imageView_gg.getId());
        mlp_guest.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp_guest.topMargin = TxwyLayout.L1080P.h(10);
        imageView_guest.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        imageView_guest.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_guest", "drawable"));
        relativeLayout_center.addView(imageView_guest, mlp_guest);
        /* ---------------------------------- 游客登录 ---------------------------------- */

        FrameLayout frameLayout = new FrameLayout(context);
        // Added to the root after the panel, so it is drawn above the panel and covers the whole
        // screen. Anything placed in it overlays the login panel.
        LayoutParams mlp_frame = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // START is set along with LEFT, so the frame keeps its place in right-to-left layouts as
        // well.
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, mlp_frame);
    }

    /**
     * Portrait arrangement: a 960 by 794 panel, with 60 above the logo and 60 above the first
     * login image. The rest matches the landscape build step for step, so a change to one usually
     * needs the same change in the other.
     */
    private void initPortraitView() {
        RelativeLayout relativeLayout_center = new RelativeLayout(context);
        LayoutParams mlp = new LayoutParams(TxwyLayout.L1080P.w(960), TxwyLayout.L1080P.h(794));
        mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout_center.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        relativeLayout_center.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_white", "drawable"));
        relativeLayout_center.setAlpha(0.97f);
        // Centred in the root with CENTER_IN_PARENT, like the landscape panel.
        addView(relativeLayout_center, mlp);

        /* ---------------------------------- 关闭按钮 ---------------------------------- */
        RelativeLayout relativeLayout_close = new RelativeLayout(context);
        // The same 76 by 76 close area in the panel's top-right corner, with the id on the area
        // rather than on the icon.
        LayoutParams mlp_close = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        mlp_close.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout_close.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        relativeLayout_center.addView(relativeLayout_close, mlp_close);

        ImageView imageView_close = new ImageView(context);
        LayoutParams mlp_close_img = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        mlp_close_img.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView_close.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        relativeLayout_close.addView(imageView_close, mlp_close_img);
        /* ---------------------------------- 关闭按钮 ---------------------------------- */

        /* ---------------------------------- logo ---------------------------------- */
        ImageView imageView_logo = new ImageView(context);
        LayoutParams mlp_logo = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        mlp_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Larger than the landscape margin of 45, using the extra panel height.
        mlp_logo.topMargin = TxwyLayout.L1080P.h(60);
        imageView_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        imageView_logo.setImageResource(XDHelper.getIdentifier(context, "v2_splash_logo", "drawable"));
        relativeLayout_center.addView(imageView_logo, mlp_logo);
        /* ---------------------------------- logo ---------------------------------- */

        /* ---------------------------------- facebook登录 ---------------------------------- */
        ImageView imageView_fb = new ImageView(context);
        LayoutParams mlp_fb = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        mlp_fb.addRule(RelativeLayout.BELOW, imageView_logo.getId());
        mlp_fb.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 60 here against 34 in landscape, so the stack sits lower in the taller panel.
        mlp_fb.topMargin = TxwyLayout.L1080P.h(60);
        imageView_fb.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        imageView_fb.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        relativeLayout_center.addView(imageView_fb, mlp_fb);
        /* ---------------------------------- facebook登录 ---------------------------------- */

        /* ---------------------------------- google登录 ---------------------------------- */
        ImageView imageView_gg = new ImageView(context);
        LayoutParams mlp_gg = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        // Same chaining as landscape: each login image is placed under the previous one's id,
        // which must be set first.
        mlp_gg.addRule(RelativeLayout.BELOW, imageView_fb.getId());
        mlp_gg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp_gg.topMargin = TxwyLayout.L1080P.h(10);
        imageView_gg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        imageView_gg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        relativeLayout_center.addView(imageView_gg, mlp_gg);
        /* ---------------------------------- google登录 ---------------------------------- */

        /* ---------------------------------- 游客登录 ---------------------------------- */
        ImageView imageView_guest = new ImageView(context);
        LayoutParams mlp_guest = new LayoutParams(TxwyLayout.L1080P.w(580), TxwyLayout.L1080P.h(160));
        mlp_guest.addRule(RelativeLayout.BELOW, imageView_gg.getId());
        mlp_guest.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mlp_guest.topMargin = TxwyLayout.L1080P.h(10);
        imageView_guest.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        imageView_guest.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_guest", "drawable"));
        relativeLayout_center.addView(imageView_guest, mlp_guest);
        /* ---------------------------------- 游客登录 ---------------------------------- */

        FrameLayout frameLayout = new FrameLayout(context);
        // Added last over the whole screen, drawn above the panel as in landscape.
        LayoutParams mlp_frame = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mlp_frame.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, mlp_frame);
    }
}
