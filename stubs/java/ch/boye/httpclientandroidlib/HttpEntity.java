// Stand-in for ch.boye.httpclientandroidlib.HttpEntity (HttpClient for Android, not served): hands on
// to Apache HttpCore's org.apache.http.HttpEntity. Only the members the app calls.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The body of an HTTP request or response.
 */
public class HttpEntity {

	private final org.apache.http.HttpEntity mEntity;

	/** Stand-in plumbing: wraps the Apache entity this hands on to. */
	public HttpEntity(org.apache.http.HttpEntity entity) {
		mEntity = entity;
	}

	/** Stand-in plumbing: the Apache entity this hands on to. */
	public org.apache.http.HttpEntity unwrap() {
		return mEntity;
	}

	/**
	 * The Content-Type header of the body, or null when it has none.
	 */
	public Header getContentType() {
		org.apache.http.Header contentType = mEntity.getContentType();
		return contentType == null ? null : new Header(contentType);
	}

	/**
	 * The length in bytes, or a negative number when it is not known.
	 */
	public long getContentLength() {
		return mEntity.getContentLength();
	}

	public InputStream getContent() throws IOException {
		return mEntity.getContent();
	}

	public void writeTo(OutputStream outStream) throws IOException {
		mEntity.writeTo(outStream);
	}
}
