/*
 * Keeps a single Volley queue on the application context. sendRequest wraps a RequestModel in a
 * JsonObjectCookieRequest, sends it once with a ten-second timeout and no cache, and turns the
 * reply or the Volley error into the callback's onSuccess or its onError codes.
 */
package com.solrivik.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Sends requests on one Volley queue, keeping the session cookie through JsonObjectCookieRequest.
 */
public class NetworkManager {

    private static final int ERR_NETWORK = 1;
    private static final int ERR_TIMEOUT = 6;
    private static final int ERR_PARSE = 7;
    private static final int TIMEOUT_MS = 10000;

    private static NetworkManager instance;
    private final RequestQueue mQueue;

    private NetworkManager(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The context is used only by the first call, which builds the queue.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * The callback may be null when nobody waits for the reply.
     */
    @SuppressWarnings("unchecked")
    public void sendRequest(RequestModel model, NetResponseCallback<?> callback) {
        // Replies arrive as JSONObject, so the callback is treated as taking one, whatever its
        // declared type.
        final NetResponseCallback<JSONObject> cb = (NetResponseCallback<JSONObject>) callback;
        JsonObjectCookieRequest request = new JsonObjectCookieRequest(model.type, model.url, model.params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cb != null) cb.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (cb == null) return;
                        // Timeouts map to 6 and unparsable replies to 7; every other Volley error,
                        // server errors included, maps to 1.
                        if (error instanceof TimeoutError) {
                            cb.onError(ERR_TIMEOUT, "timeout");
                        } else if (error instanceof ParseError) {
                            // String.valueOf turns a missing message into the text "null" instead
                            // of passing null.
                            cb.onError(ERR_PARSE, String.valueOf(error.getMessage()));
                        } else {
                            cb.onError(ERR_NETWORK, String.valueOf(error.getMessage()));
                        }
                    }
                });
        // A POST is not repeated on a slow reply.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // Replies are never served from Volley's cache, so each call reaches the server.
        request.setShouldCache(false);
        mQueue.add(request);
    }
}
