/*
 * Parcelable ID tone holding the tone id and two iteration counters; its duration is a constant
 * whatever the id, and instances cross component boundaries through the CREATOR below.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ID tone sequence: the tone id and the first and last iterations heard of it.
 */
public class GarmevelIDTone extends GarmevelTone implements Parcelable {

    private long toneId;
    private int firstIteration;
    private int lastIteration;

    public GarmevelIDTone(long toneId, int firstIteration, int lastIteration) {
        this.toneId = toneId;
        this.firstIteration = firstIteration;
        this.lastIteration = lastIteration;
    }

    public long getToneId() { return toneId; }

    /**
     * Only lastIteration can change after construction; the id and first iteration stay fixed.
     */
    public void setLastIteration(int lastIteration) { this.lastIteration = lastIteration; }

    /**
     * The id travels as an 8-byte packet, timed like a data tone: 8*6*40+1280 = 3,200.
     */
    @Override
    public long calculateToneDuration() {
        return 8 * 6 * 40 + 1280;
    }

    /**
     * Reads fields in the order writeToParcel writes them, a long then two ints; changing one side
     * alone misreads everything after it.
     */
    public GarmevelIDTone(Parcel in) {
        this.toneId = in.readLong();
        this.firstIteration = in.readInt();
        this.lastIteration = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(toneId);
        dest.writeInt(firstIteration);
        dest.writeInt(lastIteration);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<GarmevelIDTone> CREATOR = new Parcelable.Creator<GarmevelIDTone>() {
        @Override
        public GarmevelIDTone createFromParcel(Parcel in) {
            return new GarmevelIDTone(in);
        }

        @Override
        public GarmevelIDTone[] newArray(int size) {
            return new GarmevelIDTone[size];
        }
    };
}
