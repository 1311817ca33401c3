package au.com.solrevo.framework.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * A Volley request with an optional JSON body whose JSON response is parsed with Gson into the
 * given class or type. A Void response, or an empty body, is delivered as null. On an HTTP error
 * the server's response body becomes the error's message.
 */
public class GsonRequest<T> extends Request<T> {

	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

	private final Gson mGson = new Gson();
	private final Type mType;
	private final String mJsonBody;
	private final Response.Listener<T> mListener;

	/**
	 * @param method a Request.Method code (0 GET, 1 POST, 2 PUT, 3 DELETE)
	 * @param jsonBody the JSON text to send, or null for none
	 */
	public GsonRequest(int method, String url, Class<T> clazz, String jsonBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, (Type) clazz, jsonBody, listener, errorListener);
	}

	/**
	 * As above, for generic types (a TypeToken's getType()).
	 */
	public GsonRequest(int method, String url, Type type, String jsonBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mType = type;
		mJsonBody = jsonBody;
		mListener = listener;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mJsonBody == null ? null : mJsonBody.getBytes(Charset.forName(PROTOCOL_CHARSET));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			T result = null;
			if (mType != Void.class && json.length() > 0) {
				result = mGson.fromJson(json, mType);
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Keeps the kind of error (AuthFailureError for 401/403, ClientError for other 4xx, ServerError
	 * for 5xx) and makes its getMessage() the response body text.
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		NetworkResponse response = volleyError.networkResponse;
		if (response == null || response.data == null || response.data.length == 0) {
			return volleyError;
		}
		String charset = HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET);
		String body;
		try {
			body = new String(response.data, charset);
		} catch (UnsupportedEncodingException e) {
			return volleyError;
		}
		if (volleyError instanceof AuthFailureError) {
			return new BodyAuthFailureError(response, body);
		} else if (volleyError instanceof ClientError) {
			return new BodyClientError(response, body);
		} else if (volleyError instanceof ServerError) {
			return new BodyServerError(response, body);
		}
		return volleyError;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/** An AuthFailureError whose message is the response body. */
	private static class BodyAuthFailureError extends AuthFailureError {
		private final String mBody;

		BodyAuthFailureError(NetworkResponse response, String body) {
			super(response);
			mBody = body;
		}

		@Override
		public String getMessage() {
			return mBody;
		}
	}

	/** A ClientError whose message is the response body. */
	private static class BodyClientError extends ClientError {
		private final String mBody;

		BodyClientError(NetworkResponse response, String body) {
			super(response);
			mBody = body;
		}

		@Override
		public String getMessage() {
			return mBody;
		}
	}

	/** A ServerError whose message is the response body. */
	private static class BodyServerError extends ServerError {
		private final String mBody;

		BodyServerError(NetworkResponse response, String body) {
			super(response);
			mBody = body;
		}

		@Override
		public String getMessage() {
			return mBody;
		}
	}
}
