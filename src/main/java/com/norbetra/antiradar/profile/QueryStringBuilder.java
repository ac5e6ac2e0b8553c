/*
 * Builds a URL query string from key/value pairs added with addParam, where a repeated key
 * replaces its earlier value.
 */
package com.norbetra.antiradar.profile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple implementation of query string builder.
 */
public class QueryStringBuilder {

    private Map params = new HashMap();

    QueryStringBuilder() {}

    public QueryStringBuilder addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Keys and values are joined without encoding. For example, a=1 and b=2 give "?a=1&b=2" or
     * "?b=2&a=1", depending on HashMap order. With no params the result is "".
     */
    public String toQueryString() {
        String queryParams = "";
        for (Iterator iterator = this.params.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry element = (Map.Entry) iterator.next();
            if (queryParams.equalsIgnoreCase(""))
                queryParams = "?" + element.getKey() + "=" + element.getValue();
            else
                queryParams = queryParams + "&" + element.getKey() + "=" + element.getValue();
        }

        return queryParams;
    }
}
