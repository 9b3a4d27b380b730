/*
 * Content item that adds one URL to the base fields. It parcels the base fields first and then the
 * URL.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GarmevelWebContent extends GarmevelContent implements Parcelable {

    private String url;

    /**
     * Marks the item as preloaded with the given expiration.
     */
    public GarmevelWebContent(String id, String notificationText, String title, String url, Date preloadExpiration) {
        super(id, notificationText, title, preloadExpiration);
        this.url = url;
    }

    /**
     * Marks the item as not preloaded.
     */
    public GarmevelWebContent(String id, String notificationText, String title, String url){
        super(id, notificationText, title);
        this.url = url;
    }

    /**
     * The base fields are read first, so the URL is the next string in the parcel.
     */
    public GarmevelWebContent(Parcel parcel) {
        super(parcel);
        url = parcel.readString();
    }

    @Override
    public Class getClassType() {
        return GarmevelWebContent.class;
    }

    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Writes the URL last, matching the order the parcel constructor reads.
     */
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(getUrl());
    }

    public static Parcelable.Creator<GarmevelWebContent> CREATOR = new Parcelable.Creator<GarmevelWebContent>() {
        @Override
        public GarmevelWebContent createFromParcel(Parcel in) {
            return new GarmevelWebContent(in);
        }

        @Override
        public GarmevelWebContent[] newArray(int size) {
            return new GarmevelWebContent[size];
        }
    };
}
