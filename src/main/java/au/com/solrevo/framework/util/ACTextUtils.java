package au.com.solrevo.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled text resources.
 */
public class ACTextUtils {

	/**
	 * The whole raw resource as UTF-8 text, line breaks kept.
	 */
	public static String readRawTextFile(Context context, int rawResId) throws IOException {
		InputStream inputStream = context.getResources().openRawResource(rawResId);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString("UTF-8");
		} finally {
			inputStream.close();
		}
	}
}
