// Stand-in for ch.boye.httpclientandroidlib.client.config.RequestConfig (HttpClient for Android, not
// served): hands on to Apache HttpClient 4.5's org.apache.http.client.config.RequestConfig. Only the
// members the app calls.
package ch.boye.httpclientandroidlib.client.config;

/**
 * Per-request settings (timeouts).
 */
public class RequestConfig {

	private final org.apache.http.client.config.RequestConfig mConfig;

	private RequestConfig(org.apache.http.client.config.RequestConfig config) {
		mConfig = config;
	}

	/** Stand-in plumbing: the Apache config this hands on to. */
	public org.apache.http.client.config.RequestConfig unwrap() {
		return mConfig;
	}

	public static Builder custom() {
		return new Builder();
	}

	/**
	 * Builds a RequestConfig.
	 */
	public static class Builder {

		private final org.apache.http.client.config.RequestConfig.Builder mBuilder =
				org.apache.http.client.config.RequestConfig.custom();

		Builder() {
		}

		/** Milliseconds to wait for the connection to be made; 0 waits for ever. */
		public Builder setConnectTimeout(int connectTimeout) {
			mBuilder.setConnectTimeout(connectTimeout);
			return this;
		}

		/** Milliseconds to wait for data on the open connection; 0 waits for ever. */
		public Builder setSocketTimeout(int socketTimeout) {
			mBuilder.setSocketTimeout(socketTimeout);
			return this;
		}

		public RequestConfig build() {
			return new RequestConfig(mBuilder.build());
		}
	}
}
