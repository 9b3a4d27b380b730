/*
 * Maps API model type names to factories for local models; only NEWS exists, building a NewsItem
 * from an id.
 */
package com.bridania.master.api;

import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;

public enum ApiModelType {
    NEWS {
        @Override
        public final Persistable createModel(String id) {
            return new NewsItem(id);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.NEWS;
        }
    };

    /**
     * Case-insensitive, so "News" gives NEWS; unknown names give null.
     */
    public static ApiModelType fromName(String name) {
        switch (name.toLowerCase()) {
            case "news":
                return NEWS;
            default:
                return null;
        }
    }

    public abstract Persistable createModel(String id);

    public abstract Model.ModelType getModelType();
}
