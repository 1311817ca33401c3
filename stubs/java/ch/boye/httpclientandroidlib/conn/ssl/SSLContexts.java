// Stand-in for ch.boye.httpclientandroidlib.conn.ssl.SSLContexts (HttpClient for Android, not served):
// hands on to Apache HttpCore's org.apache.http.ssl.SSLContexts. Only the members the app calls.
package ch.boye.httpclientandroidlib.conn.ssl;

/**
 * Factory of SSLContext builders.
 */
public final class SSLContexts {

	private SSLContexts() {
	}

	public static SSLContextBuilder custom() {
		return new SSLContextBuilder(org.apache.http.ssl.SSLContexts.custom());
	}
}
