package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A content item with no fields of its own, so its parcel layout is exactly that of the base
 * class. Its constructors choose between the preloaded and non-preloaded forms.
 */
public class GarmevelNotificationContent extends GarmevelContent implements Parcelable {

    /**
     * Marks the item as preloaded with the given expiration.
     */
    public GarmevelNotificationContent(String id, String notificationText, String title, Date preloadExpiration) {
        super(id, notificationText, title, preloadExpiration);
    }

    /**
     * Marks the item as not preloaded, with no expiration.
     */
    public GarmevelNotificationContent(String id, String notificationText, String title){
        super(id, notificationText, title);
    }

    public GarmevelNotificationContent(Parcel parcel) {
        super(parcel);
    }

    @Override
    public Class getClassType() {
        return GarmevelNotificationContent.class;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the base fields, which matches the parcel constructor reading only the base
     * fields.
     */
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    public static final Parcelable.Creator<GarmevelNotificationContent> CREATOR = new Parcelable.Creator<GarmevelNotificationContent>() {
        @Override
        public GarmevelNotificationContent createFromParcel(Parcel in) {
            return new GarmevelNotificationContent(in);
        }

        @Override
        public GarmevelNotificationContent[] newArray(int size) {
            return new GarmevelNotificationContent[size];
        }
    };
}
