package com.bridania.master.festtab;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab screen as its JSON file defines it: the title, the tabs in order and the page shown first.
 */
public final class FestTabConfig {
    public String title = "";
    public int currentPage;
    public List<TabDefinition> tabs = new ArrayList<>();
}
