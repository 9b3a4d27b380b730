/*
 * Unit tests of LineupFilter built from an id array and a filter type name: a null type acts as
 * INCLUDE, an unknown name is treated as inclusive, and an empty id array makes the filter empty
 * with no filter applied.
 */
package com.bridania.master.lineup.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineupFilterTest {

    @Test
    public void includeFilterKeepsTheListedTypes() {
        final LineupFilter filter = new LineupFilter(new long[]{1, 3}, null);

        assertTrue(filter.isActive());
        assertTrue(filter.isInclusive());
        assertTrue(filter.isIncluded(3));
        assertFalse(filter.isIncluded(2));
        // The ids are joined with commas and no spaces, so {1, 3} gives 1,3.
        assertEquals("1,3", filter.getEventTypeFilter());
        assertEquals("INCLUDE", filter.filterType.name());
    }

    @Test
    public void excludeFilterKeepsTheOtherTypes() {
        final LineupFilter filter = new LineupFilter(new long[]{2}, "EXCLUDE");

        assertFalse(filter.isInclusive());
        assertTrue(filter.isIncluded(1));
        // Under EXCLUDE, the listed type 2 fails matches, and a null type is not included either.
        assertFalse(filter.matches(2L));
        assertFalse(filter.includesEventType(null));
    }

    @Test
    public void noIdsMeansNoFilterAndAnUnknownTypeMeansInclude() {
        final LineupFilter filter = new LineupFilter(new long[0], "SOMETHING_ELSE");

        assertTrue(filter.isEmpty());
        assertFalse(filter.hasFilter());
        assertTrue(filter.isInclusive());
        assertEquals("", filter.getIdsString());
    }
}
