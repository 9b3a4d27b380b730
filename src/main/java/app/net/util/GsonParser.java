package app.net.util;

import com.google.a.f;

import java.io.StringReader;
import java.lang.reflect.Type;

public final class GsonParser {
    public static f gson = new f();

    /**
     * Returns null whenever parsing throws, null data included; the error is only printed, never
     * rethrown.
     */
    public static <T> T fromJson(String data, Type classOfT) {
        T output = null;
        try {
            com.google.a.d.a_2 reader = new com.google.a.d.a_2(new StringReader(data));
            reader.a = true;
            output = gson.a(reader, classOfT);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
