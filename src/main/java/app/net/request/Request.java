/*
 * Serializable, mutable description of one HTTP call, built through chained constructors. Every
 * public constructor takes a URL and a method, and the three-argument form also sets a tag.
 */
package app.net.request;

import app.net.base.GenericApi;

import java.io.Serializable;

public final class Request implements Serializable {
    public String url;
    public String host;
    public HttpMethod method = HttpMethod.GET;

    /**
     * Starts equal to method, since both public constructors set the two together, so it keeps the
     * constructed method if method is later changed.
     */
    public HttpMethod originalMethod = HttpMethod.GET;

    public boolean cacheable = false;
    public String cacheKey;

    public int retryCount;
    public int timeoutMillis;

    public String tag;

    public GenericApi handler;

    private boolean built = false;

    public boolean async = false;

    public long timestamp = 0;

    public boolean cancelled = false;

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Leaves method at GET; it is only reached through the two-argument constructor, which
     * overwrites it.
     */
    private Request(String url) {
        this.url = url;
    }

    public Request(String url, HttpMethod httpMethod) {
        this(url);
        method = httpMethod;
        originalMethod = httpMethod;
    }

    public Request(String tag, String url, HttpMethod httpMethod) {
        this(url, httpMethod);
        this.tag = tag;
    }
}
