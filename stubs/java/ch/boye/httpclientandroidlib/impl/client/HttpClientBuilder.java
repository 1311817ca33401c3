// Stand-in for ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder (HttpClient for Android, not
// served): hands on to Apache HttpClient 4.5's org.apache.http.impl.client.HttpClientBuilder. Only the
// members the app calls.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.ssl.SSLContexts;

/**
 * Builds an HttpClient (connection pooling, redirects and retries as the library sets them).
 */
public class HttpClientBuilder {

	private SSLConnectionSocketFactory mSslSocketFactory;

	private HttpClientBuilder() {
	}

	public static HttpClientBuilder create() {
		return new HttpClientBuilder();
	}

	public final HttpClientBuilder setSSLSocketFactory(SSLConnectionSocketFactory sslSocketFactory) {
		mSslSocketFactory = sslSocketFactory;
		return this;
	}

	public HttpClient build() {
		SSLConnectionSocketFactory sslSocketFactory = mSslSocketFactory;
		if (sslSocketFactory == null) {
			// The library's default: the platform's trusted certificates and host name checks.
			sslSocketFactory = new SSLConnectionSocketFactory(SSLContexts.createDefault(),
					new DefaultHostnameVerifier());
		}
		return new HttpClient(org.apache.http.impl.client.HttpClientBuilder.create()
				.setSSLSocketFactory(sslSocketFactory)
				.build());
	}
}
