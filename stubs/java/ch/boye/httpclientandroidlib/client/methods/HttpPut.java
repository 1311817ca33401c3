// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpPut (HttpClient for Android, not served):
// hands on to Apache HttpClient 4.5's org.apache.http.client.methods.HttpPut. Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

/**
 * An HTTP PUT request.
 */
public class HttpPut extends HttpEntityEnclosingRequestBase {

	public HttpPut(String uri) {
		super(new org.apache.http.client.methods.HttpPut(uri));
	}
}
