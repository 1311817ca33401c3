// Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (HttpClient for Android, not served):
// hands on to Apache HttpClient 4.5's org.apache.http.client.HttpClient. Only the members the app calls.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

/**
 * Executes HTTP requests, blocking until the response head has arrived.
 */
public class HttpClient {

	private final org.apache.http.client.HttpClient mClient;

	/** Stand-in plumbing: wraps the Apache client this hands on to. */
	public HttpClient(org.apache.http.client.HttpClient client) {
		mClient = client;
	}

	/**
	 * Sends the request. The caller reads the response body to its end, which frees the
	 * connection for the next request.
	 */
	public HttpResponse execute(HttpRequestBase request) throws IOException {
		return new HttpResponse(mClient.execute(request.unwrap()));
	}
}
