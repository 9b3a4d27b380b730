package com.bridania.master.festtab;

/**
 * One fragment argument: key, type ("string", "int", "long", "long_array" or "boolean") and the
 * value as text.
 */
public final class TabParam {
    public String key;
    public String type;
    public String value;
}
