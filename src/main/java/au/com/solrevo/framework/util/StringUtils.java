package au.com.solrevo.framework.util;

/**
 * String checks shared by the screens.
 */
public class StringUtils {

	/**
	 * True when the text holds something: not null, not only blanks, and not the text "null"
	 * (what String.valueOf gives for a missing view tag).
	 */
	public static boolean stringIsSet(String text) {
		return text != null && text.trim().length() > 0 && !text.equals("null");
	}
}
