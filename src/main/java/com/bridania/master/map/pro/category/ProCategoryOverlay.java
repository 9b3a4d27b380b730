/*
 * Builds the pins for a category map: venue pins for the stages of the configured event type, then
 * one folder per pin type in the configured category. loadMapItems first clears earlier overlays
 * and then fills groups, folderKeys and folderItems, with each folder name used as the key in
 * folderItems, so calling it again rebuilds the map. Models come from ModelCore, and a stage or
 * POI that fails to load is logged and skipped.
 */
package com.bridania.master.map.pro.category;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.Address;
import com.bridania.master.map.pro.pins.OverlayItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ProCategoryOverlay extends PinManager {

    private static final String TAG = ProCategoryOverlay.class.getSimpleName();

    public ProCategoryOverlay(Context context, MapConfiguration configuration, GoogleMap map, long overlayId){
        super(context, configuration, map, true, false, new ArrayList<>(), overlayId);
    }

    @Override
    public final void loadMapItems() {
        this.clearOverlays();

        ModelCore mm = ModelCore.getInstance();

        Database db = DatabaseProvider.getActiveAppDatabase();

        List<Long> ptIds = ModelQueries.getMapPinTypeIdsByCategory(db, configuration.mapPinCategoryId);
        List<Long> stIds =  ModelQueries.getStageIdsForEventType(db, configuration.eventTypeId);

        // The venue group is created only when the event type has at least one stage, but once
        // created it is registered even if no stage ends up with a position.
        if(stIds.size()>0){
            List<OverlayItem> oList = new ArrayList<>();
            OverlayGroup stageGroup = new OverlayGroup(venueLabel, colorForId(-2));

            for(Long stId: stIds){
                Stage st;
                try {
                    st = (Stage) mm.loadModel(Model.ModelType.STAGE, stId, true);
                } catch (Exception e){
                    e.printStackTrace();
                    continue;
                }

                Address addy = ModelQueries.getStageAddress(DatabaseProvider.getActiveAppDatabase(), st.getId());

                OverlayItem i = new OverlayItem();
                i.model = st;
                i.title = st.getTitle();
                i.color = stageGroup.folder.color;

                // A stage's own coordinates are used only when both are non-zero; otherwise its
                // address is used, and with no address the stage is left off the map. For example,
                // a stage at (0, 12.5) falls back to its address, and with no address it is
                // dropped.
                if(st.latitude != 0f && st.longitude != 0f){
                    i.position = new LatLng(st.latitude, st.longitude);
                    oList.add(i);
                } else if(addy != null){
                    i.position = new LatLng(addy.latitude, addy.longitude);
                    oList.add(i);
                }
            }

            groups.add(stageGroup);
            folderKeys.add(venueLabel);
            folderItems.put(venueLabel, oList);
        }

        for(Long ptId: ptIds){
            List<Long> pids = ModelQueries.getMapPinIdsByType(db, ptId);
            String catName = ModelQueries.getMapPinTypeDisplayName(db, ptId);
            List<OverlayItem> oList = new ArrayList<>();

            OverlayGroup catGroup = new OverlayGroup(catName, colorForType(ptId));

            for(Long poiId: pids){
                POI poi;

                try {
                    poi = (POI) mm.loadModel(Model.ModelType.POI, poiId, true);
                } catch (Exception e){
                    e.printStackTrace();
                    continue;
                }

                OverlayItem i = new OverlayItem();
                i.model = poi;
                i.title = poi.getTitle();
                i.position = new LatLng(poi.lat, poi.lng);
                i.color = catGroup.folder.color;

                // A pin is kept only when both coordinates are non-zero and no equal item is
                // already in this folder, as judged by OverlayItem's equals.
                if(poi.lat!=0f && poi.lng!=0f && !oList.contains(i)) {
                    oList.add(i);
                }
            }

            groups.add(catGroup);
            folderKeys.add(catName);
            // Folders are keyed by the type display name, so a later type with the same name
            // replaces the earlier list in folderItems while folderKeys lists the name twice.
            folderItems.put(catName, oList);
        }


    }
}
