// Stand-in for ch.boye.httpclientandroidlib.conn.ssl.TrustSelfSignedStrategy (HttpClient for Android,
// not served): is Apache HttpClient 4.5's org.apache.http.conn.ssl.TrustSelfSignedStrategy. Only the
// members the app calls.
package ch.boye.httpclientandroidlib.conn.ssl;

/**
 * Trusts a certificate chain of length one, that is a self-signed certificate, besides the chains the
 * platform trusts.
 */
public class TrustSelfSignedStrategy extends org.apache.http.conn.ssl.TrustSelfSignedStrategy {

	public TrustSelfSignedStrategy() {
		super();
	}
}
