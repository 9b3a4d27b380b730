/*
 * Turns tab screen JSON into a FestTabConfig of TabDefinition and TabParam objects in one pass
 * with org.json. Any exception while reading stops parsing and keeps whatever was filled in so
 * far.
 */
package com.bridania.master.festtab;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a tab screen file:
 * {"Title": ..., "CurrentPage": 0, "Tabs": [{"ClassName": ..., "Title": ..., "Params": [{"Key": ..., "Type": ..., "Value": ...}]}]}.
 * Text that is missing or not JSON gives a config without title or tabs.
 */
public final class FestTabParser {

    public final FestTabConfig parse(String jsonData) {
        FestTabConfig config = new FestTabConfig();

        if (jsonData == null) {
            return config;
        }

        try {
            JSONObject json = new JSONObject(jsonData);
            config.title = json.optString("Title", "");
            config.currentPage = json.optInt("CurrentPage", 0);

            // Tabs is required: if it is absent, the exception jumps to the catch with title and
            // currentPage already set but no tabs.
            JSONArray tabs = json.getJSONArray("Tabs");
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tabJson = tabs.getJSONObject(i);

                TabDefinition tab = new TabDefinition();
                tab.className = tabJson.getString("ClassName");
                tab.title = tabJson.optString("Title", "");

                JSONArray params = tabJson.optJSONArray("Params");
                if (params != null) {
                    for (int j = 0; j < params.length(); j++) {
                        JSONObject paramJson = params.getJSONObject(j);

                        TabParam param = new TabParam();
                        // Key, Type and Value are required. A missing one ends parsing here, so
                        // earlier tabs stay and the current tab is dropped, because it is added
                        // only after all of its params are read.
                        param.key = paramJson.getString("Key");
                        param.type = paramJson.getString("Type");
                        param.value = paramJson.getString("Value");
                        tab.params.add(param);
                    }
                }

                config.tabs.add(tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }
}
