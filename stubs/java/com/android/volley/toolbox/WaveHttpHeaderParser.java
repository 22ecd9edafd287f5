/*
 * Not part of Volley: builds a cache entry for a response while ignoring the server's cache
 * headers, so the app keeps each answer for its own times: served from the cache alone for
 * 3 minutes, then from the cache while it is refreshed, until it expires after 24 hours.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class WaveHttpHeaderParser {

    static final long CACHE_HIT_BUT_REFRESHED = 3 * 60 * 1000;
    static final long CACHE_EXPIRED = 24 * 60 * 60 * 1000;

    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        long serverDate = 0;
        String serverDateHeader = headers.get("Date");
        if (serverDateHeader != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(serverDateHeader);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.softTtl = now + CACHE_HIT_BUT_REFRESHED;
        entry.ttl = now + CACHE_EXPIRED;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return entry;
    }
}
