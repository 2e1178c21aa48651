// Stand-in for the Facebook SDK's Profile: the signed-in user's profile; a change is told to the ProfileTrackers.
package com.facebook;

import java.util.ArrayList;

public final class Profile {
    private static Profile current;
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public static Profile getCurrentProfile() { return current; }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old == profile) return;
        // A copy, since a tracker may stop tracking from inside its callback.
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.TRACKING)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }
}
