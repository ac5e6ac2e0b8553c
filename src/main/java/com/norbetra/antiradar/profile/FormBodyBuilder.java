/*
 * Collects either a raw content string or key/value parameters, plus a media type, and turns them
 * into an OkHttp RequestBody in build. Parameters take priority over content once at least one has
 * been added.
 */
package com.norbetra.antiradar.profile;

import android.net.Uri;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FormBodyBuilder {
    private Map params = new HashMap();
    private String content;
    private String mediaType;

    FormBodyBuilder() {
    }

    public FormBodyBuilder setContent(String string) {
        this.content = string;
        return this;
    }

    /**
     * Adding the same key again replaces its earlier value.
     */
    public FormBodyBuilder addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Keys and values are percent-encoded and joined. HashMap order is not defined, so a=1 and b=2
     * can give "a=1&b=2" or "b=2&a=1".
     */
    public RequestBody build() {
        String queryParams = "";
        for (Iterator iterator = this.params.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry element = (Map.Entry) iterator.next();
            String pair = Uri.encode((String) element.getKey()) + "=" + Uri.encode((String) element.getValue());
            // An empty accumulator means this is the first pair, so no leading '&' is written.
            if (queryParams.equalsIgnoreCase(""))
                queryParams = pair;
            else
                queryParams = queryParams + "&" + pair;
        }
        // With no params the raw content is sent as the body; mediaType is passed unchanged to
        // MediaType.parse, so setMediaType should come before build.
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), this.params.isEmpty() ? content : queryParams);
        return body;
    }

    public FormBodyBuilder setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
