package com.bridania.master.retail;

import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu items that can be tried and reviewed, in the order of their ids.
 */
public final class ReviewList {
    public final List<MapPinItem> items = new ArrayList<MapPinItem>();

    /**
     * Items that fail to load are left out.
     */
    public static ReviewList fromIds(List<Long> ids) {
        ReviewList list = new ReviewList();
        for (Long id : ids) {
            try {
                list.items.add((MapPinItem) ModelCore.getInstance().loadModel(Model.ModelType.MAP_PIN_ITEM, id, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
