// Stand-in for ch.boye.httpclientandroidlib.StatusLine (HttpClient for Android, not served): hands on
// to Apache HttpCore's org.apache.http.StatusLine. Only the members the app calls.
package ch.boye.httpclientandroidlib;

/**
 * The first line of an HTTP response.
 */
public class StatusLine {

	private final org.apache.http.StatusLine mStatusLine;

	/** Stand-in plumbing: wraps the Apache status line this hands on to. */
	public StatusLine(org.apache.http.StatusLine statusLine) {
		mStatusLine = statusLine;
	}

	public int getStatusCode() {
		return mStatusLine.getStatusCode();
	}
}
