package com.solrivik.network;

import java.util.Map;

/**
 * One request: URL, form params and Volley method (1 = POST).
 */
public class RequestModel {
    public String url;
    public Map<String, String> params;
    /**
     * Volley's Request.Method value: 0 is GET, 1 is POST.
     */
    public int type;

    public RequestModel(String url, Map<String, String> params, int type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }
}
