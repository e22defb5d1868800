/*
 * Builds a login panel entirely in code as a full-screen transparent RelativeLayout that holds one
 * centred card. The constructor sets up the root and then calls exactly one of two builders,
 * chosen by Utils.isHorizontal. Both builders create the same widgets with the same resource-named
 * ids: back and close areas, a logo, account and password rows, register and login buttons, two
 * text links, and a bottom bar with Google and Facebook buttons. They differ only in sizes,
 * margins and how the parts are anchored. The class attaches no click handlers; the widgets are
 * reachable only through their ids.
 */
package com.bradanix.xdsdk.ui;

import static com.bradanix.xdsdk.utils.TxwyLayout.L1080P;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanix.xdsdk.XDHelper;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.Utils;
import com.bradanix.xdsdk.wight.ClearableEditText;

/**
 * Layout-only view. Each widget is resolved by name through XDHelper.getIdentifier, and each size
 * passes through L1080P.w, L1080P.h or L1080P.getFontSize.
 */
public class TxwyLoginRelativelayout extends RelativeLayout {

    private final String TAG = "TxwyLoginRelativelayout";

    /**
     * Fixed ids for the two input rows and their icons. Sibling rules such as BELOW and RIGHT_OF
     * need a real id to refer to. Two of these sit inside contentLayout and two inside the rows,
     * and RelativeLayout resolves rules only among siblings.
     */
    private final int ID_ACCOUNT_LAYOUT = 0x457;//1111
    private final int ID_ACCOUNT_LAYOUT_ICON = 0x8ae;//2222
    private final int ID_PASSWORD_LAYOUT = 0xd05;//3333
    private final int ID_PASSWORD_LAYOUT_ICON = 0x115c;//4444

    /**
     * The Activity is used for every child view's constructor and for every resource lookup, so it
     * must stay usable until construction ends.
     */
    private Activity context;

    /**
     * The orientation choice is made once here, and nothing in this class switches layouts
     * afterward. initBase runs first so the root has its background and layout params before any
     * child is added.
     */
    public TxwyLoginRelativelayout(Activity context) {
        super(context);
        this.context = context;
        initBase();
        // Only one of the two builders runs. Running both would add two cards with duplicate ids
        // to the same root.
        if(Utils.isHorizontal(context)){
            initHorizontalView();
        }else {
            initPortraitView();
        }
    }

    /**
     * Prepares the root container shared by both builders.
     */
    private void initBase() {
        // With a transparent root, only the card and its children draw, so whatever lies behind
        // this view stays visible around the card.
        setBackgroundColor(Color.TRANSPARENT);
        this.getResources().getConfiguration().orientation=Configuration.ORIENTATION_LANDSCAPE;
        // MATCH_PARENT in both directions lets CENTER_IN_PARENT on the card centre it across the
        // whole area this view is given.
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
    }

