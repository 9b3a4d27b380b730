// Stand-in for the Facebook SDK's Profile (sign-in service): the signed-in user's public profile, none by default.
package com.facebook;

public class Profile {

    private static Profile current;
    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        final Profile old = current;
        current = profile;
        // Trackers are called here at once, even when the profile is unchanged; the SDK broadcasts
        // only an actual change.
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
