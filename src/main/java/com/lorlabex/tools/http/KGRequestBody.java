/*
 * Collects form fields in insertion order and encodes them for KGRequest, which puts the result in
 * the query string or in the POST body.
 */
package com.lorlabex.tools.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields, sent as application/x-www-form-urlencoded UTF-8. A null value is sent as "".
 */
public class KGRequestBody {
    /**
     * Adding a key again replaces its value but keeps the key's first position.
     */
    private final Map<String, String> mFields = new LinkedHashMap<>();

    public KGRequestBody add(String key, String value) {
        mFields.put(key, value == null ? "" : value);
        return this;
    }

    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: add("a b", "x&y") encodes as "a+b=x%26y"; fields are joined with '&'.
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
