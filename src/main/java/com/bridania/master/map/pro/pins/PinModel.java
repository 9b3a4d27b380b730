package com.bridania.master.map.pro.pins;

import com.bridania.master.modelcore.Model;

import java.util.List;

/**
 * Models of pins that stand for more than one row.
 */
public final class PinModel {

    private PinModel() {
    }

    /**
     * One pin for several POIs at the same place. Its info window opens the list of those POIs.
     */
    public static final class PoiPin extends Model {
        private final long[] poiIds;

        public PoiPin(List<Long> poiIds) {
            this.poiIds = new long[poiIds.size()];
            for (int i = 0; i < this.poiIds.length; i++) {
                this.poiIds[i] = poiIds.get(i);
            }
        }

        public long[] getPoiListId() {
            return poiIds;
        }

        /**
         * The first POI's id stands for the node.
         */
        @Override
        public long getId() {
            return poiIds.length > 0 ? poiIds[0] : -1;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PRO_PIN_NODE;
        }
    }
}
