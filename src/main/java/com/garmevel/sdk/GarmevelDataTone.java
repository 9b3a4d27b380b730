/*
 * Holds a raw byte payload of 1 to 255 bytes as a tone and estimates its duration from the length.
 * It parcels as an int length followed by the bytes.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

public class GarmevelDataTone extends GarmevelTone implements Parcelable {

    private byte[] data;

    public GarmevelDataTone(byte[] data) throws InvalidTonePayloadException
    {
        // An empty array or one longer than 255 is rejected. A null array fails on .length before
        // this check can run.
        if (data.length > 255 || data.length <= 0) {
            throw new InvalidTonePayloadException();
        }
        // The caller's array is stored as given, not copied.
        this.data = data;
    }

    public byte[] getData() { return data; }

    /**
     * Example with a 10-byte payload: 10*6*40 + 1280 = 3680.
     */
    @Override
    public long calculateToneDuration() {
        // six symbols per byte plus a fixed overhead
        return data.length * 6 * 40 + 1280;
    }

    /**
     * Allocates the array from the stored length before reading into it. This path skips the
     * 1..255 check.
     */
    public GarmevelDataTone(Parcel in) {
        this.data = new byte[in.readInt()];
        in.readByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }

    public static Parcelable.Creator<GarmevelDataTone> CREATOR = new Parcelable.Creator<GarmevelDataTone>() {
        @Override
        public GarmevelDataTone createFromParcel(Parcel in) {
            return new GarmevelDataTone(in);
        }

        @Override
        public GarmevelDataTone[] newArray(int size) {
            return new GarmevelDataTone[size];
        }
    };
}
