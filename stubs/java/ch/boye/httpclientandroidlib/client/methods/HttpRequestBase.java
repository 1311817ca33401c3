// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpRequestBase (HttpClient for Android,
// not served): hands on to Apache HttpClient 4.5's org.apache.http.client.methods.HttpRequestBase.
// Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.client.config.RequestConfig;

/**
 * An HTTP request with a method and a URI.
 */
public abstract class HttpRequestBase {

	private final org.apache.http.client.methods.HttpRequestBase mRequest;

	HttpRequestBase(org.apache.http.client.methods.HttpRequestBase request) {
		mRequest = request;
	}

	/** Stand-in plumbing: the Apache request this hands on to. */
	public org.apache.http.client.methods.HttpRequestBase unwrap() {
		return mRequest;
	}

	public void addHeader(String name, String value) {
		mRequest.addHeader(name, value);
	}

	public void setConfig(RequestConfig config) {
		mRequest.setConfig(config.unwrap());
	}
}
