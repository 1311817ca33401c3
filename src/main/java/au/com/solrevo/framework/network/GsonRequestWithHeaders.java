package au.com.solrevo.framework.network;

import android.text.TextUtils;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.util.AppSettings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * A GsonRequest for the user's own data: it sends the stored login token in the Security-Token
 * header (when there is one), and hands the response headers to a result that is a HeadersHolder.
 */
public class GsonRequestWithHeaders<T> extends GsonRequest<T> {

	public GsonRequestWithHeaders(int method, String url, Class<T> clazz, String jsonBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, clazz, jsonBody, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		String token = AppSettings.getInstance(ACApplication.getAppContext())
				.getString(AppSettings.Key.LOGIN_TOKEN);
		if (!TextUtils.isEmpty(token)) {
			headers.put(ACConstants.SECURITY_TOKEN, token);
		}
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> parsed = super.parseNetworkResponse(response);
		if (parsed.result instanceof HeadersHolder) {
			((HeadersHolder) parsed.result).setHeaders(response.headers);
		}
		return parsed;
	}
}
