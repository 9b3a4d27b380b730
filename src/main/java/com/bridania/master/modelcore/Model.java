/*
 * Base class for stored records: it gives each record an identity made of its id and model type,
 * and holds the ModelType enum that tags each kind of record. Subclasses supply getId and
 * getModelType. equals compares both, while hashCode uses the id alone.
 */
package com.bridania.master.modelcore;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model {

    @Override
    public boolean equals(Object object) {
        boolean toReturn = false;

        if (object instanceof Model) {
            Model model = (Model) object;
            // Both values must match, so an EVENT model and an ARTIST model that share id 5 are
            // not equal.
            toReturn = (model.getId() == getId()) && (model.getModelType() == getModelType());
        }
        return toReturn;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits, so id 4294967301 hashes to 5. Equal models still
        // share a hash because they share an id.
        return (int) getId();
    }

    /**
     * Parcels as its ordinal, so the writer and the reader must share the same constant order.
     * Inserting or reordering constants changes which constant a parceled number reads back as.
     */
    public enum ModelType implements Parcelable {
        ARTIST,
        ATTENDEE,
        COLOR_OVERLAYS,
        EVENT,
        EVENT_ARTIST,
        EVENT_TYPE,
        EVENT_REVIEW,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_ARTIST,
        FEATURED_EVENT,
        FEED,
        FILTERS,
        FOOD_TYPE,
        IMAGE_OVERLAYS,
        LEADER_BOARD,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        RADIO_HISTORY,
        SAVED,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPE,
        TICKETS,
        TIMELINE_LOCATION,
        TIMELINE_FB_FRIEND,
        TIMELINE_POST,
        PUSH_TAG,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        MAP_PIN_ADDRESS,
        WEATHERS,
        EVENT_ALERT,
        FACEBOOK_LOCATION,
        FACEBOOK_SCHEDULE,
        FACEBOOK_GENERAL,
        LOCATION_SHARE,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        GEOFENCE,
        PRO_PIN_NODE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<ModelType> CREATOR = new Parcelable.Creator<ModelType>() {
            public ModelType createFromParcel(Parcel in) {
                // An int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
                return ModelType.values()[in.readInt()];
            }

            public ModelType[] newArray(int size) {
                return new ModelType[size];
            }
        };
    }

    private static final String TAG = Model.class.getSimpleName();

    public abstract long getId();

    public abstract ModelType getModelType();
}
