/*
 * Content item that adds a video URL to the base fields. It parcels the base fields first and then
 * the URL.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GarmevelVideoContent extends GarmevelContent implements Parcelable {

    private String videoUrl;

    /**
     * Marks the item as preloaded with the given expiration.
     */
    public GarmevelVideoContent(String id, String notificationText, String title, String videoUrl, Date preloadExpiration) {
        super(id, notificationText, title, preloadExpiration);
        this.videoUrl = videoUrl;
    }

    /**
     * Marks the item as not preloaded.
     */
    public GarmevelVideoContent(String id, String notificationText, String title, String videoUrl){
        super(id, notificationText, title);
        this.videoUrl = videoUrl;
    }

    /**
     * The base fields are read first, so the video URL is the next string in the parcel.
     */
    public GarmevelVideoContent(Parcel parcel) {
        super(parcel);
        videoUrl = parcel.readString();
    }

    @Override
    public Class getClassType() {
        return GarmevelVideoContent.class;
    }

    public int describeContents() {
        return 0;
    }

    public String getVideoUrl() { return videoUrl; }

    /**
     * Writes the base fields before the URL, matching the order the parcel constructor reads.
     */
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(getVideoUrl());
    }

    public static final Parcelable.Creator<GarmevelVideoContent> CREATOR = new Parcelable.Creator<GarmevelVideoContent>() {
        @Override
        public GarmevelVideoContent createFromParcel(Parcel in) {
            return new GarmevelVideoContent(in);
        }

        @Override
        public GarmevelVideoContent[] newArray(int size) {
            return new GarmevelVideoContent[size];
        }
    };
}
