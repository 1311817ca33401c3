/*
 * Tests the share dialog for a listing. Test apps are registered with Robolectric's package
 * manager as plain-text SEND targets, and the dialog tagged share lists them. Choosing one starts
 * a chooser intent, and the SEND it wraps carries the subject and text checked here. One test
 * shares from the detail screen's menu; the other shares from a long press in the search grid,
 * where a clipboard target gets only the web address.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;

import stubserver.StubServer;

/**
 * Share a listing: the share dialog lists the apps that take a text SEND, and the chosen one gets
 * the listing's title, description and web address.
 */
public class ShareTest extends AppTestSupport {

	/**
	 * The Sparks listing's description, expected at the start of the shared text, before the
	 * address.
	 */
	static final String SPARKS_TEXT = "Licensed electricians for homes and businesses across western Sydney. "
			+ "Safety checks, lighting, switchboards and emergency call-outs.";

	/** Installs an app whose activity takes a plain-text SEND. */
	static void installSendTarget(String pkg, String label) throws Exception {
		// Adds the activity if it is not there yet, labels it, and gives it a filter for SEND with
		// the default category and text/plain, which is what a query for text SEND targets
		// matches.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
		ActivityInfo activity = pm.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(component, filter);
	}

	/** The share dialog's list of targets. */
	static ListView shareOptions(FragmentActivity activity) {
		// The dialog is shown through a fragment transaction, so the clock is advanced before
		// looking it up by its tag.
		advance(100);
		DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
		return (ListView) share.getDialog().findViewById(R.id.share_options);
	}

	/** Taps the target with this label; returns the SEND intent the chosen app gets. */
	static Intent choose(FragmentActivity activity, ListView options, String label) {
		// Rows are built through the adapter, so every entry is reached whether it is laid out or
		// not; the chooser's EXTRA_INTENT holds the SEND the chosen app receives.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (screenText(row).trim().equals(label)) {
				options.performItemClick(row, i, i);
				Intent chooser = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
				return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			}
		}
		throw new AssertionError("no share target " + label);
	}

	/**
	 * Each label is followed by a bar, so two targets read Chat|Mail|.
	 */
	static String labels(ListView options) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			out.append(screenText(options.getAdapter().getView(i, null, options)).trim()).append('|');
		}
		return out.toString();
	}

	@Test
	public void detailMenuSharesListingWithChosenApp() throws Exception {
		installSendTarget("com.example.chat", "Chat");
		installSendTarget("com.example.mail", "Mail");
		ListingDetailActivity detail = ListingDetailTest.openDetail("Sparks");
		shadowOf(detail).clickMenuItem(R.id.action_share);

		ListView options = shareOptions(detail);
		assertEquals("Chat|Mail|", labels(options));
		Intent send = choose(detail, options, "Mail");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.ShareActivity"), send.getComponent());
		assertEquals("listings.example: Sparks Electrical - licensed electricians", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the description, a newline, then StubServer's base URL with /view/ and the
		// listing's id.
		assertEquals(SPARKS_TEXT + "\n" + StubServer.start().getBaseUrl() + "/view/" + ListingDetailTest.SPARKS,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressInListSharesAndClipboardGetsAddressOnly() throws Exception {
		installSendTarget("com.example.clip", "Copy to clipboard");
		MainActivity main = ListingDetailTest.search("Sparks");
		GridView grid = (GridView) main.findViewById(R.id.search_result);
		// Calls the long-click listener directly on the first row to bring up the list's actions.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		advance(100);
		// The share action is not inside the grid, so the whole window's view tree is searched.
		ActionMenuItemView share = findActionItem(main.getWindow().getDecorView(), R.id.action_share);
		assertNotNull("the list's share action", share);
		share.performClick();

		Intent send = choose(main, shareOptions(main), "Copy to clipboard");
		assertEquals("listings.example: Sparks Electrical - licensed electricians", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(StubServer.start().getBaseUrl() + "/view/" + ListingDetailTest.SPARKS, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Depth-first search that returns the first action item view with this menu id, or null if
	 * none is found.
	 */
	static ActionMenuItemView findActionItem(View view, int id) {
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
			return (ActionMenuItemView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ActionMenuItemView found = findActionItem(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
