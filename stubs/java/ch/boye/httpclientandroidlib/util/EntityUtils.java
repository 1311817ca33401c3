// Stand-in for ch.boye.httpclientandroidlib.util.EntityUtils (HttpClient for Android, not served):
// hands on to Apache HttpCore's org.apache.http.util.EntityUtils. Only the members the app calls.
package ch.boye.httpclientandroidlib.util;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpEntity;

/**
 * Helpers for message bodies.
 */
public final class EntityUtils {

	private EntityUtils() {
	}

	/**
	 * Reads the whole body as text, in the charset its Content-Type names, and closes its stream.
	 */
	public static String toString(HttpEntity entity) throws IOException {
		return org.apache.http.util.EntityUtils.toString(entity.unwrap());
	}
}
