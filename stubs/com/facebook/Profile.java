// Stand-in for the Facebook SDK's Profile: the logged-in user's id and name; a change is told to the
// ProfileTrackers that are tracking.
package com.facebook;

import android.util.Log;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        Log.d("Profile", "setCurrentProfile " + profile);
        // Compared by identity, so an equal but new profile still notifies, unlike the SDK, which
        // compares values.
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
