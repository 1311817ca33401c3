// Stand-in for ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder (HttpClient for Android,
// not served): hands on to Apache HttpMime 4.5's org.apache.http.entity.mime.MultipartEntityBuilder.
// Only the members the app calls.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.ByteArrayBody;

/**
 * Builds a multipart/form-data body from text and binary parts.
 */
public class MultipartEntityBuilder {

	private final org.apache.http.entity.mime.MultipartEntityBuilder mBuilder =
			org.apache.http.entity.mime.MultipartEntityBuilder.create();

	private MultipartEntityBuilder() {
	}

	public static MultipartEntityBuilder create() {
		return new MultipartEntityBuilder();
	}

	public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
		mBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
		return this;
	}

	/**
	 * Adds a text/plain part.
	 */
	public MultipartEntityBuilder addTextBody(String name, String text) {
		mBuilder.addTextBody(name, text);
		return this;
	}

	public MultipartEntityBuilder addPart(String name, ByteArrayBody body) {
		mBuilder.addPart(name, body);
		return this;
	}

	public HttpEntity build() {
		return new HttpEntity(mBuilder.build());
	}
}
