/*
 * Content item that adds an image URL and a thumbnail URL to the base fields. It parcels the base
 * fields first, then the image URL, then the thumbnail URL.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GarmevelImageContent extends GarmevelContent implements Parcelable {

    private String imageUrl;
    private String thumbnailUrl;

    /**
     * Uses the base constructor that marks the item as preloaded with the given expiration.
     */
    public GarmevelImageContent(String id, String notificationText, String title, String imageUrl, String thumbnailUrl, Date preloadExpiration) {
        super(id, notificationText, title, preloadExpiration);
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Uses the base constructor that marks the item as not preloaded.
     */
    public GarmevelImageContent(String id, String notificationText, String title, String imageUrl, String thumbnailUrl){
        super(id, notificationText, title);
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * super(parcel) has to consume the base fields first, because they come before the URLs in the
     * parcel. The two URLs are read in the order writeToParcel writes them.
     */
    public GarmevelImageContent(Parcel parcel) {
        super(parcel);
        imageUrl = parcel.readString();
        thumbnailUrl = parcel.readString();
    }

    @Override
    public Class getClassType() {
        return GarmevelImageContent.class;
    }

    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * The write order here must match the read order in the parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(getImageUrl());
        parcel.writeString(getThumbnailUrl());
    }

    public static Parcelable.Creator<GarmevelImageContent> CREATOR = new Parcelable.Creator<GarmevelImageContent>() {
        @Override
        public GarmevelImageContent createFromParcel(Parcel in) {
            return new GarmevelImageContent(in);
        }

        @Override
        public GarmevelImageContent[] newArray(int size) {
            return new GarmevelImageContent[size];
        }
    };
}
