package au.com.solrevo.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;

import java.util.List;

/**
 * Finds the apps that can share a listing.
 */
public class ActivityHeader {

	/**
	 * Returns the activities that take a plain-text SEND, in the package manager's order. When a
	 * menu is given, one item per target is added to it in the same order.
	 */
	public static List<ResolveInfo> populateShareMenu(Activity activity, Menu menu) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> targets = pm.queryIntentActivities(intent, 0);
		if (menu != null) {
			for (ResolveInfo ri : targets) {
				menu.add(ri.loadLabel(pm)).setIcon(ri.loadIcon(pm));
			}
		}
		return targets;
	}
}
