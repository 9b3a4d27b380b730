/*
 * Abstract base for API handlers typed by model M, with empty static hooks and an empty execute
 * for subclasses to replace.
 */
package app.net.base;

import app.net.request.Request;
import app.net.request.ResponseHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericApi<M> {
    public Class<M> modelClass;

    static List<Integer> codes = new ArrayList<>();

    public static void onOnline() {}

    public static void onPerformRequestError() {}

    public static void reset() {}

    /**
     * Reads M from the direct superclass of the runtime class. For class UserApi extends
     * GenericApi<User>, modelClass becomes User.class; if that superclass is not parameterized,
     * modelClass stays null.
     */
    @SuppressWarnings({"unchecked"})
    public GenericApi() {
        Class c = this.getClass();
        Type superClass = c.getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            modelClass = (Class) ((ParameterizedType) superClass).getActualTypeArguments()[0];
        }
    }

    public void execute(Request request, ResponseHolder<M> responseHolder) {
    }
}
