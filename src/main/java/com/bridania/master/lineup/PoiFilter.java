/*
 * Carries one filter choice, an id, a display name and a sort index, through a Bundle as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order,
 * long then String then int, or the fields read back shifted.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiFilter implements Parcelable {
    public long id;
    public String name;
    public int sortIndex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeInt(sortIndex);
    }

    public static final Parcelable.Creator<PoiFilter> CREATOR = new Parcelable.Creator<PoiFilter>() {
        @Override
        public PoiFilter createFromParcel(Parcel source) {
            return new PoiFilter(source);
        }

        @Override
        public PoiFilter[] newArray(int i) {
            return new PoiFilter[i];
        }
    };

    private PoiFilter(Parcel in) {
        id = in.readLong();
        name = in.readString();
        sortIndex = in.readInt();
    }

    /**
     * Leaves id 0, name null and sortIndex 0 for the caller to fill in.
     */
    public PoiFilter() {

    }
}
