package com.bridania.master.map.pro.pins;

import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One pin of a map: the model it stands for (null for a pin the user dropped), where and how it
 * is shown, and the marker once it is on the map.
 */
public class OverlayItem {
    public Model model;
    public String title;
    public String snippet;
    public LatLng position;
    public int color;
    public Marker marker;

    /**
     * Two items are equal when they show the same model at the same place. Items without a model
     * (user pins) compare by title and place.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OverlayItem)) {
            return false;
        }
        OverlayItem other = (OverlayItem) o;
        boolean sameModel = model != null ? model.equals(other.model) : other.model == null && same(title, other.title);
        return sameModel && same(position, other.position);
    }

    @Override
    public int hashCode() {
        return model != null ? model.hashCode() : (title != null ? title.hashCode() : 0);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
