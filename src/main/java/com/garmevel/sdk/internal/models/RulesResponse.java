/*
 * Plain field holder shaped like the JSON above: data wraps an array of rules, and each rule
 * carries its id, name, type, time zone, start and end as strings.
 */
package com.garmevel.sdk.internal.models;

/**
 * {"data":{"rules":[{"id":"1","name":"Show","type":"datetime","timeZone":"UTC",
 * "start":"2024-01-01T10:00:00Z","end":"2024-01-01T12:00:00Z"}]}}
 */
public class RulesResponse {
    public Data data;

    public static class Data {
        public Rules[] rules;

        public static class Rules {
            public String id;
            public String name;
            public String type;
            public String timeZone;
            /**
             * Kept as text; in the sample it reads "2024-01-01T10:00:00Z".
             */
            public String start;
            public String end;
        }
    }
}
