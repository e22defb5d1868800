/*
 * Names the keys under which the SDK reads and writes values through SP. CometUtility uses
 * LANGUAGE, PUBKEY, ADVERTISING_ID, CUSTOM_DEVICE_ID, LOGIN_UNAME and LOGIN_PASSWORD this way.
 * Most values spell the field name exactly, but those from WEGAMES_PLATFORM_UID onward (except
 * CUSTOM_DEVICE_ID) are lowercase strings that differ from their names, and the string is what
 * gets persisted. The fields are public static and not final, so assigning one at runtime
 * redirects every later read and write.
 */
package com.bradanix.xdsdk;

public class Constants {
    public static String APPID = "APPID";
    public static String APPKEY = "APPKEY";

    public static String FACKBOOK_APP_ID = "FACKBOOK_APP_ID";
    public static String FUID = "FUID";
    public static String DEVICEID = "DEVICEID";
    public static String IS_SIGN = "IS_SIGN";
    public static String PASSPORT = "PASSPORT";
    public static String SID = "SID";
    public static String XD_UNAME = "XD_UNAME";
    public static String XD_UID = "XD_UID";

    /**
     * CometUtility.verifyPassword counts the login as present only when both this key and
     * LOGIN_PASSWORD hold non-empty strings.
     */
    public static String LOGIN_UNAME = "LOGIN_UNAME";
    public static String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static String LOGIN_PASSWORD_TEXT = "LOGIN_PASSWORD_TEXT";

    public static String XD_OPENID = "XD_OPENID";
    public static String INVITER_UID = "INVITER_UID";

    public static String GOOGLE_THIRDPAY = "GOOGLE_THIRDPAY";
    public static String WEB_PAYMENT_LEVEL = "WEB_PAYMENT_LEVEL";

    public static String NOTFIRST = "NOTFIRST";
    public static String IS_BINDPHONENUM = "IS_BINDPHONENUM";

    public static String USERNAME = "USERNAME";
    public static String EMAIL = "EMAIL";
    public static String GOOGLE_OPENID = "GOOGLE_OPENID";

    public static String INTYPE = "INTYPE";

    public static String UID = "UID";

    public static String THIRD_PAY = "THIRD_PAY";
    public static String THIRD_PAY_LEVEL = "THIRD_PAY_LEVEL";

    public static String TIMESTAMP = "TIMESTAMP";
    public static String FACEBOOK_ID = "FACEBOOK_ID";
    public static String TWITTER_ID = "TWITTER_ID";
    public static String FACEBOOK_TOKEN_FOR_BUSINESS = "FACEBOOK_TOKEN_FOR_BUSINESS";
    public static String ASSCESS_TOKEN = "ASSCESS_TOKEN";
    public static String FB_NAME = "FB_NAME";
    public static String FB_GENDER = "FB_GENDER";
    public static String FB_AGE = "FB_AGE";

    public static String UPDATE_CODE = "UPDATE_CODE";
    public static String UPDATE_URL = "UPDATE_URL";
    public static String UPDATE_MSG = "UPDATE_MSG";

    /**
     * CometUtility.getIABPubkey reads this stored key before falling back to the
     * gamecaff_payment_pubkey setting.
     */
    public static String PUBKEY = "PUBKEY";

    /**
     * CometUtility.setPost sends this value as adid, and CUSTOM_DEVICE_ID as guid, each as "" when
     * unset.
     */
    public static String ADVERTISING_ID = "ADVERTISING_ID";

    /**
     * Holds the short code written by setLanguage and setDefaultLanguage, such as "tw" or "en". An
     * empty value is what lets setDefaultLanguage choose one.
     */
    public static String LANGUAGE = "LANGUAGE";

    public static String SERVER_ID = "SERVER_ID";
    public static String ROLE_LEVEL = "ROLE_LEVEL";
    public static String ROLE_TUTORIAL = "ROLE_TUTORIAL";
    public static String ROLE_ACHIEVEMENT = "ROLE_ACHIEVEMENT";
    public static String ROLE_CREATE = "ROLE_CREATE";

    public static String TERMS_AGREE = "TERMS_AGREE";
    public static String LOGIN_MSG = "LOGIN_MSG";
    public static String IS_GUEST_LOGIN = "IS_GUEST_LOGIN";
    public static String IS_ALERT_GUEST_LOGIN = "IS_ALERT_GUEST_LOGIN";
    public static String IS_GUEST_RECHARGE = "IS_GUEST_RECHARGE";
    public static String GUEST_RECHARGE_ALERT_TIME = "GUEST_RECHARGE_ALERT_TIME";
    public static String STORE_REVIEW = "STORE_REVIEW";

    public static String SHOW_REVIEW_DIALOG_HISTORY_TIME = "SHOW_REVIEW_DIALOG_HISTORY_TIME";
    public static String SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG = "SHOW_REVIEW_DIALOG_HISTORY_TIME_FLAG";

    public static String LAST_LOGIN_NAME = "LAST_LOGIN_NAME";

    public static String PUSH_CONTENT = "PUSH_CONTENT";
    public static String PUSH_HISTORY = "PUSH_HISTORY";

    public static String WEGAMES_PLATFORM_UID = "platform_uid";
    public static String WEGAMES_PLATFORM_USERNAME = "platform_uname";

    public static String GLINK_CAN_SHOW = "glink_can_show";

    public static String LOGIN_TYPE = "login_type";

    public static String CAN_REPAYMENT = "can_repayment";

    public static String FIREBASE_MESSAGE_SWITCH = "firebase_push_switch";

    public static String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";

    public static String CUSTOM_DEVICE_ID = "CUSTOM_DEVICE_ID";

    public static String TOKEN = "token";
}
