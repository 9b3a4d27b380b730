/*
 * Parses a JSON string into a requested type with one shared Gson instance, returning null instead
 * of throwing on any failure.
 */
package app.net.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;

public final class GsonParser {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String data, Type classOfT) {
        T output = null;
        try {
            JsonReader reader = new JsonReader(new StringReader(data));
            // Lenient mode lets Gson accept relaxed JSON such as unquoted names or single-quoted
            // strings.
            reader.setLenient(true);
            output = gson.fromJson(reader, classOfT);
            reader.close();
        } catch (Exception e) {
            // Errors, including a null data string, only print a stack trace; output stays null.
            e.printStackTrace();
        }
        return output;
    }
}
