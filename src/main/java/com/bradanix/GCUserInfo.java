package com.bradanix;

/**
 * The signed-in player, as CometPassport.getPassportInfo reads it from the SDK's saved data.
 */
public class GCUserInfo {
    public int uid;
    public String sid;
    public String uname;
    public boolean isGuest;
}
