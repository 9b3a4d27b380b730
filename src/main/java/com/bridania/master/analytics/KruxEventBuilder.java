package com.bridania.master.analytics;

import com.tornerix.androidsdk.aggregator.EventAggregator;

import java.util.HashMap;

/**
 * One page event for the aggregator: the page and its labelled values, sent together.
 */
public final class KruxEventBuilder {

    public String page;
    private final HashMap<String, String> params = new HashMap<>();

    public KruxEventBuilder addParam(String label, String value) {
        params.put(label, value);
        return this;
    }

    public void send() {
        EventAggregator.trackPageView(page, params);
    }
}
