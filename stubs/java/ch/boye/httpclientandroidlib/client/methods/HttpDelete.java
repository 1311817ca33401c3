// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpDelete (HttpClient for Android, not served):
// hands on to Apache HttpClient 4.5's org.apache.http.client.methods.HttpDelete. Only the members the app calls.
package ch.boye.httpclientandroidlib.client.methods;

/**
 * An HTTP DELETE request.
 */
public class HttpDelete extends HttpRequestBase {

	public HttpDelete(String uri) {
		super(new org.apache.http.client.methods.HttpDelete(uri));
	}
}
