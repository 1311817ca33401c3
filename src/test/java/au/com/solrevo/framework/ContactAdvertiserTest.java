/*
 * Drives the contact-advertiser dialog with Robolectric, opening it either from a listing detail's
 * email button or directly on Main. The helpers run in order: formReady finds the dialog by its
 * "contact_advertiser" tag once its reason spinner is filled, fill sets every field, and send
 * presses Send and reads one field's error. Toasts give the outcome. What was actually delivered
 * is read back from the stub server's stored messages for the listing, matched by a message text
 * made unique with System.nanoTime().
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.fragment.ContactAdvertiserFragment;
import au.com.solrevo.framework.model.ContactAdvertiserResult;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/**
 * Contact the advertiser: the form from the detail's email button, its checks, and the message
 * the backend stand-in keeps for the listing.
 */
public class ContactAdvertiserTest extends AppTestSupport {

	/**
	 * The contactReason the stub server stores when spinner row 1 ("Is this still available?") is
	 * picked. The back-stack test also passes it to newInstance as a listing id.
	 */
	static final String STILL_AVAILABLE = "fcf76f15e316da74e6652c6e1bc4ee8b";

	/** The form once its reasons have arrived from the stand-in. */
	static ContactAdvertiserFragment formReady(FragmentActivity activity) {
		// Lets queued work run before the lookup, so the dialog shown under the tag can be found
		// by findFragmentByTag.
		advance(100);
		ContactAdvertiserFragment form = (ContactAdvertiserFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("contact_advertiser");
		Spinner reasons = (Spinner) form.getView().findViewById(R.id.your_reason);
		// The count 5 is the "Select a reason" prompt row plus the reasons. Waiting for the
		// adapter keeps fill's setSelection from running against an empty spinner.
		waitFor("the contact reasons", () -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 5);
		return form;
	}

	/**
	 * Overwrites every field on each call, so a test can change one entry between sends. Reason 0
	 * is the prompt row, which Send refuses with the toast "Select an item.".
	 */
	static void fill(ContactAdvertiserFragment form, String name, String email, String phone, String message, int reason) {
		View v = form.getView();
		((EditText) v.findViewById(R.id.your_name)).setText(name);
		((EditText) v.findViewById(R.id.your_email)).setText(email);
		((EditText) v.findViewById(R.id.your_phone)).setText(phone);
		((EditText) v.findViewById(R.id.your_message)).setText(message);
		((Spinner) v.findViewById(R.id.your_reason)).setSelection(reason);
	}

	/** Presses Send; returns the error shown on the field, or null. */
	static CharSequence send(ContactAdvertiserFragment form, int field) {
		// Validation errors are read right after the click, so they must be set during the click
		// itself. A valid form's answer arrives later, and the caller waits for its toast.
		form.getView().findViewById(R.id.send).performClick();
		return ((EditText) form.getView().findViewById(field)).getError();
	}

	/** The message the stand-in keeps for the listing with this text, or null. */
	static JsonObject kept(String listingId, String message) {
		// Matches on the exact message text, so messages kept for the same listing by earlier
		// sends or runs are not mistaken for this one.
		List<JsonObject> messages = StubServer.contactMessages(listingId);
		for (JsonObject m : messages) {
			if (message.equals(m.get("message").getAsString())) {
				return m;
			}
		}
		// A null result is how the tests prove that a refused send stored nothing.
		return null;
	}

	@Test
	public void emailButtonSendsMessageToAdvertiser() {
		// Reaches the form the way a user does: a Sparks search, its first result's detail, then
		// the email button.
		ListingDetailActivity detail = ListingDetailTest.openDetail("Sparks");
		detail.findViewById(R.id.contact_email).performClick();
		ContactAdvertiserFragment form = formReady(detail);
		Spinner reasons = (Spinner) form.getView().findViewById(R.id.your_reason);
		assertEquals("Select a reason", reasons.getAdapter().getItem(0).toString());
		assertEquals("Is this still available?", reasons.getAdapter().getItem(1).toString());

		// the prompt row left chosen is refused and nothing is sent
		String text = "Could you quote for a switchboard upgrade? " + System.nanoTime();
		// Every field is valid except the reason, which is left on the prompt row.
		fill(form, "Sam Porter", "sam@example.com", "0299998888", text, 0);
		send(form, R.id.your_name);
		assertEquals("Select an item.", ShadowToast.getTextOfLatestToast());
		// Nothing is stored for this text, so the refusal happened before any request.
		assertNull(kept(ListingDetailTest.SPARKS, text));

		// Same entries with reason row 1, which passes the checks.
		fill(form, "Sam Porter", "sam@example.com", "0299998888", text, 1);
		((CheckBox) form.getView().findViewById(R.id.your_copy)).setChecked(true);
		// Clears the earlier "Select an item." toast, so the wait below ends only on this send's
		// answer.
		ShadowToast.reset();
		send(form, R.id.your_name);
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
		// After success the dialog is either gone or no longer showing.
		assertFalse(form.getDialog() != null && form.getDialog().isShowing());
		JsonObject m = kept(ListingDetailTest.SPARKS, text);
		assertEquals("Sam Porter", m.get("name").getAsString());
		assertEquals("sam@example.com", m.get("email").getAsString());
		assertEquals("0299998888", m.get("phone").getAsString());
		assertEquals(STILL_AVAILABLE, m.get("contactReason").getAsString());
		// The checked copy box is stored as the string "true". The other test leaves it unchecked
		// and gets "false".
		assertEquals("true", m.get("emailSenderCopy").getAsString());
	}

	@Test
	public void formChecksEntriesAndReportsFailure() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the form directly for the COROLLA listing, with the same tag formReady looks up.
		ContactAdvertiserFragment.newInstance(ListingDetailTest.COROLLA).show(main.getSupportFragmentManager(), "contact_advertiser");
		ContactAdvertiserFragment form = formReady(main);
		String text = "Is the Corolla still for sale? " + System.nanoTime();
		// This one message serves both a malformed email and a too-short phone, as the two asserts
		// below show.
		String badEntry = main.getString(R.string.validation_email);

		// Each fill differs from a valid entry in one field, and the error is read from that
		// field. An empty name gives the required-field error.
		fill(form, "", "sam@example.com", "0299998888", text, 1);
		assertEquals("This field is required.", send(form, R.id.your_name).toString());
		fill(form, "Sam Porter", "sam.example.com", "0299998888", text, 1);
		assertEquals(badEntry, send(form, R.id.your_email).toString());
		fill(form, "Sam Porter", "sam@example.com", "", text, 1);
		assertEquals("This field is required.", send(form, R.id.your_phone).toString());
		fill(form, "Sam Porter", "sam@example.com", "12345", text, 1);
		assertEquals(badEntry, send(form, R.id.your_phone).toString());
		// a phone number with a "+" or spaces passes the checks but is not sent
		fill(form, "Sam Porter", "sam@example.com", "+61 2 9999 8888", text, 1);
		ShadowToast.reset();
		send(form, R.id.your_name);
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
		JsonObject m = kept(ListingDetailTest.COROLLA, text);
		assertFalse(m.has("phone"));
		// The copy box was never checked in this test, so "false" is stored.
		assertEquals("false", m.get("emailSenderCopy").getAsString());

		// the stand-in refuses a listing it does not have: the form stays open for another try
		ContactAdvertiserFragment.newInstance("0000000000000000000000000000dead").show(main.getSupportFragmentManager(), "contact_advertiser");
		// Finds the new dialog by the reused tag; the first one was dismissed after its success.
		form = formReady(main);
		fill(form, "Sam Porter", "sam@example.com", "0299998888", text, 1);
		ShadowToast.reset();
		send(form, R.id.your_name);
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		// A failed send keeps the dialog showing, so the entries stay for a retry.
		assertTrue(form.getDialog().isShowing());
	}

	@Test
	public void sentFromTheBackStackLeavesTheScreenShownNow() {
		// Puts the form into the back stack under another fragment, then posts a success result
		// straight on the bus. The toast must appear while the fragment shown now stays on top.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			advance(500);
			FragmentManager fm = main.get().getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, ContactAdvertiserFragment.newInstance(STILL_AVAILABLE)).addToBackStack(null).commit();
			fm.executePendingTransactions();
			Fragment now = new Fragment();
			fm.beginTransaction().replace(R.id.content_frame, now).addToBackStack(null).commit();
			fm.executePendingTransactions();
			EventBus.getDefault().post(new ContactAdvertiserResult(true));
			// Runs any transaction the result handler queued, so a pop it made would be visible in
			// the assert that follows.
			fm.executePendingTransactions();
			assertTrue(ShadowToast.showedToast("Message sent successfully."));
			assertEquals(now, fm.findFragmentById(R.id.content_frame));
		} finally {
			// Takes the activity through its end even when an assert fails.
			main.pause().stop().destroy();
		}
	}
}
