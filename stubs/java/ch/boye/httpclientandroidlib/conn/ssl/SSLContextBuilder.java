// Stand-in for ch.boye.httpclientandroidlib.conn.ssl.SSLContextBuilder (HttpClient for Android, not
// served): hands on to Apache HttpCore's org.apache.http.ssl.SSLContextBuilder. Only the members the
// app calls.
package ch.boye.httpclientandroidlib.conn.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Builds a TLS SSLContext.
 */
public class SSLContextBuilder {

	private final org.apache.http.ssl.SSLContextBuilder mBuilder;

	SSLContextBuilder(org.apache.http.ssl.SSLContextBuilder builder) {
		mBuilder = builder;
	}

	/**
	 * Trusts the certificates of the trust store (the platform's when null) and whatever the
	 * strategy accepts.
	 */
	public SSLContextBuilder loadTrustMaterial(KeyStore truststore, TrustSelfSignedStrategy trustStrategy)
			throws NoSuchAlgorithmException, KeyStoreException {
		mBuilder.loadTrustMaterial(truststore, trustStrategy);
		return this;
	}

	public SSLContext build() throws NoSuchAlgorithmException, KeyManagementException {
		return mBuilder.build();
	}
}
