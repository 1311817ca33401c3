// Stand-in for ch.boye.httpclientandroidlib.HttpResponse (HttpClient for Android, not served): hands
// on to Apache HttpCore's org.apache.http.HttpResponse. Only the members the app calls.
package ch.boye.httpclientandroidlib;

/**
 * An HTTP response: status line, headers and body.
 */
public class HttpResponse {

	private final org.apache.http.HttpResponse mResponse;

	/** Stand-in plumbing: wraps the Apache response this hands on to. */
	public HttpResponse(org.apache.http.HttpResponse response) {
		mResponse = response;
	}

	public StatusLine getStatusLine() {
		return new StatusLine(mResponse.getStatusLine());
	}

	public Header[] getAllHeaders() {
		org.apache.http.Header[] all = mResponse.getAllHeaders();
		Header[] headers = new Header[all.length];
		for (int i = 0; i < all.length; i++) {
			headers[i] = new Header(all[i]);
		}
		return headers;
	}

	/**
	 * The body, or null when the response has none.
	 */
	public HttpEntity getEntity() {
		org.apache.http.HttpEntity entity = mResponse.getEntity();
		return entity == null ? null : new HttpEntity(entity);
	}
}
