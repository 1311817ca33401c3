// Stand-in for ch.boye.httpclientandroidlib.util.TextUtils (HttpClient for Android, not served): hands
// on to Apache HttpCore's org.apache.http.util.TextUtils. Only the members the app calls.
package ch.boye.httpclientandroidlib.util;

/**
 * Text helpers.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * True for null and for the empty text.
	 */
	public static boolean isEmpty(CharSequence s) {
		return org.apache.http.util.TextUtils.isEmpty(s);
	}
}
