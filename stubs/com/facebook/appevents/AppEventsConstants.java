// Stand-in for the Facebook SDK's AppEventsConstants: the names of the app events and parameters used here.
package com.facebook.appevents;

public class AppEventsConstants {
    /**
     * These values differ from the SDK's, which begin with "fb_".
     */
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
    public static final String EVENT_NAME_LEVEL_ACHIEVED = "level_achieved";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "unlocked_achievement";
    public static final String EVENT_PARAM_DESCRIPTION = "description";
}