    /**
     *横屏
     */
    private void initHorizontalView() {
        // Landscape arrangement: the logo sits in a left column, and the input rows and buttons
        // are anchored to the card's right edge.
        LogUtil.d(TAG,"横屏");
        //背景区域
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The card is 1000 wide and 670 tall, in the values passed to L1080P.w and L1080P.h. Every
        // later margin in this method is measured inside it.
        LayoutParams layoutParams = new LayoutParams(L1080P.w(1000),L1080P.h(670));
        layoutParams.addRule(CENTER_IN_PARENT);
        // Alpha on the card also applies to every child, including text and buttons, so the whole
        // panel is drawn at 97% opacity.
        contentLayout.setAlpha(0.97f);
        // The drawable name is resolved at run time. If the host's resources lack a drawable with
        // this name, the card's background comes from whatever id XDHelper.getIdentifier returns.
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_mainbg","drawable"));
        this.addView(contentLayout,layoutParams);

        // 返回按钮区域
        RelativeLayout backLayout = new RelativeLayout(context);
        // The back area is 61 by 79, larger than its 21 by 39 image. Because the container carries
        // the btn_back id, anything using that id gets the larger area.
        LayoutParams layoutParams1 = new LayoutParams(L1080P.w(61),L1080P.h(79));
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.addRule(ALIGN_PARENT_LEFT);
        // setId is called before the view is added, so the id is in place when the tree is first
        // attached and findViewById can reach it.
        backLayout.setId(XDHelper.getIdentifier(context,"btn_back","id"));
        contentLayout.addView(backLayout,layoutParams1);

        // 添加返回按钮内容
        LayoutParams layoutParams2 = new LayoutParams(L1080P.w(21),L1080P.h(39));
        // Centring the small image inside its container pads it evenly. For example, (61 − 21) / 2
        // = 20 on each side horizontally, in the values given to L1080P.w.
        layoutParams2.addRule(CENTER_IN_PARENT);
        ImageView backImg = new ImageView(context);
        backImg.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_back","drawable"));
        backLayout.addView(backImg,layoutParams2);

        //关闭按钮区域
        RelativeLayout closeLayout = new RelativeLayout(context);
        // The close area mirrors the back area at the top-right corner, as a 76 by 76 container
        // holding a centred 36 by 36 image.
        LayoutParams layoutParams3 = new LayoutParams(L1080P.w(76),L1080P.h(76));
        layoutParams3.addRule(ALIGN_PARENT_TOP);
        layoutParams3.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context,"btn_close","id"));
        contentLayout.addView(closeLayout,layoutParams3);

        // 添加关闭按钮内容
        LayoutParams layoutParams4 = new LayoutParams(L1080P.w(36),L1080P.h(36));
        layoutParams4.addRule(CENTER_IN_PARENT);
        ImageView closeImg = new ImageView(context);
        closeImg.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_close","drawable"));
        closeLayout.addView(closeImg,layoutParams4);

        // logo
        ImageView logoImg = new ImageView(context);
        // The logo uses the landscape drawable v3_txwy_logo at 264 by 219. The portrait builder
        // uses a different drawable and size.
        LayoutParams layoutParams5 = new LayoutParams(L1080P.w(264), L1080P.h(219));
        layoutParams5.addRule(ALIGN_PARENT_TOP);
        layoutParams5.addRule(ALIGN_PARENT_LEFT);
        // The margins 168 down and 30 across place the logo in the left column, clear of the
        // 590-wide input rows anchored on the right.
        layoutParams5.topMargin = L1080P.h(168);
        layoutParams5.leftMargin = L1080P.w(30);
        logoImg.setId(XDHelper.getIdentifier(context,"iv_logo","id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context,"v3_txwy_logo","drawable"));
        contentLayout.addView(logoImg,layoutParams5);

        // 账号输入框区域
        RelativeLayout inputAccountLayout = new RelativeLayout(context);
        // Setting the id here, before layoutParams9 reads it through getId, is required. Without
        // it, getId would return View.NO_ID and the password row's BELOW rule would not anchor to
        // this row.
        inputAccountLayout.setId(ID_ACCOUNT_LAYOUT);
        // The row is 590 by 98. Its top margin of 90 and right margin of 90 fix the top-right
        // corner that the rest of the right-hand column stacks below.
        LayoutParams layoutParams6 = new LayoutParams(L1080P.w(590),L1080P.h(98));
        layoutParams6.addRule(ALIGN_PARENT_TOP);
        layoutParams6.addRule(ALIGN_PARENT_RIGHT);
        layoutParams6.topMargin = L1080P.h(90);
        layoutParams6.rightMargin = L1080P.w(90);
        // The same rounded drawable backs both the row and the EditText inside it, so the field
        // blends into its row.
        inputAccountLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        contentLayout.addView(inputAccountLayout,layoutParams6);

        //账户icon
        View viewIcon = new View(context);
        // The icon sits 26 in from the row's left edge and is 36 wide, so its right edge is at 62.
        // The EditText is placed to the right of this edge.
        LayoutParams layoutParams7 = new LayoutParams(L1080P.w(36),L1080P.h(51));
        layoutParams7.addRule(ALIGN_PARENT_LEFT);
        layoutParams7.addRule(CENTER_VERTICAL);
        layoutParams7.leftMargin = L1080P.w(26);
        viewIcon.setId(ID_ACCOUNT_LAYOUT_ICON);
        viewIcon.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_ico_user","drawable"));
        inputAccountLayout.addView(viewIcon,layoutParams7);

        //input layout
        ClearableEditText accountEditText = new ClearableEditText(context);
        // MATCH_PARENT width combined with RIGHT_OF makes the field stretch from the icon to the
        // row's right edge. With the icon ending at 62 and a 24 margin, the field starts at 86 and
        // spans 590 − 86 = 504, in L1080P.w values.
        LayoutParams layoutParams8 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(98));
        // viewIcon.getId() is read after setId, so this rule gets ID_ACCOUNT_LAYOUT_ICON rather
        // than View.NO_ID.
        layoutParams8.addRule(RIGHT_OF,viewIcon.getId());
        layoutParams8.addRule(CENTER_VERTICAL);
        layoutParams8.leftMargin = L1080P.w(24);
        // Gravity applies to the text inside the field, keeping typed text and the hint at the
        // left and vertically centred.
        accountEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // getString throws Resources.NotFoundException if the looked-up id is not a string
        // resource, which would abort this constructor. The same applies to every getString call
        // below.
        accountEditText.setHint(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_INPUT_USERNAME","string")));
        accountEditText.setSingleLine();
        accountEditText.setTextColor(Color.BLACK);
        // With COMPLEX_UNIT_PX the value from L1080P.getFontSize is taken as raw pixels, so the
        // user's system font scale is not applied to it.
        accountEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        accountEditText.setId(XDHelper.getIdentifier(context,"et_input_username","id"));
        accountEditText.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        inputAccountLayout.addView(accountEditText,layoutParams8);

        // 密码输入框区域
        RelativeLayout inputPasswordLayout = new RelativeLayout(context);
        inputPasswordLayout.setId(ID_PASSWORD_LAYOUT);
        LayoutParams layoutParams9 = new LayoutParams(L1080P.w(590),L1080P.h(98));
        // BELOW uses the account row's id, and both rows are children of contentLayout, so the
        // rule resolves. A top margin of 20 leaves a gap between the two 98-tall rows.
        layoutParams9.addRule(BELOW,inputAccountLayout.getId());
        layoutParams9.addRule(ALIGN_PARENT_RIGHT);
        layoutParams9.topMargin = L1080P.h(20);
        layoutParams9.rightMargin = L1080P.w(90);
        inputPasswordLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        contentLayout.addView(inputPasswordLayout,layoutParams9);

        //密码icon
        View viewPwd = new View(context);
        // The password icon is 42 tall against the account icon's 51. Both are vertically centred,
        // so each stays centred in its 98-tall row.
        LayoutParams layoutParams10 = new LayoutParams(L1080P.w(36),L1080P.h(42));
        layoutParams10.addRule(ALIGN_PARENT_LEFT);
        layoutParams10.addRule(CENTER_VERTICAL);
        layoutParams10.leftMargin = L1080P.w(26);
        viewPwd.setId(ID_PASSWORD_LAYOUT_ICON);
        viewPwd.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_ico_pwd","drawable"));
        inputPasswordLayout.addView(viewPwd,layoutParams10);

        //input layout
        ClearableEditText passwordEditText = new ClearableEditText(context);
        // Built like the account field: it fills the row to the right of the password icon,
        // starting 24 after it, and is 98 tall.
        LayoutParams layoutParams11 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(98));
        layoutParams11.addRule(RIGHT_OF,viewPwd.getId());
        layoutParams11.addRule(CENTER_VERTICAL);
        layoutParams11.leftMargin = L1080P.w(24);
        passwordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordEditText.setHint(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_INPUT_PASSWORD","string")));
        passwordEditText.setSingleLine();
        passwordEditText.setTextColor(Color.BLACK);
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        passwordEditText.setId(XDHelper.getIdentifier(context,"et_input_password","id"));
        passwordEditText.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        inputPasswordLayout.addView(passwordEditText,layoutParams11);

        // 注册按钮
        Button registerBtn = new Button(context);
        // Each button is 280 wide and is aligned to one edge of the 590-wide password row, so a
        // gap of 590 − 2 × 280 = 30 remains between them.
        LayoutParams layoutParams12 = new LayoutParams(L1080P.w(280),L1080P.h(88));
        layoutParams12.addRule(BELOW,inputPasswordLayout.getId());
        // ALIGN_LEFT, together with the login button's ALIGN_RIGHT, ties both buttons to the
        // password row's edges instead of to the card. Moving that row moves the buttons with it.
        layoutParams12.addRule(ALIGN_LEFT,inputPasswordLayout.getId());
        layoutParams12.topMargin = L1080P.h(32);
        registerBtn.setId(XDHelper.getIdentifier(context,"btn_register","id"));
        registerBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_register_button","drawable"));
        registerBtn.setTextColor(Color.WHITE);
        registerBtn.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_REGISTER","string")));
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        registerBtn.setGravity(Gravity.CENTER);
        // setBackgroundResource can apply the drawable's own padding. Calling setPadding
        // afterwards replaces it with 1 on each side, which leaves the label nearly the full
        // button area.
        registerBtn.setPadding(1,1,1,1);
        contentLayout.addView(registerBtn,layoutParams12);

        // 登录按钮
        Button loginBtn = new Button(context);
        LayoutParams layoutParams13 = new LayoutParams(L1080P.w(280),L1080P.h(88));
        layoutParams13.addRule(BELOW,inputPasswordLayout.getId());
        // The login button shares the register button's top margin of 32, so both tops line up
        // under the password row.
        layoutParams13.addRule(ALIGN_RIGHT,inputPasswordLayout.getId());
        layoutParams13.topMargin = L1080P.h(32);
        loginBtn.setId(XDHelper.getIdentifier(context,"btn_submit","id"));
        loginBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_button","drawable"));
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_LOGIN","string")));
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setPadding(1,1,1,1);
        contentLayout.addView(loginBtn,layoutParams13);

        // 忘记密码
        TextView forgetPwd = new TextView(context);
        // Wrap-content sizing lets the link grow with the translated text. Its left edge stays
        // tied to the register button while its right edge is free.
        LayoutParams layoutParams14 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The register button's id was set before this line reads it, so the link can anchor below
        // that button. Column height: 90 + 98 + 20 + 98 + 32 + 88 = 426, then 24 more before this
        // text, in L1080P.h values.
        layoutParams14.addRule(BELOW,registerBtn.getId());
        layoutParams14.addRule(ALIGN_LEFT,registerBtn.getId());
        layoutParams14.topMargin = L1080P.h(24);
        forgetPwd.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_FORGET_PASSWORD","string")));
        forgetPwd.setTextColor(0xff8b6e64);
        forgetPwd.setId(XDHelper.getIdentifier(context,"tv_forget_password","id"));
        forgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        contentLayout.addView(forgetPwd,layoutParams14);

        // 注册页面
        TextView registerPage = new TextView(context);
        // The register-page link mirrors the forgot-password link under the login button.
        // ALIGN_RIGHT keeps it flush with that button's right edge, so longer text extends
        // leftward.
        LayoutParams layoutParams19 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams19.addRule(BELOW,loginBtn.getId());
        layoutParams19.addRule(ALIGN_RIGHT,loginBtn.getId());
        layoutParams19.topMargin = L1080P.h(24);
        registerPage.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_REGISTER_PAGE","string")));
        registerPage.setTextColor(0xff8b6e64);
        registerPage.setId(XDHelper.getIdentifier(context,"tv_register","id"));
        registerPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        contentLayout.addView(registerPage,layoutParams19);

        // 第三方快捷登录
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The bottom bar is 120 tall at the card's bottom. Of the card's 670, that leaves 550
        // above it, which the stack of about 450 plus the link's text height must fit into.
        LayoutParams layoutParams15 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(120));
        layoutParams15.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_mainbg_bottom","drawable"));
        contentLayout.addView(bottomLayout,layoutParams15);

        // google
        Button googleBtn = new Button(context);
        // The Google button anchors the bar's right-to-left chain: it sits 90 in from the right
        // edge, and the Facebook button and text are placed relative to it.
        LayoutParams layoutParams16 = new LayoutParams(L1080P.w(54),L1080P.h(54));
        layoutParams16.addRule(CENTER_VERTICAL);
        layoutParams16.addRule(ALIGN_PARENT_RIGHT);
        layoutParams16.rightMargin = L1080P.w(90);
        googleBtn.setId(XDHelper.getIdentifier(context,"btn_gg_login","id"));
        googleBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_btn_small_google","drawable"));
        bottomLayout.addView(googleBtn,layoutParams16);

        // Facebook
        Button facebookBtn = new Button(context);
        LayoutParams layoutParams17 = new LayoutParams(L1080P.w(54),L1080P.h(54));
        layoutParams17.addRule(CENTER_VERTICAL);
        // LEFT_OF needs googleBtn's id, which is set a few lines above. Reading it earlier would
        // leave the Facebook button unanchored in the bar.
        layoutParams17.addRule(LEFT_OF,googleBtn.getId());
        layoutParams17.rightMargin = L1080P.w(30);
        facebookBtn.setId(XDHelper.getIdentifier(context,"btn_fb_login","id"));
        facebookBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_btn_small_facebook","drawable"));
        bottomLayout.addView(facebookBtn,layoutParams17);

        // 其他登录
        TextView otherAlert = new TextView(context);
        // The text's right edge lands at 90 + 54 + 30 + 54 + 60 = 288 from the bar's right edge,
        // and it grows leftward with its content.
        LayoutParams layoutParams18 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // facebookBtn's id is set before this read, so the chain of google, then facebook, then
        // text resolves. All three are children of bottomLayout.
        layoutParams18.addRule(LEFT_OF,facebookBtn.getId());
        layoutParams18.rightMargin = L1080P.w(60);
        layoutParams18.addRule(CENTER_VERTICAL);
        otherAlert.setTextColor(0xff8b6e64);
        otherAlert.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        otherAlert.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_THIRD_LOGIN","string")));
        bottomLayout.addView(otherAlert,layoutParams18);

    }

    /**
     * 竖屏
     */
    private void initPortraitView() {
        // Portrait arrangement: the logo and input rows are centred horizontally in a single
        // column, and the buttons split the row width.
        LogUtil.d(TAG,"竖屏");
        //背景区域
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The card is 960 wide and 968 tall. It is narrower than in landscape but taller, to hold
        // the stacked column.
        LayoutParams layoutParams = new LayoutParams(L1080P.w(960),L1080P.h(968));
        layoutParams.addRule(CENTER_IN_PARENT);
        contentLayout.setAlpha(0.97f);
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_mainbg","drawable"));
        this.addView(contentLayout,layoutParams);

        // 返回按钮区域
        RelativeLayout backLayout = new RelativeLayout(context);
        LayoutParams layoutParams1 = new LayoutParams(L1080P.w(61),L1080P.h(79));
        layoutParams1.addRule(ALIGN_PARENT_TOP);
        layoutParams1.addRule(ALIGN_PARENT_LEFT);
        backLayout.setId(XDHelper.getIdentifier(context,"btn_back","id"));
        contentLayout.addView(backLayout,layoutParams1);

        // 添加返回按钮内容
        LayoutParams layoutParams2 = new LayoutParams(L1080P.w(21),L1080P.h(39));
        layoutParams2.addRule(CENTER_IN_PARENT);
        ImageView backImg = new ImageView(context);
        backImg.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_back","drawable"));
        backLayout.addView(backImg,layoutParams2);

        //关闭按钮区域
        RelativeLayout closeLayout = new RelativeLayout(context);
        LayoutParams layoutParams3 = new LayoutParams(L1080P.w(76),L1080P.h(76));
        layoutParams3.addRule(ALIGN_PARENT_TOP);
        layoutParams3.addRule(ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context,"btn_close","id"));
        contentLayout.addView(closeLayout,layoutParams3);

        // 添加关闭按钮内容
        LayoutParams layoutParams4 = new LayoutParams(L1080P.w(36),L1080P.h(36));
        layoutParams4.addRule(CENTER_IN_PARENT);
        ImageView closeImg = new ImageView(context);
        closeImg.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_close","drawable"));
        closeLayout.addView(closeImg,layoutParams4);

        // logo
        ImageView logoImg = new ImageView(context);
        // The portrait logo is a wider, shorter image (528 by 120) taken from v3_txwy_main_logo,
        // centred at the top instead of in a side column.
        LayoutParams layoutParams5 = new LayoutParams(L1080P.w(528), L1080P.h(120));
        layoutParams5.addRule(ALIGN_PARENT_TOP);
        // CENTER_HORIZONTAL within contentLayout centres the logo across the card's 960 width.
        layoutParams5.addRule(CENTER_HORIZONTAL);
        layoutParams5.topMargin = L1080P.h(60);
        logoImg.setId(XDHelper.getIdentifier(context,"iv_logo","id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context,"v3_txwy_main_logo","drawable"));
        contentLayout.addView(logoImg,layoutParams5);

        // 账号输入框区域
        RelativeLayout inputAccountLayout = new RelativeLayout(context);
        inputAccountLayout.setId(ID_ACCOUNT_LAYOUT);
        // The rows grow to 800 by 122 and hang BELOW the logo. The field inside stays 98 tall, so
        // centring leaves (122 − 98) / 2 = 12 above and below it.
        LayoutParams layoutParams6 = new LayoutParams(L1080P.w(800),L1080P.h(122));
        // logoImg's id is set earlier in this method, which lets the account row stack under it.
        // Running down the column: 60 + 120 + 54 = 234 to the row's top.
        layoutParams6.addRule(BELOW,logoImg.getId());
        layoutParams6.addRule(CENTER_HORIZONTAL);
        layoutParams6.topMargin = L1080P.h(54);
        inputAccountLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        contentLayout.addView(inputAccountLayout,layoutParams6);

        //账户icon
        View viewIcon = new View(context);
        LayoutParams layoutParams7 = new LayoutParams(L1080P.w(36),L1080P.h(51));
        layoutParams7.addRule(ALIGN_PARENT_LEFT);
        layoutParams7.addRule(CENTER_VERTICAL);
        layoutParams7.leftMargin = L1080P.w(26);
        viewIcon.setId(ID_ACCOUNT_LAYOUT_ICON);
        viewIcon.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_ico_user","drawable"));
        inputAccountLayout.addView(viewIcon,layoutParams7);

        //input layout
        ClearableEditText accountEditText = new ClearableEditText(context);
        // The portrait field keeps the landscape height of 98, not the row's 122. It is centred
        // vertically and starts 86 from the row's left edge, as in landscape.
        LayoutParams layoutParams8 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(98));
        layoutParams8.addRule(RIGHT_OF,viewIcon.getId());
        layoutParams8.addRule(CENTER_VERTICAL);
        layoutParams8.leftMargin = L1080P.w(24);
        accountEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        accountEditText.setHint(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_INPUT_USERNAME","string")));
        accountEditText.setSingleLine();
        accountEditText.setTextColor(Color.BLACK);
        accountEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        accountEditText.setId(XDHelper.getIdentifier(context,"et_input_username","id"));
        accountEditText.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        inputAccountLayout.addView(accountEditText,layoutParams8);

        // 密码输入框区域
        RelativeLayout inputPasswordLayout = new RelativeLayout(context);
        inputPasswordLayout.setId(ID_PASSWORD_LAYOUT);
        // With a gap of 26, the password row starts at 234 + 122 + 26 = 382 and ends at 504, in
        // L1080P.h values.
        LayoutParams layoutParams9 = new LayoutParams(L1080P.w(800),L1080P.h(122));
        layoutParams9.addRule(BELOW,inputAccountLayout.getId());
        layoutParams9.addRule(CENTER_HORIZONTAL);
        layoutParams9.topMargin = L1080P.h(26);
        inputPasswordLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        contentLayout.addView(inputPasswordLayout,layoutParams9);

        //密码icon
        View viewPwd = new View(context);
        LayoutParams layoutParams10 = new LayoutParams(L1080P.w(36),L1080P.h(42));
        layoutParams10.addRule(ALIGN_PARENT_LEFT);
        layoutParams10.addRule(CENTER_VERTICAL);
        layoutParams10.leftMargin = L1080P.w(26);
        viewPwd.setId(ID_PASSWORD_LAYOUT_ICON);
        viewPwd.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_ico_pwd","drawable"));
        inputPasswordLayout.addView(viewPwd,layoutParams10);

        //input layout
        ClearableEditText passwordEditText = new ClearableEditText(context);
        LayoutParams layoutParams11 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(98));
        layoutParams11.addRule(RIGHT_OF,viewPwd.getId());
        layoutParams11.addRule(CENTER_VERTICAL);
        layoutParams11.leftMargin = L1080P.w(24);
        passwordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordEditText.setHint(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_INPUT_PASSWORD","string")));
        passwordEditText.setSingleLine();
        passwordEditText.setTextColor(Color.BLACK);
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        passwordEditText.setId(XDHelper.getIdentifier(context,"et_input_password","id"));
        passwordEditText.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_edittext","drawable"));
        inputPasswordLayout.addView(passwordEditText,layoutParams11);

        // 注册按钮
        Button registerBtn = new Button(context);
        // The buttons are 380 by 115 here. Aligned to the 800-wide row's two edges, they leave 800
        // − 2 × 380 = 40 between them.
        LayoutParams layoutParams12 = new LayoutParams(L1080P.w(380),L1080P.h(115));
        layoutParams12.addRule(BELOW,inputPasswordLayout.getId());
        layoutParams12.addRule(ALIGN_LEFT,inputPasswordLayout.getId());
        layoutParams12.topMargin = L1080P.h(54);
        registerBtn.setId(XDHelper.getIdentifier(context,"btn_register","id"));
        registerBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_register_button","drawable"));
        registerBtn.setTextColor(Color.WHITE);
        registerBtn.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_REGISTER","string")));
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        registerBtn.setGravity(Gravity.CENTER);
        registerBtn.setPadding(1,1,1,1);
        contentLayout.addView(registerBtn,layoutParams12);

        // 登录按钮
        Button loginBtn = new Button(context);
        LayoutParams layoutParams13 = new LayoutParams(L1080P.w(380),L1080P.h(115));
        layoutParams13.addRule(BELOW,inputPasswordLayout.getId());
        // ALIGN_RIGHT on the password row mirrors the register button's ALIGN_LEFT. With a 54
        // margin both buttons span 558 to 673.
        layoutParams13.addRule(ALIGN_RIGHT,inputPasswordLayout.getId());
        layoutParams13.topMargin = L1080P.h(54);
        loginBtn.setId(XDHelper.getIdentifier(context,"btn_submit","id"));
        loginBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_button","drawable"));
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_LOGIN","string")));
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(40));
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setPadding(1,1,1,1);
        contentLayout.addView(loginBtn,layoutParams13);

        // 忘记密码
        TextView forgetPwd = new TextView(context);
        LayoutParams layoutParams14 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams14.addRule(BELOW,registerBtn.getId());
        layoutParams14.addRule(ALIGN_LEFT,registerBtn.getId());
        // The links sit 32 below the buttons, starting at 705. That leaves 968 − 120 − 705 = 143
        // above the bottom bar for the text, in L1080P.h values.
        layoutParams14.topMargin = L1080P.h(32);
        forgetPwd.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_FORGET_PASSWORD","string")));
        forgetPwd.setTextColor(0xff8b6e64);
        forgetPwd.setId(XDHelper.getIdentifier(context,"tv_forget_password","id"));
        forgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        contentLayout.addView(forgetPwd,layoutParams14);

        // 注册页面
        TextView registerPage = new TextView(context);
        LayoutParams layoutParams19 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams19.addRule(BELOW,loginBtn.getId());
        layoutParams19.addRule(ALIGN_RIGHT,loginBtn.getId());
        layoutParams19.topMargin = L1080P.h(32);
        registerPage.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_REGISTER_PAGE","string")));
        registerPage.setTextColor(0xff8b6e64);
        registerPage.setId(XDHelper.getIdentifier(context,"tv_register","id"));
        registerPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        contentLayout.addView(registerPage,layoutParams19);

        // 第三方快捷登录
        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The bottom bar is built as in landscape: 120 tall, pinned to the card's bottom, and full
        // width.
        LayoutParams layoutParams15 = new LayoutParams(LayoutParams.MATCH_PARENT,L1080P.h(120));
        layoutParams15.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_round_mainbg_bottom","drawable"));
        contentLayout.addView(bottomLayout,layoutParams15);

        // google
        Button googleBtn = new Button(context);
        LayoutParams layoutParams16 = new LayoutParams(L1080P.w(54),L1080P.h(54));
        layoutParams16.addRule(CENTER_VERTICAL);
        layoutParams16.addRule(ALIGN_PARENT_RIGHT);
        layoutParams16.rightMargin = L1080P.w(90);
        googleBtn.setId(XDHelper.getIdentifier(context,"btn_gg_login","id"));
        googleBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_btn_small_google","drawable"));
        bottomLayout.addView(googleBtn,layoutParams16);

        // Facebook
        Button facebookBtn = new Button(context);
        LayoutParams layoutParams17 = new LayoutParams(L1080P.w(54),L1080P.h(54));
        layoutParams17.addRule(CENTER_VERTICAL);
        // The same right-to-left chain as in landscape, so the Facebook button sits 30 left of the
        // Google button.
        layoutParams17.addRule(LEFT_OF,googleBtn.getId());
        layoutParams17.rightMargin = L1080P.w(30);
        facebookBtn.setId(XDHelper.getIdentifier(context,"btn_fb_login","id"));
        facebookBtn.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_xd_btn_small_facebook","drawable"));
        bottomLayout.addView(facebookBtn,layoutParams17);

        // 其他登录
        TextView otherAlert = new TextView(context);
        LayoutParams layoutParams18 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The text is placed left of the Facebook button with a 60 gap and grows leftward. Very
        // long translated text could reach the bar's left edge.
        layoutParams18.addRule(LEFT_OF,facebookBtn.getId());
        layoutParams18.rightMargin = L1080P.w(60);
        layoutParams18.addRule(CENTER_VERTICAL);
        otherAlert.setTextColor(0xff8b6e64);
        otherAlert.setTextSize(TypedValue.COMPLEX_UNIT_PX,L1080P.getFontSize(35));
        otherAlert.setText(context.getResources().getString(XDHelper.getIdentifier(context,"TXWY_XD_THIRD_LOGIN","string")));
        bottomLayout.addView(otherAlert,layoutParams18);

    }
}
