// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpEntityEnclosingRequestBase (HttpClient
// for Android, not served): hands on to Apache HttpClient 4.5's
// org.apache.http.client.methods.HttpEntityEnclosingRequestBase. Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

/**
 * An HTTP request that carries a body (POST, PUT).
 */
public abstract class HttpEntityEnclosingRequestBase extends HttpRequestBase {

	private final org.apache.http.client.methods.HttpEntityEnclosingRequestBase mRequest;

	HttpEntityEnclosingRequestBase(org.apache.http.client.methods.HttpEntityEnclosingRequestBase request) {
		super(request);
		mRequest = request;
	}

	public void setEntity(HttpEntity entity) {
		mRequest.setEntity(entity == null ? null : entity.unwrap());
	}
}
