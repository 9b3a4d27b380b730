package com.bridania.master.festtab;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab: the fragment class to show, its title and the arguments handed to the fragment.
 */
public final class TabDefinition {
    public String className;
    public String title;
    public List<TabParam> params = new ArrayList<>();
}
