package com.bridania.master.lineup.lineup;

/**
 * The event types a lineup screen is limited to, as passed in "event_type_filter_ids" and
 * "event_filter_type". An INCLUDE filter keeps the listed types, an EXCLUDE filter keeps the
 * others. A missing or unknown type name means INCLUDE; no ids means no filter at all.
 */
public final class LineupFilter {

    public enum FilterType { INCLUDE, EXCLUDE }

    public final long[] eventTypeIds;
    public final long[] filterTypeIds;
    public final long[] filterIds;
    public final long[] typeIds;

    public final FilterType filterType;
    public final FilterType mode;
    public final FilterType type;

    public LineupFilter(long[] eventTypeIds, String filterType) {
        this.eventTypeIds = this.filterTypeIds = this.filterIds = this.typeIds = eventTypeIds;
        FilterType parsed = FilterType.INCLUDE;
        if (filterType != null) {
            try {
                parsed = FilterType.valueOf(filterType);
            } catch (IllegalArgumentException e) {
                parsed = FilterType.INCLUDE;
            }
        }
        this.filterType = this.mode = this.type = parsed;
    }

    public boolean isActive() {
        return eventTypeIds != null && eventTypeIds.length > 0;
    }

    public boolean hasFilter() {
        return isActive();
    }

    public boolean isFiltered() {
        return isActive();
    }

    public boolean isFiltering() {
        return isActive();
    }

    public boolean isEmpty() {
        return !isActive();
    }

    public boolean isInclusive() {
        return filterType == FilterType.INCLUDE;
    }

    /**
     * Whether events of this type pass the filter: listed types for INCLUDE, the others for
     * EXCLUDE.
     */
    public boolean isIncluded(long eventTypeId) {
        boolean listed = false;
        if (eventTypeIds != null) {
            for (long id : eventTypeIds) {
                if (id == eventTypeId) {
                    listed = true;
                    break;
                }
            }
        }
        return isInclusive() == listed;
    }

    public boolean includesEventType(Long eventTypeId) {
        return eventTypeId != null && isIncluded(eventTypeId);
    }

    public boolean isAllowed(Long eventTypeId) {
        return includesEventType(eventTypeId);
    }

    public boolean matches(Long eventTypeId) {
        return includesEventType(eventTypeId);
    }

    /**
     * The ids joined with commas, as the IN lists of the event queries take them.
     */
    public String getEventTypeFilter() {
        final StringBuilder builder = new StringBuilder();
        if (eventTypeIds != null) {
            for (int i = 0; i < eventTypeIds.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(eventTypeIds[i]);
            }
        }
        return builder.toString();
    }

    public String getIdsString() {
        return getEventTypeFilter();
    }
}
