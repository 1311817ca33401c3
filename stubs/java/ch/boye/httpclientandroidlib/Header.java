// Stand-in for ch.boye.httpclientandroidlib.Header (HttpClient for Android, not served): hands on to
// Apache HttpCore's org.apache.http.Header. Only the members the app calls.
package ch.boye.httpclientandroidlib;

/**
 * A name and value pair of an HTTP message header.
 */
public class Header {

	private final org.apache.http.Header mHeader;

	/** Stand-in plumbing: wraps the Apache header this hands on to. */
	public Header(org.apache.http.Header header) {
		mHeader = header;
	}

	public String getName() {
		return mHeader.getName();
	}

	public String getValue() {
		return mHeader.getValue();
	}
}
