package com.solrivik.bida.config;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request that sends the stored session cookie and saves any new one found in a response.
 */
public class JsonObjectCookieRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;

	private Map<String, String> mParamsMap;

	/**
	 * Creates a new POST request.
	 *
	 * @param url URL to fetch the JSON at
	 * @param params form parameters to send
	 * @param listener Listener to receive the JSON response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public JsonObjectCookieRequest(String url,Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// Same as the constructor below, with the method fixed to POST.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParamsMap=params;
	}

	/**
	 * Creates a new request with the given method.
	 *
	 * @param method the request {@link Method} to use
	 * @param url URL to fetch the JSON at
	 * @param params form parameters to send
	 * @param listener Listener to receive the JSON response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public JsonObjectCookieRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
	Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParamsMap=params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// 检查是否在响应中返回了新的session cookie
		BidaApplication.getInstance().checkSessionCookie(response.headers);
		Response<JSONObject> result;
		try {
			// The charset comes from Content-Type. The body must be a JSON object; otherwise a
			// ParseError goes to the error listener.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// 首先获取已存在的Headers
		Map<String, String> headers = super.getHeaders();
		// An empty map from super may be immutable, so it is replaced by a HashMap that
		// addSessionCookie can write into. Any empty map equals emptyMap().
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		// 在Headers中加入会化sessionid
		BidaApplication.getInstance().addSessionCookie(headers);

		return headers;
	}

	/**
	 * The form body is built from this same map on both the current and the legacy parameter path.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParamsMap;
	}

	@Override
	protected Map<String, String> getPostParams() throws AuthFailureError {
		return mParamsMap;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// The listener is used without a null check, so callers must always supply one.
		mListener.onResponse(response);
	}
}
