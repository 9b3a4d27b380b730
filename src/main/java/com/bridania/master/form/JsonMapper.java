package com.bridania.master.form;

import com.google.gson.Gson;

/**
 * Maps one JSON object onto a form model class through its Gson field names.
 */
final class JsonMapper {

    private static final Gson GSON = new Gson();

    private JsonMapper() {
    }

    static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
