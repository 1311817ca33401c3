package au.com.solrevo.framework.network;

import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A POST of text fields as multipart/form-data (the card payment form); the response body is
 * delivered as text. It is sent once: no retry, no cache.
 */
public class MultipartRequest extends Request<String> {

	private static final String TAG = MultipartRequest.class.getSimpleName();
	private static final int TIMEOUT_MS = 30000;

	private final Response.Listener<String> mListener;
	private final HttpEntity mEntity;

	public MultipartRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.addTextBody(param.getKey(), param.getValue());
		}
		mEntity = builder.build();

		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType() {
		return mEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mEntity.writeTo(bos);
		} catch (IOException e) {
			Log.e(TAG, "Unable to write the multipart body", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
