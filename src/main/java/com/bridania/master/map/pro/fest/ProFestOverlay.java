/*
 * Builds every pin for the festival map in three passes: venue pins for all stages, one group per
 * pin category, and optionally an Uncategorized group for pin types that no category claimed.
 * loadMapItems first clears earlier overlays and then fills groups, folderKeys and folderItems,
 * with folderItems keyed by the same names that folderKeys lists. The category pass collects each
 * category's type ids in otherTypeIds, which the last pass reads, so the passes must run in this
 * order. Models come from ModelCore, and a stage, POI or pin type that fails to load is logged and
 * skipped.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.userdata.ScheduledEvent;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.overlay.PinManager;
import com.bridania.master.map.pro.pins.OverlayItem;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.Address;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ProFestOverlay extends PinManager {

    private static final String TAG = ProFestOverlay.class.getSimpleName();

    public ProFestOverlay(Context context, MapConfiguration configuration, GoogleMap map, long overlayId){
        super(context, configuration, map, true, false, new ArrayList<>(), overlayId);
    }

    @Override
    public final void loadMapItems() {
        this.clearOverlays();

        ModelCore mm = ModelCore.getInstance();

        Database db = DatabaseProvider.getActiveAppDatabase();

        // Load Stages
        List<OverlayItem> oList = new ArrayList<>();


        // Venue pins depend on a resource flag and list every stage, not only the stages of one
        // event type.
        if (context.getApplicationContext().getResources().getBoolean(AppResources.FeatureFlags.AP_SHOW_VENUE_MAP_PIN)) {
            List<Long> stIds = ModelQueries.getStageIds(DatabaseProvider.getActiveAppDatabase());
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

                // With showStageScheduled set, each of the stage's event ids is checked through
                // ScheduledEvent, and the loop stops at the first one marked scheduled.
                if(configuration.showStageScheduled){
                    List<Long> stageEvents = ModelQueries.getEventIdsByStage(db, st.getId());
                    boolean hasScheduledEvent = false;

                    outerloop:
                    for(Long eid: stageEvents){
                        ScheduledEvent se = new ScheduledEvent(eid);
                        if(se.scheduled){
                            hasScheduledEvent = true;
                            break outerloop;
                        }
                    }

                    // Stages without any scheduled event are shown greyed out
                    if(!hasScheduledEvent)
                        i.color = Color.LTGRAY;
                }

                // A stage uses its own coordinates only when both are non-zero. Otherwise it falls
                // back to its address, and it is left off the map when there is no address.
                if(st.latitude != 0f && st.longitude != 0f){
                    i.position = new LatLng(st.latitude, st.longitude);
                    oList.add(i);
                } else if(addy != null){
                    i.position = new LatLng(addy.latitude, addy.longitude);
                    oList.add(i);
                }
            }

            // The venue group is registered even when no stage got a position.
            groups.add(stageGroup);
            folderKeys.add(venueLabel);
            folderItems.put(venueLabel, oList);
        }

        // Load Map Pins
        List<Long> otherTypeIds = new ArrayList<>();

        List<Long> categoryIds = ModelQueries.getAllMapPinCategoryIds(db);
        for(Long categoryId: categoryIds){
            // Category ids are matched against excludedTypeIds, so a listed id drops the whole
            // category from this pass. Its types are then also absent from otherTypeIds, so with
            // the uncategorized feature on they can show up there instead.
            if(excludedTypeIds.contains(categoryId)){
                continue;
            }

            String categoryName = ModelQueries.getMapPinCategoryName(db, categoryId.intValue());
            List<String> typeNames = ModelQueries.getMapPinTypeDisplayNames(db, categoryId);

            // Every type of this category is recorded here, even a type with no pins, so the
            // uncategorized pass skips it.
            otherTypeIds.addAll(ModelQueries.getMapPinTypeIdsByCategory(db, categoryId));

            OverlayGroup categoryGroup = new OverlayGroup(categoryName, colorForId(categoryId));
            groups.add(categoryGroup);



            // A category with zero or one type names gets a single folder, keyed by the category
            // name, that holds all its pins in the group color. With two or more type names, for
            // example three, it gets three folders inside this group, each keyed by type name.
            if(typeNames.size() == 1 || typeNames.size() == 0){
                List<OverlayItem> oList1 = new ArrayList<>();
                List<Long> pids = ModelQueries.getMapPinIdsByCategory(db, categoryId.intValue());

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
                    i.color = categoryGroup.folder.color;

                    // Pins are kept only when both coordinates are non-zero, so a pin at latitude
                    // 0 is dropped even when its longitude is set.
                    if(poi.lat!=0f && poi.lng!=0f)
                        oList1.add(i);
                }

                folderKeys.add(categoryName);
                folderItems.put(categoryName, oList1);
            } else {
                for(String typeName: typeNames){
                    List<OverlayItem> oList2 = new ArrayList<>();
                    List<Long> pids = ModelQueries.getMapPinIdsByTypeDisplayName(db, typeName);
                    // The folder takes its color from the type id looked up by name, while each
                    // pin below is colored from the category id, so a pin and its folder label can
                    // differ in color.
                    long typeId = ModelQueries.getMapPinTypeIdByName(db, typeName);
                    OverlayFolder folder = new OverlayFolder(typeName, colorForType(typeId));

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
                        i.color = colorForId(categoryId);

                        if(poi.lat!=0f && poi.lng!=0f)
                            oList2.add(i);
                    }

                    categoryGroup.addFolder(folder);

                    // A type name already listed by another category is not added to folderKeys
                    // again, but folderItems.put replaces its earlier list with this one.
                    if(!folderKeys.contains(typeName))
                        folderKeys.add(typeName);
                    folderItems.put(typeName, oList2);
                }
            }
        }

        if (AppSettings.getFeatures().isFeatureEnabled(AppResources.FeatureFlags.MP_SHOW_UNCATEGORIZED_TYPES)) {
            OverlayGroup otherGroup2 = new OverlayGroup("Uncategorized", colorForId(0));

            List<Long> ptIds = ModelQueries.getAllMapPinTypeIds(db);
            for (Long ptId : ptIds) {

                MapPinType pt;

                try {
                    pt = (MapPinType) mm.loadModel(Model.ModelType.MAP_PIN_TYPE, ptId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                String typeName = pt.displayName;

                // Only types whose id was not recorded by the category pass get a folder here.
                // Each one is looked up again by display name to fetch its pins and its color.
                if (!otherTypeIds.contains(pt.getId())) {
                    List<OverlayItem> oList3 = new ArrayList<>();
                    List<Long> pids = ModelQueries.getMapPinIdsByTypeDisplayName(db, typeName);
                    long typeId = ModelQueries.getMapPinTypeIdByName(db, typeName);
                    OverlayFolder folder = new OverlayFolder(typeName, colorForType(typeId));

                    for (Long poiId : pids) {
                        POI poi;

                        try {
                            poi = (POI) mm.loadModel(Model.ModelType.POI, poiId, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        OverlayItem i = new OverlayItem();
                        i.model = poi;
                        i.title = poi.getTitle();
                        i.position = new LatLng(poi.lat, poi.lng);
                        i.color = folder.color;

                        if (poi.lat != 0f && poi.lng != 0f)
                            oList3.add(i);
                    }

                    otherGroup2.addFolder(folder);
                    folderKeys.add(typeName);
                    folderItems.put(typeName, oList3);
                }
            }

            // The group is added only when at least one type got a folder, so nothing shows under
            // Uncategorized when the category pass claimed all types.
            if (otherGroup2.hasFolders()) {
                groups.add(otherGroup2);
            }
        }

    }
}
