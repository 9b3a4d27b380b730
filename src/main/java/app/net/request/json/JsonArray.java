/*
 * Untyped list standing for a JSON array; QueryBuilder recognizes it by type to emit array-style
 * keys.
 */
package app.net.request.json;

import java.util.ArrayList;

public final class JsonArray extends ArrayList<Object> {
}
