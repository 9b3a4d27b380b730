/*
 * Abstract parcelable base for content items that carry an id, a title, notification text, a
 * preloaded flag and an optional expiration date. Which constructor is used decides whether the
 * item counts as preloaded. The parcel layout is id, notification text, title, flag as 1 or 0,
 * then expiration millis with -1 meaning none. Subclasses write their own fields after calling the
 * base.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public abstract class GarmevelContent implements Parcelable {

    private String id;
    private String title;
    private String notificationText;
    private boolean preloaded;
    private Date preloadExpiration;

    public abstract Class getClassType();

    public GarmevelContent(String id, String notificationText, String title, Date preloadExpiration) {
        this.id = id;
        this.title = title;
        this.notificationText = notificationText;
        // Any item built with this constructor counts as preloaded, even when the expiration date
        // passed in is null.
        this.preloaded = true;
        this.preloadExpiration = preloadExpiration;
    }

    public GarmevelContent(String id, String notificationText, String title) {
        this.id = id;
        this.title = title;
        this.notificationText = notificationText;
        // The expiration date stays null, so writeToParcel stores -1 for it.
        this.preloaded = false;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }

    public boolean isPreloaded() { return preloaded; }

    public String getNotificationText() { return notificationText; }

    public Date getPreloadExpiration() { return preloadExpiration; }

    /**
     * Reads fields in the same order that writeToParcel writes them. A date whose time is exactly
     * -1 ms comes back as null.
     */
    public GarmevelContent(Parcel in) {
        this.id = in.readString();
        this.notificationText = in.readString();
        this.title = in.readString();
        // Any stored value other than 1 reads back as false.
        this.preloaded = in.readInt() == 1 ? true : false;
        long expires = in.readLong();
        if (expires == -1)
            preloadExpiration = null;
        else
            this.preloadExpiration = new Date(expires);
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeString(getNotificationText());
        parcel.writeString(getTitle());
        parcel.writeInt(preloaded ? 1 : 0);
        if (preloadExpiration != null)
            parcel.writeLong(preloadExpiration.getTime());
        else
            parcel.writeLong(-1);
    }
}
