// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpPost (HttpClient for Android, not served):
// hands on to Apache HttpClient 4.5's org.apache.http.client.methods.HttpPost. Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

/**
 * An HTTP POST request.
 */
public class HttpPost extends HttpEntityEnclosingRequestBase {

	public HttpPost(String uri) {
		super(new org.apache.http.client.methods.HttpPost(uri));
	}
}
