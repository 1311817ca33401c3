// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (HttpClient for Android, not served):
// hands on to Apache HttpClient 4.5's org.apache.http.client.methods.HttpGet. Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

/**
 * An HTTP GET request.
 */
public class HttpGet extends HttpRequestBase {

	public HttpGet(String uri) {
		super(new org.apache.http.client.methods.HttpGet(uri));
	}
}
