/*
 * Gson model of the content reply plus two converters: getContent turns every item into a
 * GarmevelContent, and getContentAndToneAsPreloadedContent keeps only preload items, pairing each
 * with a new ID tone. toContent chooses the subclass by the type string and the preloaded or plain
 * constructor by the preload flag.
 */
package com.garmevel.sdk.internal.models;

import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelNotificationContent;
import com.garmevel.sdk.GarmevelVideoContent;
import com.garmevel.sdk.GarmevelWebContent;
import com.garmevel.sdk.PreloadedContent;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * {"data":{"contents":[{"id":"c1","toneId":42,"type":"web","title":"..","notificationText":"..",
 * "url":"..","preload":true,"preloadExpiration":"2030-01-01T00:00:00Z"}]}}. The type is image
 * (imageUrl, thumbnailUrl), video (videoUrl), web (url) or notification.
 */
public class ContentResponse {
    public Data data;

    public static class Data {
        public Contents[] contents;

        public static class Contents {
            public String id;
            public long toneId;
            public String type;
            public String title;
            public String notificationText;
            public String url;
            public String imageUrl;
            public String thumbnailUrl;
            public String videoUrl;
            public boolean preload;
            public String preloadExpiration;

            /**
             * Preload content goes through the subclasses' preloaded constructors.
             */
            GarmevelContent toContent() {
                // Joda parses ISO-8601, so "2030-01-01T00:00:00Z" becomes that instant; a missing
                // value gives a null expiration and a malformed one throws
                // IllegalArgumentException.
                Date expiration = preloadExpiration != null ? DateTime.parse(preloadExpiration).toDate() : null;

                // Calling equals on the literal makes a null type safe; null and any unknown type
                // fall through to notification content with just the texts.
                if ("image".equals(type)) {
                    return preload ? new GarmevelImageContent(id, notificationText, title, imageUrl, thumbnailUrl, expiration)
                            : new GarmevelImageContent(id, notificationText, title, imageUrl, thumbnailUrl);
                } else if ("video".equals(type)) {
                    return preload ? new GarmevelVideoContent(id, notificationText, title, videoUrl, expiration)
                            : new GarmevelVideoContent(id, notificationText, title, videoUrl);
                } else if ("web".equals(type)) {
                    return preload ? new GarmevelWebContent(id, notificationText, title, url, expiration)
                            : new GarmevelWebContent(id, notificationText, title, url);
                }

                return preload ? new GarmevelNotificationContent(id, notificationText, title, expiration)
                        : new GarmevelNotificationContent(id, notificationText, title);
            }
        }
    }

    public ArrayList<GarmevelContent> getContent() {
        ArrayList<GarmevelContent> result = new ArrayList<>();

        // Expects data and data.contents to be present; an empty array gives an empty list, in
        // reply order.
        for (Data.Contents item : data.contents) {
            result.add(item.toContent());
        }

        return result;
    }

    /**
     * Only the items marked for preloading, each with the ID tone that activates it.
     */
    public Set<PreloadedContent> getContentAndToneAsPreloadedContent() {
        // PreloadedContent does not override equals, so the set keeps every preload item even when
        // two share a tone id.
        Set<PreloadedContent> result = new HashSet<>();

        for (Data.Contents item : data.contents) {
            // Of two items marked preload true and false, only the first yields an entry.
            if (item.preload) {
                PreloadedContent preloaded = new PreloadedContent();
                // Both iteration counters start at 0; only toneId comes from the reply, such as
                // 42.
                preloaded.activatingTone = new GarmevelIDTone(item.toneId, 0, 0);
                preloaded.contentToActivate = item.toContent();
                result.add(preloaded);
            }
        }

        return result;
    }
}
