package au.com.solrevo.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the dialer, an email composer or a maps app.
 */
public class CommonIntentUtils {

	/**
	 * Opens the dialer with the number filled in; the user places the call, so no permission is
	 * needed.
	 */
	public static void dialPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void emailIntent(Activity activity, String to, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(intent);
	}

	/**
	 * Shows the address in a maps app through a geo: query.
	 */
	public static void navigateToAddress(Activity activity, String address) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
