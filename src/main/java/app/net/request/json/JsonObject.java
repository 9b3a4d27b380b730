package app.net.request.json;

import java.io.Serializable;

/**
 * String keys to any value; nested JsonObject or JsonArray values become bracketed query keys.
 */
@SuppressWarnings("serial")
public final class JsonObject extends android.support.v4.util.ArrayMap<String, Object> implements Serializable {
    public JsonObject() {
    }

    // The argument is ignored; the map starts with a capacity of one.
    public JsonObject(byte ignored) {
        super(1);
    }
}
