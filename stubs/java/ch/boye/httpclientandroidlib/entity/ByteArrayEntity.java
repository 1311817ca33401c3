// Stand-in for ch.boye.httpclientandroidlib.entity.ByteArrayEntity (HttpClient for Android, not
// served): hands on to Apache HttpCore's org.apache.http.entity.ByteArrayEntity. Only the members the
// app calls.
package ch.boye.httpclientandroidlib.entity;

import ch.boye.httpclientandroidlib.HttpEntity;

/**
 * A request body held in a byte array.
 */
public class ByteArrayEntity extends HttpEntity {

	public ByteArrayEntity(byte[] b) {
		super(new org.apache.http.entity.ByteArrayEntity(b));
	}
}
