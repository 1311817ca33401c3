// Stand-in for ch.boye.httpclientandroidlib.entity.mime.content.ByteArrayBody (HttpClient for Android,
// not served): is Apache HttpMime 4.5's org.apache.http.entity.mime.content.ByteArrayBody. Only the
// members the app calls.
package ch.boye.httpclientandroidlib.entity.mime.content;

/**
 * A binary multipart part with a file name.
 */
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

	public ByteArrayBody(byte[] data, String filename) {
		super(data, filename);
	}
}
