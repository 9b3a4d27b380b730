/*
 * Holds 1 to 255 characters of US-ASCII text as a tone and estimates its duration from the text
 * length. It parcels as a single string.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class GarmevelTextTone extends GarmevelTone implements Parcelable {

    private String text;

    public GarmevelTextTone(String text) throws InvalidTonePayloadException
    {
        // Any character that US-ASCII cannot encode sends control to the else branch, which
        // throws.
        CharsetEncoder encoder = Charset.forName("US-ASCII").newEncoder();
        if (encoder.canEncode(text)) {
            try {
                // ASCII uses one byte per character, so the byte count equals text.length(). For
                // example, "hi" gives 2 and passes, while empty text or text over 255 is rejected.
                if (text.getBytes("US-ASCII").length > 255 || text.length() <= 0) {
                    throw new InvalidTonePayloadException();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.text = text;
        } else
            throw new InvalidTonePayloadException();
    }

    public String getText() {
        return text;
    }

    /**
     * Example with "hello": 5*6*40 + 1280 = 2480.
     */
    @Override
    public long calculateToneDuration() {
        // six symbols per character plus a fixed overhead
        return text.length() * 6 * 40 + 1280;
    }

    /**
     * Restores the text without the ASCII or length checks.
     */
    public GarmevelTextTone(Parcel in) {
        this.text = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static Parcelable.Creator<GarmevelTextTone> CREATOR = new Parcelable.Creator<GarmevelTextTone>() {
        @Override
        public GarmevelTextTone createFromParcel(Parcel in) {
            return new GarmevelTextTone(in);
        }

        @Override
        public GarmevelTextTone[] newArray(int size) {
            return new GarmevelTextTone[size];
        }
    };
}
