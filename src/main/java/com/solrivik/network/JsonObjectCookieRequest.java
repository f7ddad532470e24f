/*
 * A Volley request that sends form parameters, parses the response body as a JSON object and keeps
 * a session cookie across requests. Each response's Set-Cookie is read in parseNetworkResponse and
 * its session id stored in app preferences. Each outgoing request's getHeaders reads that stored
 * id back and adds it as a Cookie header. Both sides find the preferences through the same
 * app.pref_name property, so the value saved after one response is sent with the next request.
 */
package com.solrivik.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solrivik.bida.BuildConfig;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.dm.StorageManager;
import com.solrivik.utils.storage.StorageProperties;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectCookieRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mParamsMap;

    /**
     * Defaults to POST so the parameter map becomes the request body.
     */
    public JsonObjectCookieRequest(String url, Map<String, String> params,
                                   Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, responseListener,
                errorListener);
    }

    public JsonObjectCookieRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = responseListener;
        mParamsMap = params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        // The cookie is saved before the body is parsed, so a session id is kept even when the
        // body is not valid JSON.
        checkAndSaveSessionCookie(response.headers);

        try {
            // The body is decoded with the charset named in the response headers, and the parsed
            // object is returned with cache entries derived from those same headers.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an immutable empty map, so it is swapped for a HashMap
        // before the cookie is put into it.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        addSessionCookie(headers);

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParamsMap;
    }


    /**
     * Returns the same map as getParams, so whichever hook Volley uses to build the body sees the
     * constructor's parameters.
     */
    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        return mParamsMap;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    /**
     * Adds nothing when no session id is stored. Otherwise the session cookie goes first and any
     * existing Cookie value follows, so a stored id abc and an existing "lang=en" give
     * "<SESSION_COOKIE>=abc; lang=en".
     */
    private void addSessionCookie(Map<String, String> headers) {
        Context context = BiDaApplication.getInstance().getApplicationContext();
        String pref_name = StorageProperties.getInstance(context).getProperty("app.pref_name", "Application");
        String sessionId = StorageManager.getInstance(context).getPreferValue(pref_name, BuildConfig.SESSION_COOKIE, "");
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(BuildConfig.SESSION_COOKIE);
            builder.append("=");
            builder.append(sessionId);
            if (headers.containsKey("Cookie")) {
                builder.append("; ");
                builder.append(headers.get("Cookie"));
            }
            headers.put("Cookie", builder.toString());
        }
    }

    private final void checkAndSaveSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie whose value starts with TOU360SSID is taken. Its first ';' part is
        // split at the first '=' and the rest is stored whole: for "TOU360SSID=abc; Path=/" the
        // stored value is "abc", for "TOU360SSID=a=b" it is "a=b", and an empty value clears it.
        // A value with no '=' throws ArrayIndexOutOfBoundsException.
        if (headers.containsKey("Set-Cookie") && headers.get("Set-Cookie").startsWith(BuildConfig.SESSION_COOKIE)) {
            // The header map holds one value per name, so only that single Set-Cookie value is
            // examined.
            String cookie = headers.get("Set-Cookie");
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", 2);
                cookie = splitSessionId[1];
                Context context = BiDaApplication.getInstance().getApplicationContext();

                String pref_name = StorageProperties.getInstance(context).getProperty("app.pref_name", "Application");
                StorageManager.getInstance(context).putPreferValue(pref_name, BuildConfig.SESSION_COOKIE, cookie);
            }
        }
    }
}
