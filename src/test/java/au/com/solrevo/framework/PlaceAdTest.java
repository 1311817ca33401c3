/*
 * Drives MainActivity's place-ad wizard through Robolectric against a server reached by the
 * request helper, and checks the model classes that build the wizard's submission. Most end-to-end
 * tests create an account with newAccount, get a Wizard (by logging in through the dialog or
 * through loggedIn, which stores a server token first) and click through rows that open tagged
 * dialog fragments. They then submit and confirm the outcome through /api/search or /api/listing.
 * Wizard and Payment hold the activity and dialog views, and each step is followed by advance or
 * waitFor so posted work and background jobs finish before the next lookup. The other tests build
 * MyAdvert, Category, Schema and Book objects directly and compare their JSON or predicted prices
 * with literal strings. A system property set before each test and cleared after it switches how
 * spinners report selections.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.BrowseActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.fragment.BookDetailsFragment;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.fragment.PaymentFragment;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.job.PlaceAdJob;
import au.com.solrevo.framework.model.AttributeSection;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.model.Location;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.PlaceAdResponse;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.schema.ACSchemas;
import au.com.solrevo.framework.model.schema.BoolSchemaItem;
import au.com.solrevo.framework.model.schema.Book;
import au.com.solrevo.framework.model.schema.BookSchemaItem;
import au.com.solrevo.framework.model.schema.DateSchemaItem;
import au.com.solrevo.framework.model.schema.DateTimeSchemaItem;
import au.com.solrevo.framework.model.schema.DropDownSchemaItem;
import au.com.solrevo.framework.model.schema.FieldCollection;
import au.com.solrevo.framework.model.schema.MultiSelectSchemaItem;
import au.com.solrevo.framework.model.schema.RecurringEventSchemaItem;
import au.com.solrevo.framework.model.schema.Schema;
import au.com.solrevo.framework.model.schema.SchemaItem;
import au.com.solrevo.framework.model.schema.SuburbSchemaItem;
import au.com.solrevo.framework.model.schema.TextFieldSchemaItem;
import au.com.solrevo.framework.model.schema.YearSchemaItem;
import au.com.solrevo.framework.util.AppSettings;

/**
 * Placing an ad through the wizard (drawer "Place an ad") against the backend stand-in: a free ad
 * with two images, an ad with books, a recurring event; and the rules the wizard's submission rests on.
 */
public class PlaceAdTest extends AppTestSupport {

	/** Spinners tell their listener of a selection as on a device: on layout, and only when it changes. */
	@Before
	public void realSpinners() {
		// Set before each test so Robolectric's spinners call their listener only on a real change
		// during layout. This is why select() follows setSelection with advance(100).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void plainSpinners() {
		// Cleared after every test so the property does not carry into other test classes run in
		// the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void placeFreeAdWithTwoImages() throws Exception {
		// newAccount creates the account over HTTP only. The activity below starts logged out, so
		// opening "Place an ad" brings up the login dialog tagged "yo" before the wizard.
		String email = newAccount();
		Wizard w = new Wizard(Robolectric.buildActivity(MainActivity.class).setup().get());
		w.openPlaceAd();
		// logged out: the login dialog comes first
		View login = w.dialogView("yo");
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("pass1234");
		// The wizard rows are reachable only after the login completes, which is checked by
		// comparing the latest toast with "Login successful.".
		login.findViewById(R.id.submit).performClick();
		waitFor("login", () -> "Login successful.".equals(ShadowToast.getTextOfLatestToast()));

		// adType opens the "Ad type" dialog and clicks the offering radio. category then picks
		// top-level index 3 and sub index 0 in BrowseActivity.
		w.adType(R.id.ad_type_offering);
		w.category(3, 0); // Furniture > Tables & Chairs
		// Saving with an empty title checks the 3-to-90 character rule. The message is read from
		// the EditText's error, not from a toast.
		View title = w.open("Title", "PlaceAdDetailsFragment");
		title.findViewById(R.id.save_ad_title).performClick();
		assertEquals("Enter 3 to 90 characters", ((EditText) title.findViewById(R.id.ad_title)).getError().toString());
		// text() sets the value, presses the dialog's own save button and advances 200 ms so the
		// dialog has closed before the next row is opened.
		w.text(title, R.id.ad_title, "Pine coffee table", R.id.save_ad_title);
		w.text(w.open("Description", "PlaceAdDetailsFragment"), R.id.ad_desc, "Solid pine, a few marks.", R.id.save_ad_desc);
		w.row("Main details");
		// The main-details screen holds one drop-down whose adapter appears only after the
		// condition values arrive, so the test waits for a non-null adapter before selecting.
		Spinner condition = (Spinner) w.activity.findViewById(R.id.input_dropdown);
		waitFor("conditions", () -> condition.getAdapter() != null);
		// Position 2 is "Good", which later shows in the summary rows as "Condition: Good".
		select(condition, 2); // Good
		w.activity.findViewById(R.id.save).performClick();
		advance(200);
		View price = w.open("Price", "PlaceAdDetailsFragment");
		// price_free followed by save_price_type records a free price, shown later as "$0".
		price.findViewById(R.id.price_free).performClick();
		price.findViewById(R.id.save_price_type).performClick();
		advance(200);

		// images: gallery, camera, gallery; the third is removed and the camera one made featured
		w.row("Images");
		// Gallery, camera, gallery. The 2600x1950 gallery image is expected at 1300x975 (half of
		// each side), the 600x800 camera image at 720x960 and the 400x300 one unchanged.
		w.gallery(2600, 1950);
		w.camera(600, 800);
		w.gallery(400, 300);
		// The grid's adapter items are Bitmaps, which size() reads as "WxH".
		GridView grid = (GridView) w.activity.findViewById(R.id.new_images);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("1300x975", size(grid.getAdapter().getItem(0)));
		assertEquals("720x960", size(grid.getAdapter().getItem(1)));
		assertEquals("400x300", size(grid.getAdapter().getItem(2)));
		// getView builds a fresh row for the third image and clicks its delete button, leaving
		// two. The camera image is then made featured, and the next assertion shows it moved to
		// position 0.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.ui_delete).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ui_make_featured).performClick();
		assertEquals("720x960", size(grid.getAdapter().getItem(0)));
		// done_button closes the images step and returns to the wizard rows.
		w.activity.findViewById(R.id.done_button).performClick();
		advance(200);

		// yourDetails types "Carlton" and takes the first suggestion, which the summary shows as
		// "Carlton VIC 3053".
		w.yourDetails("Sam", "0400999888", "Carlton");
		// Unlike terms(), this opens the terms dialog by hand so the page loaded into its WebView
		// can be checked before accepting.
		View terms = w.open("Terms and conditions", "PlaceAdAcceptTermsFragment");
		WebView page = (WebView) terms.findViewById(R.id.terms_text);
		// The shadow records the last loadDataWithBaseURL call, and its data must hold the
		// server's terms text.
		waitFor("the server's terms", () -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Updated: paid ads are refunded"));
		terms.findViewById(R.id.accept_terms_button).performClick();
		advance(200);
		// rows() renders every adapter row, including rows scrolled off screen, so the whole
		// summary is checked as one string. Passing it as the message prints it on failure.
		String screen = w.rows();
		assertTrue(screen, screen.contains("2 new images") && screen.contains("Contact Sam by phone (Carlton VIC 3053)")
				&& screen.contains("Condition: Good") && screen.contains("$0"));

		// A free ad in a category without a charge answers submit with the dialog tagged
		// "Congratulations".
		View confirm = w.submit("Congratulations");
		// The multiline regex strips leading whitespace on each line so layout indentation does
		// not matter. The expected text holds the headline, the title, the price label and the two
		// buttons.
		assertEquals("your ad was successfully posted\nPine coffee table\nFree\nMy classifieds\nPlace another ad\n",
				screenText(confirm).replaceAll("(?m)^\\s+", ""));

		// found by search, with its two images, the featured one first
		JsonObject found = search("Pine coffee table");
		// A single hit shows the search found only this run's ad.
		assertEquals(1, found.get("totalResults").getAsInt());
		JsonObject ad = found.getAsJsonArray("resultItems").get(0).getAsJsonObject();
		// imageCount is 2 because the third image was deleted before submit.
		assertEquals(2, ad.get("imageCount").getAsInt());
		// imageSize downloads each image URL and decodes it with ImageIO. The featured camera
		// image (720x960) must come first, then the first gallery image (1300x975).
		assertEquals("720x960", imageSize(ad.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString()));
		assertEquals("1300x975", imageSize(ad.getAsJsonArray("images").get(1).getAsJsonObject().get("url").getAsString()));

		// and in my classifieds
		confirm.findViewById(R.id.go_my_classifieds).performClick();
		// The whole window's text is checked for the title once "My classifieds" has opened.
		waitFor("my classifieds", () -> w.screen().contains("Pine coffee table"));
	}

	@Test
	public void payForAdInPaidCategory() throws Exception {
		// loggedIn skips the login dialog by storing a token the server issued before the activity
		// starts.
		Wizard w = Wizard.loggedIn(newAccount());
		w.adType(R.id.ad_type_offering);
		// This category carries a per-ad charge. It shows in the summary as "$10" and on the
		// payment dialog as "Payment required: $10.00".
		w.category(0, 0); // Vehicles > Cars: $10 for each new ad
		w.text(w.open("Title", "PlaceAdDetailsFragment"), R.id.ad_title, "Toyota Yaris 2015", R.id.save_ad_title);
		w.text(w.open("Description", "PlaceAdDetailsFragment"), R.id.ad_desc, "One owner, full service history.", R.id.save_ad_desc);
		w.row("Main details");
		// field(n, id) reads the n-th child of the details container. Index 1 is left unset, so
		// the make goes in child 0 and the year in child 2.
		w.<EditText>field(0, R.id.input).setText("Toyota");
		w.<EditText>field(2, R.id.input_year).setText("2015");
		w.activity.findViewById(R.id.save).performClick();
		advance(200);
		w.row("Additional details");
		// input_multi opens an AlertDialog of check items. Items 0 and 3 are ticked and the
		// positive button stores both, shown as "Air conditioning, Tow bar".
		w.field(0, R.id.input_multi).performClick(); // Features
		AlertDialog features = ShadowAlertDialog.getLatestAlertDialog();
		features.getListView().performItemClick(null, 0, 0); // Air conditioning
		features.getListView().performItemClick(null, 3, 3); // Tow bar
		features.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(100);
		w.<EditText>field(1, R.id.input).setText("ABC123");
		w.field(2, R.id.input_date).performClick();
		// pickDate takes a 0-based month, so 2 is March, and the summary shows "2027-03-31".
		w.pickDate(2027, 2, 31);
		// Clicking the boolean's title turns that field on.
		w.field(3, R.id.title_boolean).performClick(); // Roadworthy certificate
		w.activity.findViewById(R.id.save).performClick();
		advance(200);
		// The single price 9500 shows as "$9500", separate from the "$10" placement charge.
		w.text(w.open("Price", "PlaceAdDetailsFragment"), R.id.price_single_min, "9500", R.id.save_price_type);
		w.yourDetails("Sam", "0400999888", "Richmond");
		w.terms();
		String rows = w.rows();
		assertTrue(rows, rows.contains("Make: Toyota; Year: 2015") && rows.contains("Air conditioning, Tow bar; Registration number: ABC123; "
				+ "Registration expiry: 2027-03-31") && rows.contains("$9500") && rows.contains("$10"));

		// Because the category carries a charge, submit answers with the dialog tagged "payment"
		// instead of the confirmation.
		View pay = w.submit("payment");
		assertTrue(screenText(pay), screenText(pay).contains("Payment required: $10.00"));
		Payment card = new Payment(w, pay);
		// A number ending 1112 is refused with the toast asking to complete the card details.
		card.enter("Sam Placer", "4111 1111 1111 1112", "12/30", "123");
		assertEquals("Complete the credit card details", ShadowToast.getTextOfLatestToast());
		// While payment approval has not been set on StubServer, this well-formed card is
		// declined.
		card.enter("Sam Placer", "4111 1111 1111 1111", "12/30", "123");
		// the loading dialog (a ProgressDialog) shows first
		waitFor("decline", () -> ShadowAlertDialog.getLatestAlertDialog() != features
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// alert() reads the newest AlertDialog's message. The payment fragment stays visible so
		// the card can be entered again.
		assertEquals("Card declined.", card.alert());
		assertTrue(card.fragment().isVisible());
		// the saved state, which the system may store, keeps no card number nor security code
		Bundle saved = new Bundle();
		// onSaveInstanceState is called on an empty Bundle. Each stored value is turned into a
		// string and must hold neither the card prefix 4111 nor exactly the security code 123.
		card.fragment().onSaveInstanceState(saved);
		for (String key : saved.keySet()) {
			assertTrue(key, !String.valueOf(saved.get(key)).contains("4111") && !"123".equals(saved.get(key)));
		}

		// the payment's answer is lost (no connection): retry asks the server for the payment's status
		card.fragment().paymentDidReturnWithError(new NoConnectionError());
		// Passing a NoConnectionError to paymentDidReturnWithError puts up a retry dialog. Its
		// positive button asks the server for the payment's status.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The status answer replaces the retry dialog, so the wait compares against that dialog
		// instance.
		waitFor("status", () -> ShadowAlertDialog.getLatestAlertDialog() != retry);
		assertEquals("No payment has been received for this ad.", card.alert());

		// cancel closes it; the ad stays unpaid
		pay.findViewById(R.id.cancel_button).performClick();
		// The payment dialog's cancel button raises a warning. Its positive button closes the
		// payment fragment, and its tag then finds nothing.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your ad will not be placed until it is paid for. Cancel the payment?", shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(200);
		assertNull(w.activity.getSupportFragmentManager().findFragmentByTag("payment"));
		// No search hit confirms that an unpaid ad is not published.
		assertEquals(0, search("Toyota Yaris 2015").get("totalResults").getAsInt());

		// placed again, and paid with a card the gateway approves
		pay = w.submit("payment");
		// setPaymentApproved(true) makes the server approve the card. The finally block turns it
		// off again so later tests see declines.
		StubServer.setPaymentApproved(true);
		try {
			new Payment(w, pay).enter("Sam Placer", "4111 1111 1111 1111", "12/30", "123");
			// An approved payment replaces the payment dialog with the confirmation dialog.
			waitFor("confirmation", () -> w.activity.getSupportFragmentManager().findFragmentByTag("Congratulations") != null);
		} finally {
			StubServer.setPaymentApproved(false);
		}
		advance(200);
		assertTrue(screenText(w.dialogView("Congratulations")).contains("your ad was successfully posted"));
		assertNull(w.activity.getSupportFragmentManager().findFragmentByTag("payment"));
		// Once paid, the ad is found by search exactly once.
		assertEquals(1, search("Toyota Yaris 2015").get("totalResults").getAsInt());
	}

	/** A landscape tablet whose detail pane holds no step: the ad is published all the same. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void publishedWithEmptyDetailPane() {
		// The xlarge-land qualifier gives the layout with a detail pane. Opening place-ad without
		// picking a step leaves ad_details_fragment empty, as asserted next.
		Wizard w = new Wizard(Robolectric.buildActivity(MainActivity.class).setup().get());
		w.openPlaceAd();
		assertNull(w.activity.getSupportFragmentManager().findFragmentById(R.id.ad_details_fragment));
		// A published PlaceAdResponse is posted on the default EventBus, the type PlaceAdJob
		// delivers. The activity must still show the "Congratulations" dialog with no step in the
		// pane.
		EventBus.getDefault().post(new Gson().fromJson("{\"classifiedId\":\"x\",\"published\":true}", PlaceAdResponse.class));
		advance(200);
		assertNotNull(w.activity.getSupportFragmentManager().findFragmentByTag("Congratulations"));
	}

	@Test
	public void placeBooksAdWithTwoBooks() throws Exception {
		// Same path as the paid test up to the category, but Books opens a book list for "Main
		// details" instead of schema fields.
		Wizard w = Wizard.loggedIn(newAccount());
		w.adType(R.id.ad_type_offering);
		w.category(2, 1); // Books > Fiction & Non-fiction
		w.text(w.open("Title", "PlaceAdDetailsFragment"), R.id.ad_title, "Two detective novels", R.id.save_ad_title);
		w.text(w.open("Description", "PlaceAdDetailsFragment"), R.id.ad_desc, "Paperbacks, read once.", R.id.save_ad_desc);
		View books = w.open("Main details", "PlaceAdBookListFragment");
		View book = w.addBook(books);
		// Submitting the empty book form marks the title field as required.
		book.findViewById(R.id.submit).performClick();
		assertEquals("This field is required.", ((EditText) book.findViewById(R.id.book_title)).getError().toString());
		// fillBook also selects Paperback and Fiction in the form's spinners before submitting.
		w.fillBook(book, "The Long Goodbye", "Raymond Chandler");
		w.fillBook(w.addBook(books), "The Big Sleep", "Raymond Chandler");
		ListView list = (ListView) books.findViewById(R.id.book_list);
		// The last adapter row of the book list is the add button, so two books give a count of 3.
		assertEquals(2, list.getAdapter().getCount() - 1); // and the add button
		((DialogFragment) w.activity.getSupportFragmentManager().findFragmentByTag("PlaceAdBookListFragment")).dismiss();
		// The book list is closed by dismissing its DialogFragment, and the books stay on the ad.
		advance(200);
		View price = w.open("Price", "PlaceAdDetailsFragment");
		price.findViewById(R.id.price_free).performClick();
		price.findViewById(R.id.save_price_type).performClick();
		advance(200);
		w.yourDetails("Sam", "0400999888", "Carlton");
		w.terms();
		// The summary row joins the book titles with ", ".
		assertTrue(w.rows(), w.rows().contains("The Long Goodbye, The Big Sleep"));
		assertTrue(screenText(w.submit("Congratulations")).contains("your ad was successfully posted"));

		// listing() asserts a single search hit and fetches that listing's detail.
		JsonObject ad = listing(search("Two detective novels"));
		// Each book becomes its own attribute section, named after its title.
		assertEquals(2, ad.getAsJsonArray("attributeSections").size());
		JsonObject second = ad.getAsJsonArray("attributeSections").get(1).getAsJsonObject();
		assertEquals("The Big Sleep", second.get("sectionName").getAsString());
		// The second book's title is sent under the same field id that book() uses for titles
		// below.
		assertTrue(second.toString(), second.toString().contains("\"fieldId\":\"f37decfdfefc457da738fbc2e6757f81\",\"rawValue\":\"The Big Sleep\""));
	}

	@Test
	public void bookFormWithoutItsDropDownsAsksForThem() {
		Wizard w = new Wizard(Robolectric.buildActivity(MainActivity.class).setup().get());
		// DropDownJob keeps its loaded values in the static INSTANCE. It is read and set to null
		// through reflection so the form opens as if none were loaded, and the finally block
		// restores it for the other tests.
		Object dropDowns = ReflectionHelpers.getStaticField(DropDownJob.class, "INSTANCE");
		ReflectionHelpers.setStaticField(DropDownJob.class, "INSTANCE", null);
		try {
			// Book(false) gives an empty book. The fragment is shown under the tag "book" so
			// dialogView can find it.
			BookDetailsFragment.newInstance(new Book(false)).show(w.activity.getSupportFragmentManager(), "book");
			advance(200);
			View book = w.dialogView("book");
			((EditText) book.findViewById(R.id.book_title)).setText("Emma");
			((EditText) book.findViewById(R.id.author)).setText("Jane Austen");
			book.findViewById(R.id.submit).performClick();
			// With no drop-down values loaded, submit is refused with a toast naming
			// Hardcover/Softcover, and the dialog stays open.
			assertEquals("Required field Hardcover/Softcover is not selected.", ShadowToast.getTextOfLatestToast());
			assertNotNull(w.activity.getSupportFragmentManager().findFragmentByTag("book"));
		} finally {
			ReflectionHelpers.setStaticField(DropDownJob.class, "INSTANCE", dropDowns);
		}
	}

	@Test
	public void placeRecurringEvent() throws Exception {
		// Recurring events: the dates are checked first, then the repeat rule, then the outcome of
		// an ad with a web link.
		Wizard w = Wizard.loggedIn(newAccount());
		w.adType(R.id.ad_type_offering);
		// This sub-category opens PlaceAdRecurringEventFragment for "Main details".
		w.category(6, 0); // Events > Community Events
		w.text(w.open("Title", "PlaceAdDetailsFragment"), R.id.ad_title, "Weekly park run", R.id.save_ad_title);
		// The description holds a web address, which later sends the ad for approval instead of
		// publishing it.
		w.text(w.open("Description", "PlaceAdDetailsFragment"), R.id.ad_desc, "5 km, all welcome. Map at www.parkrun.example", R.id.save_ad_desc);
		View event = w.open("Main details", "PlaceAdRecurringEventFragment");
		// Submitting with no dates gives the start-date toast first.
		event.findViewById(R.id.submit).performClick();
		assertEquals("Enter the start date", ShadowToast.getTextOfLatestToast());
		event.findViewById(R.id.start_date_container).findViewById(R.id.input_date).performClick();
		// Months count from 0, so this is 12 January 2030 at 08:00. The end is first set to 5
		// January at 09:00, before the start, to reach the ordering check.
		w.pickDate(2030, 0, 12);
		w.pickTime(8, 0);
		event.findViewById(R.id.end_date_container).findViewById(R.id.input_date).performClick();
		w.pickDate(2030, 0, 5);
		w.pickTime(9, 0);
		event.findViewById(R.id.submit).performClick();
		// The end is then moved to 12 January at 09:00, one hour after the start on the same day.
		assertEquals("The end date must be after the start date", ShadowToast.getTextOfLatestToast());
		event.findViewById(R.id.end_date_container).findViewById(R.id.input_date).performClick();
		w.pickDate(2030, 0, 12);
		w.pickTime(9, 0);
		// Ticking recurring and choosing weekly makes the week-day picker usable. Item 5 of its
		// list is sent as "Saturday".
		event.findViewById(R.id.recurring_event_tick).performClick();
		event.findViewById(R.id.weekly_radio).performClick();
		event.findViewById(R.id.repeat_week_days_container).findViewById(R.id.input_multi).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		days.getListView().performItemClick(null, 5, 5);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((TextView) event.findViewById(R.id.end_after)).setText("99999999999");
		// An 11-digit occurrence count, beyond Integer.MAX_VALUE, is refused with the occurrences
		// toast. The next value, 10, is accepted.
		event.findViewById(R.id.submit).performClick();
		assertEquals("Enter the number of occurrences", ShadowToast.getTextOfLatestToast());
		((TextView) event.findViewById(R.id.end_after)).setText("10");
		event.findViewById(R.id.submit).performClick();
		advance(200);
		// The venue is the text field at index 0 of the additional details.
		w.row("Additional details");
		w.<EditText>field(0, R.id.input).setText("Centennial Park");
		w.activity.findViewById(R.id.save).performClick();
		advance(200);
		View price = w.open("Price", "PlaceAdDetailsFragment");
		price.findViewById(R.id.price_free).performClick();
		price.findViewById(R.id.save_price_type).performClick();
		advance(200);
		w.yourDetails("Sam", "0400999888", "Fitzroy");
		w.terms();
		// Start and finish both show as 12-01-2030, in dd-MM-yyyy form.
		assertTrue(w.rows(), w.rows().contains("Start: 12-01-2030 Finish: 12-01-2030") && w.rows().contains("Venue: Centennial Park"));
		// an ad with a web link is checked before it is published
		assertEquals("your ad is awaiting approval\nNo images were added to this ad.\nWeekly park run\nFree\nAds with web links are checked first: your ad will be published "
				+ "once it has been reviewed.\nMy classifieds\nPlace another ad\n", screenText(w.submit("Congratulations")).replaceAll("(?m)^\\s+", ""));
		// An ad awaiting approval is not returned by search.
		assertEquals(0, search("Weekly park run").get("totalResults").getAsInt());
		// myclassifieds is called with the token loggedIn kept. The first item is this ad, with
		// status "Awaiting Approval".
		JsonObject mine = JsonParser.parseString(new String(request("GET", "/api/user/myclassifieds?startIndex=0&endIndex=10", w.token, null),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("resultItems").get(0).getAsJsonObject();
		assertEquals("Weekly park run Awaiting Approval", mine.get("title").getAsString() + " " + mine.get("status").getAsString());
		// The listing's attribute sections are turned into one string and searched for each field
		// id and raw value pair.
		String sections = JsonParser.parseString(new String(request("GET", "/api/listing/" + mine.get("id").getAsString(), w.token, null),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("attributeSections").toString();
		// Each entry is a field id followed by the start of its raw value. These are the entered
		// values: start date as dd/MM/yyyy, times as HH:mm:ss, recurring true, Weekly, Saturday,
		// 10 occurrences and the venue.
		for (String attribute : new String[] {"5d12f47aa80b40ddb59e2303016df3d0\",\"rawValue\":\"12/01/2030",
				"d3b55a3e413b492ab29c6420bb8d3e3f\",\"rawValue\":\"08:00:00", "843f60c7686346e38a89239e28ca440f\",\"rawValue\":\"09:00:00",
				"5a2d0a38a37b4e8a9cb20ed07919ef4f\",\"rawValue\":\"true", "6065c9a83a4744b0a731cc9ea8a5b680\",\"rawValue\":\"Weekly",
				"aa81675b559c47b8905c98bd8e0b980e\",\"rawValue\":\"Saturday",
				"c6aad4b812d5407b8215e9f6a8799f5e\",\"rawValue\":\"10", "57f8a76d37044aa18bc20cc267b53c96\",\"rawValue\":\"Centennial Park"}) {
			// The leading {"fieldId":" makes each id match only where it opens an attribute
			// object.
			assertTrue(attribute + " in " + sections, sections.contains("{\"fieldId\":\"" + attribute + "\""));
		}
	}

	/** A gallery pick from a document provider whose rows carry no file path: the image is added. */
	@Test
	public void galleryImageFromDocumentProvider() throws Exception {
		// loggedIn and the Images row are used directly: no category or other step is needed to
		// add an image.
		Wizard w = Wizard.loggedIn(newAccount());
		w.row("Images");
		// A real JPEG file is written so the provider can open it later.
		File file = File.createTempFile("document", ".jpg");
		jpeg(file, 400, 300);
		// Documents is registered under the authority that the returned content Uri names.
		Robolectric.buildContentProvider(Documents.class).create("au.test.documents");
		w.activity.findViewById(R.id.select_gallery).performClick();
		IntentForResult pick = shadowOf(w.activity).getNextStartedActivityForResult();
		// The result Uri carries the encoded file path as its "file" query parameter, which
		// Documents.openFile reads back. Its query gives only a display name.
		shadowOf(w.activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://au.test.documents/document?file=" + Uri.encode(file.getPath()))));
		advance(200);
		GridView grid = (GridView) w.activity.findViewById(R.id.new_images);
		assertEquals(1, grid.getAdapter().getCount());
		// A 400x300 image is kept at its own size.
		assertEquals("400x300", size(grid.getAdapter().getItem(0)));
	}

	@Test
	public void postParametersFromWizard() throws Exception {
		// No activity here: MyAdvert is filled through its setters and its post body is checked
		// directly.
		MyAdvert ad = new MyAdvert();
		// FORPHOTOSFROMONWARDS with box value 4 and charge 2 leaves up to three photos free (see
		// costFromPricingStrategy), so the two images below give placementCost 0.
		ad.setListingCategory(category("99dee543bc5ae6e99ace057c1e9dfe9c", "9073e28a6a6645f9bbe0514ace4c656d", "FORPHOTOSFROMONWARDS", 4, 2));
		ad.setListingType(new DropDownValue("5315929b2e094ac78cc90ec07a868454", "Wanting"));
		// The newline in the title is sent as a space: "Oak desk with drawers".
		ad.setTitle("Oak desk\nwith drawers");
		ad.setDescriptionText("Solid oak.");
		ad.setPriceType(new DropDownValue(MyAdvert.PRICE_RANGE_GUID, "Price range"));
		// Each triple is min, max and the expected isPriceValid. 20-10 and 0-10 are refused; 10-10
		// and 10-20 are accepted. The loop ends on 10-20, the range the post carries.
		String[][] ranges = {{"20", "10", "false"}, {"0", "10", "false"}, {"10", "10", "true"}, {"10", "20", "true"}};
		for (String[] range : ranges) {
			ad.setMinPrice(range[0]);
			ad.setMaxPrice(range[1]);
			assertEquals(range[0] + " - " + range[1], Boolean.parseBoolean(range[2]), ad.isPriceValid());
		}
		UserDetails user = new UserDetails();
		user.setContactName("Sam");
		user.setContactPhone("0400999888");
		user.setSuburbId("1001");
		user.setSuburb("Carlton VIC 3053");
		// The public-contact id is passed through unchanged into contactDetails.
		user.setPublicContactDetails("84f2e4b5c79d44e48370d6f0d88ee9f6");
		ad.setUserContactDetails(user);
		((DropDownSchemaItem) ad.getSchemaMetadata().getMainFields().getFieldsArray().get(0))
				.setSelectedDropDownOption(new DropDownValue("b3cd091384384619afec1c2efbdd2a21", "Good"));
		// Two 40x30 bitmaps become two image entries in the post.
		ad.setImagesArray(bitmaps(2));

		// The file-name prefix comes from the clock, so it is read before and after
		// getPostParameters. Whichever matches the images is used, covering a second that ends
		// during the call.
		String before = ad.getUniqueFileNamePrefix();
		JSONObject post = ad.getPostParameters();
		String after = ad.getUniqueFileNamePrefix();
		assertEquals("Oak desk with drawers", post.getString("title"));
		assertEquals("99dee543bc5ae6e99ace057c1e9dfe9c", post.getString("categoryId"));
		assertEquals("5315929b2e094ac78cc90ec07a868454", post.getString("purpose"));
		assertEquals(MyAdvert.PRICE_RANGE_GUID + " 10 20", post.getString("priceType") + " " + post.getString("minPrice") + " " + post.getString("maxPrice"));
		// The suburb id appears both at the top level and inside contactDetails, beside the
		// contact name and privacy id.
		assertEquals("1001 1001 Sam 84f2e4b5c79d44e48370d6f0d88ee9f6", post.getString("suburb") + " " + post.getJSONObject("contactDetails").getString("suburbId")
				+ " " + post.getJSONObject("contactDetails").getString("contactName") + " " + post.getJSONObject("contactDetails").getString("publicContactDetails"));
		// imagesToUpload is "true" because new bitmaps are set.
		assertEquals("0 true", post.getString("placementCost") + " " + post.getString("imagesToUpload"));
		// the images share one prefix, the time of the call: read just before or just after it
		String images = post.getJSONArray("images").toString();
		String prefix = images.contains("\"" + after + "0.jpg\"") ? after : before;
		// The prefix is four digits followed by five underscore-joined two-digit groups.
		assertTrue(prefix, prefix.matches("\\d{4}(_\\d\\d){5}"));
		// New images are named prefix, then index from 0, then ".jpg", in list order.
		assertEquals("[{\"fileName\":\"" + prefix + "0.jpg\"},{\"fileName\":\"" + prefix + "1.jpg\"}]", images);
		// Only the selected drop-down is sent from the main fields, as the chosen option's id
		// under its field id.
		assertEquals("[{\"sectionName\":\"Main Details\",\"attributes\":[{\"fieldId\":\"8eae1d7252284d3f828712d4f481735e\","
				+ "\"rawValue\":\"b3cd091384384619afec1c2efbdd2a21\"}]}]", post.getJSONArray("attributeSections").toString());

		// an edit: kept images by URL, new ones named after the listing, the featured group first
		ad.setListingId("abc");
		// For an edit, kept images are sent by URL, and new images are named after the listing id
		// "abc" instead of the time prefix.
		ad.setExistingImagesArray(Arrays.asList(new Gson().fromJson("{\"url\":\"https://host/images/a.jpg\"}", ListingImage.class)));
		ad.setFirstImageOfNewImagesIsFeatured(true);
		// With the first new image featured, the new images come before the kept one. toString
		// escapes slashes, hence the replace.
		assertEquals("[{\"fileName\":\"abc0.jpg\"},{\"fileName\":\"abc1.jpg\"},{\"url\":\"https://host/images/a.jpg\"}]",
				ad.getPostParameters().getJSONArray("images").toString().replace("\\/", "/"));
		// When the featured image is not a new one, the kept image comes first.
		ad.setFirstImageOfNewImagesIsFeatured(false);
		assertEquals("[{\"url\":\"https://host/images/a.jpg\"},{\"fileName\":\"abc0.jpg\"},{\"fileName\":\"abc1.jpg\"}]",
				ad.getPostParameters().getJSONArray("images").toString().replace("\\/", "/"));
		// With no new images only the kept URL remains, and imagesToUpload becomes "false".
		ad.setImagesArray(null);
		assertEquals("[{\"url\":\"https://host/images/a.jpg\"}] false", (ad.getPostParameters().getJSONArray("images") + " "
				+ ad.getPostParameters().getString("imagesToUpload")).replace("\\/", "/"));
	}

	@Test
	public void costFromPricingStrategy() {
		// 3 photos free (box value 4), then $2 each
		Category perPhoto = category("99dee543bc5ae6e99ace057c1e9dfe9c", "9073e28a6a6645f9bbe0514ace4c656d", "FORPHOTOSFROMONWARDS", 4, 2);
		// Box value 4 means photos one to three are free and each photo from the fourth costs $2.
		// So 0, 1 and 3 new photos cost $0, and 5 cost 2 × $2 = $4. In the edit case below,
		// earlier photos use up the free ones first: 1+2 = 3 costs $0; 2+2 = 4 charges one photo,
		// $2; 5+3 charges all three new ones, $6; and no new photos costs $0.
		assertEquals("$0 $0 $0 $4", cost(perPhoto, null, 0, 0) + " " + cost(perPhoto, null, 0, 1) + " " + cost(perPhoto, null, 0, 3)
				+ " " + cost(perPhoto, null, 0, 5));
		// an edit: the photos it had use the free ones up first
		assertEquals("$0 $2 $6 $0", cost(perPhoto, "abc", 1, 2) + " " + cost(perPhoto, "abc", 2, 2) + " " + cost(perPhoto, "abc", 5, 3)
				+ " " + cost(perPhoto, "abc", 5, 0));
		// $10 for each new ad, nothing for an edit
		Category perAd = category("a540438eaf0d8476324686abcfe62ac2", "64d321196b09e23c84b2cf76284ded26", "FOREACHAD", 1, 10);
		// FOREACHAD charges $10 for a new ad whatever the photo count. With a listing id set (an
		// edit) it charges $0.
		assertEquals("$10 $10 $0", cost(perAd, null, 0, 0) + " " + cost(perAd, null, 0, 4) + " " + cost(perAd, "abc", 0, 4));
		// An advert with no category predicts "$0".
		assertEquals("$0", new MyAdvert().getPredictedPrice());
	}

	@Test
	public void schemaValuesToAttributesAndBack() throws Exception {
		// DropDownJob loads the drop-down values in the background. The test waits until a known
		// id can be looked up before using the schemas.
		ACApplication.getInstance().getJobManager().addJobInBackground(new DropDownJob(null));
		waitFor("drop-downs", () -> DropDownJob.getDropDownById("18397a06347d409f84d6d4f59a60e0c2") != null);

		// Property: drop-down, suburb, date; date-time, boolean, text
		Schema property = ACSchemas.getInstance().getSchemaById("821a38e25ebe4404a7072064f19217e8");
		// The property schema's main fields are a drop-down, a suburb and a date; its additional
		// fields are a date-time, a boolean and a text field. The casts by index rely on this
		// order.
		List<SchemaItem> main = property.getMainFields().getFieldsArray();
		List<SchemaItem> more = property.getAdditionalFields().getFieldsArray();
		((DropDownSchemaItem) main.get(0)).setSelectedDropDownOption(new DropDownValue("94dd1258068a851ffe60dfa5da97a5eb", "2 bedrooms"));
		((SuburbSchemaItem) main.get(1)).setSelectedSuburb(new Location("1001", "Carlton VIC 3053"));
		((DateSchemaItem) main.get(2)).setSelectedDate(date("2030-02-01 00:00"));
		((DateTimeSchemaItem) more.get(0)).setSelectedDate(date("2030-01-25 10:30"));
		((BoolSchemaItem) more.get(1)).setBoolIsSet(true);
		((TextFieldSchemaItem) more.get(2)).setValueString("1800");
		// The date is sent as yyyy-MM-dd. The date-time is split into two attributes, a date and
		// an HH:mm:ss time, and the boolean is sent as "true".
		String sent = attributes(property);
		assertEquals("959644f9ecd44f5ea215897a37e20bbb=94dd1258068a851ffe60dfa5da97a5eb 5bcb435ff5d3486e82771ff02be5ff5e=1001 "
				+ "b63c34f2cbee4319a1ac207b32eee76e=2030-02-01 | 9fec24ad44d54d42805ea761ebe2badc=2030-01-25 2c669b52849d4a05bf2df010d66becb7=10:30:00 "
				+ "0d188073dfd3465fa03836e7dcaf29f4=true 0ea523a5d03d4e36b57c4a74ab248fb3=1800", sent);
		// Display strings join "Label: value" with "; ". The date-time shows only its date, and
		// the boolean does not appear.
		String shown = property.getMainFields().getDisplayString() + " | " + property.getAdditionalFields().getDisplayString();
		assertEquals("Bedrooms: 2 bedrooms; Suburb: Carlton VIC 3053; Available from: 2030-02-01 | Open for inspection: 2030-01-25; Bond: 1800", shown);
		// the listing read back (dates as dd/MM/yyyy, labels as display values) gives the same values
		property.setValuesFromListing(readBack(property.getIdentifier(), "959644f9ecd44f5ea215897a37e20bbb", "94dd1258068a851ffe60dfa5da97a5eb",
				"2 bedrooms", "5bcb435ff5d3486e82771ff02be5ff5e", "1001", "Carlton VIC 3053", "b63c34f2cbee4319a1ac207b32eee76e", "01/02/2030", null,
				"9fec24ad44d54d42805ea761ebe2badc", "25/01/2030", null, "2c669b52849d4a05bf2df010d66becb7", "10:30:00", null,
				"0d188073dfd3465fa03836e7dcaf29f4", "true", "Yes", "0ea523a5d03d4e36b57c4a74ab248fb3", "1800", null));
		// Reading the listing back, with dates as dd/MM/yyyy and labels as display values, must
		// give the same attributes and display strings as before.
		assertEquals(sent, attributes(property));
		assertEquals(shown, property.getMainFields().getDisplayString() + " | " + property.getAdditionalFields().getDisplayString());

		// Vehicles: text, year; multi-select, boolean with text, boolean (unset)
		Schema vehicles = ACSchemas.getInstance().getSchemaById("64d321196b09e23c84b2cf76284ded26");
		// For Vehicles, main index 1 is left unset. The multi-select sends each chosen option's id
		// with "true", and the unset boolean is still sent as "false".
		main = vehicles.getMainFields().getFieldsArray();
		more = vehicles.getAdditionalFields().getFieldsArray();
		((TextFieldSchemaItem) main.get(0)).setValueString("Mazda");
		((YearSchemaItem) main.get(2)).setYearString("2012");
		((MultiSelectSchemaItem) more.get(0)).setFeatureArray(Arrays.asList(new DropDownValue("9473e2726c6e0f2daf16c60fe6876e99", "Air conditioning"),
				new DropDownValue("a0af7c360a64582f0a72481575064611", "Sunroof")));
		((TextFieldSchemaItem) more.get(1)).setValueString("XYZ987");
		sent = attributes(vehicles);
		assertEquals("09bbc48eda85418cbc23817bf199b003=Mazda e41bf641cfcf484db955f202c61b47b4=2012 | 9473e2726c6e0f2daf16c60fe6876e99=true "
				+ "a0af7c360a64582f0a72481575064611=true dab82de8fc164e1382f452b4e8dc06dd=XYZ987 1e790eb86c204596b0332cdf68a3b671=true "
				+ "e1c11fa8dfff45bb82933db53321cf44=false", sent);
		// readBack takes triples of field id, raw value and display value; a null display value
		// repeats the raw value.
		vehicles.setValuesFromListing(readBack(vehicles.getIdentifier(), "09bbc48eda85418cbc23817bf199b003", "Mazda", null,
				"e41bf641cfcf484db955f202c61b47b4", "2012", null, "9473e2726c6e0f2daf16c60fe6876e99", "true", null,
				"a0af7c360a64582f0a72481575064611", "true", null, "dab82de8fc164e1382f452b4e8dc06dd", "XYZ987", null,
				"1e790eb86c204596b0332cdf68a3b671", "true", null, "e1c11fa8dfff45bb82933db53321cf44", "false", "No"));
		assertEquals(sent, attributes(vehicles));

		// Books: one book goes in the single-book layout, two in the multiple-book one; read back alike
		BookSchemaItem books = (BookSchemaItem) ACSchemas.getInstance().getSchemaById("e6ff5334052c4b8a8caa4b03fc6ca547").getMainFields().getFieldsArray().get(0);
		// One book uses the single-book layout's bookType. Its section is named after the title
		// and holds the title, the author and the hardcover option id.
		books.setBookArray(new ArrayList<>(Arrays.asList(book("Emma", "Jane Austen"))));
		JSONObject one = books.getJsonSearchParameters();
		assertEquals("62e4fb4c53484e35ac662231bf90062e", one.getString("bookType"));
		assertEquals("{\"sectionName\":\"Emma\",\"attributes\":[{\"fieldId\":\"43c666e4a4ec4a108f6ae937f88b28b6\",\"rawValue\":\"Emma\"},"
				+ "{\"fieldId\":\"4d9ea679c34b4471bbef1f0eea51a267\",\"rawValue\":\"Jane Austen\"},{\"fieldId\":\"0ee2d3b6b92145e791e13c825f36afec\","
				+ "\"rawValue\":\"df7f0c9df2fb551baf7dd3cd9c0307ec\"}]}", one.getJSONArray("attributeSections").get(0).toString());
		// Adding a second book switches bookType to the multiple-book layout, whose title field id
		// differs from the single-book one.
		books.getBookArray().add(book("Persuasion", "Jane Austen"));
		JSONObject two = books.getJsonSearchParameters();
		assertEquals("31bdaf1203a84914aeedc1c86f47282d", two.getString("bookType"));
		assertTrue(two.toString(), two.getJSONArray("attributeSections").get(1).toString().startsWith("{\"sectionName\":\"Persuasion\",\"attributes\":"
				+ "[{\"fieldId\":\"f37decfdfefc457da738fbc2e6757f81\",\"rawValue\":\"Persuasion\"}"));
		Type sections = new TypeToken<List<AttributeSection>>() { }.getType();
		// The single-book sections are parsed back with Gson into AttributeSections. The book item
		// rebuilds title, author and the hardcover choice from them.
		books.setValuesFromListingValues(new Gson().fromJson(one.getJSONArray("attributeSections").toString(), sections));
		Book read = books.getBookArray().get(0);
		assertEquals("Emma Jane Austen df7f0c9df2fb551baf7dd3cd9c0307ec", read.getTitle() + " " + read.getAuthor() + " "
				+ read.getHardcoverField().getSelectedDropDownOption().getId());
		// a book the listing holds is sent with its section id; a new one (the interim "-1") without
		AttributeSection held = new Gson().fromJson("{\"sectionId\":\"5f1c\",\"sectionName\":\"Emma\",\"attributes\":[]}", AttributeSection.class);
		// A Book built from a listing section sends its sectionId. Setting Book.INTERIM_BOOK_ID
		// marks the book as new, so the key is left out.
		assertEquals("5f1c", new Book(held, false).getSearchParametersForBook(false).getString("sectionId"));
		read.setBookId(Book.INTERIM_BOOK_ID);
		assertFalse(read.getSearchParametersForBook(false).has("sectionId"));

		// Events: the recurring event's repeat rule; start after end is refused
		FieldCollection eventFields = ACSchemas.getInstance().getSchemaById("0d84309204994ac09c7c860d58fdefc1").getMainFields();
		// The recurring event is the first main field of the events schema.
		RecurringEventSchemaItem event = (RecurringEventSchemaItem) eventFields.getFieldsArray().get(0);
		event.setStartDate(date("2030-03-02 09:00"));
		event.setFinishDate(date("2030-03-01 11:00"));
		// validateData returns an error text when the start is after the finish, and an empty
		// string once the order is right.
		assertEquals("Start date must be before the end date", event.validateData());
		event.setFinishDate(date("2030-03-02 11:00"));
		assertEquals("", event.validateData());
		// Weekly with no days picked and an end date: the end choice is sent as "Option 2", and
		// the end date twice, once as "30 June 2030" and once as yyyy-MM-dd.
		event.setRecurringEvent(true);
		event.setRepeatFrequency(RecurringEventSchemaItem.REPEAT_WEEKLY); // no days picked
		event.setEndFrequencyType(RecurringEventSchemaItem.END_TYPE_END_ON);
		event.setEndFrequencyDate(date("2030-06-30 00:00"));
		assertEquals("5d12f47aa80b40ddb59e2303016df3d0=2030-03-02 d3b55a3e413b492ab29c6420bb8d3e3f=09:00:00 365959077fc540a8a5a0572dcf5f683d=2030-03-02 "
				+ "843f60c7686346e38a89239e28ca440f=11:00:00 9a8ff7d77547469f98854bac94b73d53=false 5a2d0a38a37b4e8a9cb20ed07919ef4f=true "
				+ "2348d88f76754e66ad0469f3a4c33db4=2030-03-02 77e68ccf5efe474d9f8531fba10b14b6=1 6065c9a83a4744b0a731cc9ea8a5b680=Weekly "
				+ "f9977df05b6542e8ae72f6ace612a475=Option 2 7396ca8a3ad741748d1899aa6b0a53ad=30 June 2030 3082c835306348a2af2d6afc4fd9fd95=2030-06-30",
				attributes(eventFields));
		// recurring with no start date yet: no start attributes
		event.setStartDate(null);
		// With no start date, three attributes drop out (two of them carrying the start date), and
		// the rest keep their order.
		assertEquals("365959077fc540a8a5a0572dcf5f683d=2030-03-02 843f60c7686346e38a89239e28ca440f=11:00:00 9a8ff7d77547469f98854bac94b73d53=false "
				+ "5a2d0a38a37b4e8a9cb20ed07919ef4f=true 77e68ccf5efe474d9f8531fba10b14b6=1 6065c9a83a4744b0a731cc9ea8a5b680=Weekly "
				+ "f9977df05b6542e8ae72f6ace612a475=Option 2 7396ca8a3ad741748d1899aa6b0a53ad=30 June 2030 3082c835306348a2af2d6afc4fd9fd95=2030-06-30",
				attributes(eventFields));
	}

	/** A submit that reaches no server still answers the screen (no message: its own text); a reply with one message has it. */
	@Test
	public void aSubmitThatFailsIsReported() throws Exception {
		// hasMessage accepts the reply's message under either "message" or "Message".
		assertTrue(new Gson().fromJson("{\"message\":\"Please add a title.\"}", PlaceAdResponse.class).hasMessage());
		assertTrue(new Gson().fromJson("{\"Message\":\"Please add a title.\"}", PlaceAdResponse.class).hasMessage());

		MyAdvert ad = new MyAdvert();
		ad.setListingCategory(category("99dee543bc5ae6e99ace057c1e9dfe9c", "9073e28a6a6645f9bbe0514ace4c656d", "FORPHOTOSFROMONWARDS", 4, 2));
		ad.setListingType(new DropDownValue("5315929b2e094ac78cc90ec07a868454", "Wanting"));
		ad.setTitle("Oak desk");
		ad.setDescriptionText("Solid oak.");
		ad.setPriceType(new DropDownValue("3da02c713011451f8ba78aefe262d3c2", "Free"));
		// An empty UserDetails is enough because the request never reaches a server.
		ad.setUserContactDetails(new UserDetails());
		// Replies keeps the PlaceAdResponse the job posts on the default bus.
		Replies got = new Replies();
		EventBus.getDefault().register(got);
		int port;
		// Binding port 0 gives a free port, and try-with-resources closes it again, so nothing is
		// listening there.
		try (ServerSocket down = new ServerSocket(0)) {
			port = down.getLocalPort();
		}
		// The PLACE_AD_POST URL is pointed at the closed port. The returned value is passed back
		// in finally to put the old URL back, and the recorder is unregistered there too.
		String path = pointAt(EventType.PLACE_AD_POST, "https://127.0.0.1:" + port + "/api/listing");
		try {
			ACApplication.getInstance().getJobManager().addJobInBackground(new PlaceAdJob(ad));
			waitFor("the failed submit", () -> got.reply != null);
		} finally {
			pointAt(EventType.PLACE_AD_POST, path);
			EventBus.getDefault().unregister(got);
		}
		// The failed submit still posts a reply, but one that is not published, asks for no
		// payment and has no message.
		assertFalse(got.reply.getPublished() || got.reply.requiresPayment() || got.reply.hasMessage());
	}

	/** Keeps the PlaceAdResponse the bus delivers. */
	public static class Replies {
		/**
		 * volatile because onEvent may run on the bus's delivery thread while the test thread
		 * reads the field in waitFor.
		 */
		volatile PlaceAdResponse reply;

		public void onEvent(PlaceAdResponse r) {
			reply = r;
		}
	}

	// ---- helpers

	/** The payment dialog's card form. */
	static class Payment {
		/**
		 * The Wizard gives access to the activity's fragment manager; dialog is the decor view of
		 * the payment dialog.
		 */
		final Wizard w;
		final View dialog;

		Payment(Wizard w, View dialog) {
			this.w = w;
			this.dialog = dialog;
		}

		/**
		 * Looked up by tag on each call, so it returns the current fragment, or null once the
		 * payment dialog has closed.
		 */
		PaymentFragment fragment() {
			return (PaymentFragment) w.activity.getSupportFragmentManager().findFragmentByTag("payment");
		}

		/** Types the card and presses "Pay now". */
		void enter(String name, String number, String expiry, String cvv) {
			((EditText) dialog.findViewById(R.id.cardholder_name)).setText(name);
			// The card widget's first child holds the number, expiry and security code fields at
			// positions 0, 1 and 2. A change in that layout moves these indices.
			ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.credit_card_container)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText(number);
			((EditText) form.getChildAt(1)).setText(expiry);
			((EditText) form.getChildAt(2)).setText(cvv);
			dialog.findViewById(R.id.pay_now).performClick();
			// advance lets the click's work run before the caller checks toasts or dialogs.
			advance(100);
		}

		String alert() {
			// Reads the newest AlertDialog, so callers first wait until the expected dialog is the
			// latest.
			return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		}
	}

	/** Drives the place-ad screen of a running MainActivity as a user does. */
	static class Wizard {
		final MainActivity activity;
		/**
		 * Set only by loggedIn and null for a Wizard built directly. Requests that need the
		 * account, such as myclassifieds, use it.
		 */
		String token;

		Wizard(MainActivity activity) {
			this.activity = activity;
		}

		/** Main opened with a token the server issued for the account, then "Place an ad". */
		static Wizard loggedIn(String email) throws Exception {
			// Logs in over HTTP with the fixed password newAccount uses, and takes the "token"
			// field from the JSON reply.
			String token = JsonParser.parseString(new String(request("POST", "/api/user/login", null,
					"{\"username\":\"" + email + "\",\"password\":\"pass1234\"}"), StandardCharsets.UTF_8))
					.getAsJsonObject().get("token").getAsString();
			// The token is stored before the activity is built so MainActivity starts logged in.
			AppSettings.getInstance(RuntimeEnvironment.getApplication()).set(AppSettings.Key.LOGIN_TOKEN, token);
			Wizard w = new Wizard(Robolectric.buildActivity(MainActivity.class).setup().get());
			w.token = token;
			w.openPlaceAd();
			return w;
		}

		/** A view of the n-th schema field on the details screen. */
		@SuppressWarnings("unchecked")
		<T extends View> T field(int n, int id) {
			// Schema fields are children of additional_details_container in field order. The wait
			// covers fields that are added after the screen opens.
			ViewGroup fields = (ViewGroup) activity.findViewById(R.id.additional_details_container);
			waitFor("field " + n, () -> fields.getChildAt(n).findViewById(id) != null);
			return (T) fields.getChildAt(n).findViewById(id);
		}

		/** Picks a day in the open date picker and presses Done (month from 0). */
		void pickDate(int year, int month, int day) {
			advance(100);
			// The date picker is the DialogFragment tagged "datepicker"; onDayOfMonthSelected sets
			// the day without touching the calendar view.
			DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
			((com.fourmob.datetimepicker.date.DatePickerDialog) picker).onDayOfMonthSelected(year, month, day);
			// Done closes the picker, and advance lets the chosen date reach its field.
			picker.getDialog().findViewById(R.id.done).performClick();
			advance(100);
		}

		/** Sets the open time picker's hands and presses Done. */
		void pickTime(int hour, int minute) {
			DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timepicker");
			((com.sleepbot.datetimepicker.time.RadialPickerLayout) picker.getDialog().findViewById(R.id.time_picker)).setTime(hour, minute);
			picker.getDialog().findViewById(R.id.done_button).performClick();
			advance(100);
		}

		/** Presses the book list's add button; returns the book form. */
		View addBook(View books) {
			ListView list = (ListView) books.findViewById(R.id.book_list);
			// The add button is in the adapter's last row. A view built by getView is clicked, and
			// the BookDetailsFragment dialog it opens is returned.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.add).performClick();
			advance(200);
			return dialogView("BookDetailsFragment");
		}

		void fillBook(View book, String title, String author) {
			((EditText) book.findViewById(R.id.book_title)).setText(title);
			((EditText) book.findViewById(R.id.author)).setText(author);
			// Position 1 of the hardcover spinner and 0 of the genre spinner are picked, as
			// labelled; the form needs both.
			select((Spinner) book.findViewById(R.id.hardcover_spinner), 1); // Paperback
			select((Spinner) book.findViewById(R.id.genre_spinner), 0); // Fiction
			book.findViewById(R.id.submit).performClick();
			advance(200);
		}

		String screen() {
			// The decor view covers the whole window, dialogs of the activity aside.
			return screenText(activity.getWindow().getDecorView());
		}

		void openPlaceAd() {
			ListView nav = (ListView) activity.findViewById(R.id.nav_drawer);
			// Drawer item 6 opens "Place an ad". The wait ensures at least seven items are laid
			// out before it is clicked.
			waitFor("drawer", () -> nav.getChildCount() > 6);
			nav.performItemClick(nav.getChildAt(6), 6, 6);
			advance(200);
		}

		/** The texts of all the wizard's rows and its footer, scrolled or not. */
		String rows() {
			ListView list = list();
			StringBuilder out = new StringBuilder();
			// Views come from the adapter, not the ListView's children, so rows off screen are
			// included.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.append(screenText(list.getAdapter().getView(i, null, list)));
			}
			return out.toString();
		}

		ListView list() {
			return (ListView) activity.findViewById(R.id.place_ad_list);
		}

		/** Clicks the wizard row with this title. */
		void row(String title) {
			ListView list = list();
			// Each row is built through the adapter and matched on its attr_title text. Rows
			// without a title view are skipped, and no match fails the test.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView t = (TextView) row.findViewById(R.id.attr_title);
				if (t != null && title.equals(t.getText().toString())) {
					// The built view is clicked with both position and id set to i.
					list.performItemClick(row, i, i);
					advance(200);
					return;
				}
			}
			throw new AssertionError("no row " + title);
		}

		/** Clicks the row and returns the dialog it opens. */
		View open(String title, String dialogTag) {
			row(title);
			return dialogView(dialogTag);
		}

		View dialogView(String tag) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			assertNotNull("dialog " + tag, f);
			// The dialog's decor view is returned so any view inside it can be found by id.
			return ((DialogFragment) f).getDialog().getWindow().getDecorView();
		}

		void text(View dialog, int field, String value, int save) {
			((EditText) dialog.findViewById(field)).setText(value);
			dialog.findViewById(save).performClick();
			advance(200);
		}

		void adType(int radio) {
			// The ad-type dialog shares the PlaceAdDetailsFragment tag with the title, description
			// and price dialogs.
			open("Ad type", "PlaceAdDetailsFragment").findViewById(radio).performClick();
			advance(200);
		}

		/** Picks a category and sub-category in BrowseActivity (selection mode). */
		void category(int top, int sub) {
			row("Category");
			// The Category row starts BrowseActivity for a result. Its intent is used to build a
			// real BrowseActivity through Robolectric.
			IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
			BrowseActivity b = Robolectric.buildActivity(BrowseActivity.class, browse.intent).setup().get();
			// Waits until the top-level list has more than top children, so the item to click
			// exists.
			waitFor("categories", () -> ((ListView) b.findViewById(R.id.cat_list)).getChildCount() > top);
			ListView cats = (ListView) b.findViewById(R.id.cat_list);
			cats.performItemClick(cats.getChildAt(top), top, top);
			advance(200);
			// The same list id is looked up again because it now shows the sub-categories.
			ListView subs = (ListView) b.findViewById(R.id.cat_list);
			subs.performItemClick(subs.getChildAt(sub), sub, sub);
			advance(200);
			// Picking a sub-category must finish BrowseActivity. Its result code and intent are
			// then handed to MainActivity through receiveResult.
			assertTrue(b.isFinishing());
			shadowOf(activity).receiveResult(browse.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
			advance(200);
		}

		/** The gallery's answer: a JPEG file of this size. */
		void gallery(int width, int height) throws Exception {
			activity.findViewById(R.id.select_gallery).performClick();
			IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			// The gallery button must start ACTION_GET_CONTENT. A file Uri to a fresh JPEG is
			// returned as its answer.
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			File file = File.createTempFile("gallery", ".jpg");
			jpeg(file, width, height);
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			advance(200);
		}

		/** The camera app's answer: a JPEG of this size written where the app asked. */
		void camera(int width, int height) throws Exception {
			ResolveInfo cameraApp = new ResolveInfo();
			cameraApp.activityInfo = new ActivityInfo();
			cameraApp.activityInfo.packageName = "com.example.camera";
			cameraApp.activityInfo.name = "com.example.camera.Capture";
			// A camera activity is registered so the app finds a handler for ACTION_IMAGE_CAPTURE.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
			// The public Pictures directory is created so an output file under it can be written.
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
			// MediaScanner is registered at MediaStore's authority and answers the app's call with
			// the scanned file's Uri.
			Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
			activity.findViewById(R.id.select_camera).performClick();
			IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			// The app's EXTRA_OUTPUT Uri says where the photo goes. The JPEG is written there, and
			// RESULT_OK comes back with no data intent.
			Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			jpeg(new File(output.getPath()), width, height);
			shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
			advance(200);
		}

		/** Fills "Your details", picking the first suburb suggestion for the typed text. */
		void yourDetails(String name, String phone, String suburbText) {
			View u = open("Your details", "PlaceAdUserFragment");
			// Waiting about a second lets the stored details fill the form first, so they do not
			// overwrite the values typed next.
			settle(); // the stored user details fill the form first
			((EditText) u.findViewById(R.id.contact_name)).setText(name);
			((EditText) u.findViewById(R.id.contact_phone)).setText(phone);
			AutoCompleteTextView suburb = (AutoCompleteTextView) u.findViewById(R.id.suburb_name);
			suburb.setText(suburbText);
			waitFor("suburbs", () -> suburb.getAdapter().getCount() > 0);
			// The first suggestion's text is set and the item listener is called with position 0
			// directly, because Robolectric keeps the drop-down hidden.
			suburb.setText(suburb.getAdapter().getItem(0).toString());
			suburb.getOnItemClickListener().onItemClick(null, null, 0, 0);
			// Position 0, "Phone only", gives the summary text "Contact Sam by phone".
			select((Spinner) u.findViewById(R.id.privacy_spinner), 0); // Phone only
			u.findViewById(R.id.submit).performClick();
			advance(200);
		}

		void terms() {
			open("Terms and conditions", "PlaceAdAcceptTermsFragment").findViewById(R.id.accept_terms_button).performClick();
			advance(200);
		}

		/** Presses "Place ad" and waits for the confirmation (or payment) dialog; returns its view. */
		View submit(String answerTag) {
			activity.findViewById(R.id.submit).performClick();
			// Waits for a fragment with the given tag: "Congratulations" for a published or
			// pending ad, "payment" for a paid category.
			waitFor(answerTag, () -> activity.getSupportFragmentManager().findFragmentByTag(answerTag) != null);
			advance(200);
			return dialogView(answerTag);
		}
	}

	/** The device's media scanner as far as starting the camera needs it: a scanned file keeps its Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call by putting the arg path, as a file Uri, under EXTRA_STREAM. The
			// other operations return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric create the provider.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A document provider whose rows carry no file path (no data column); the Uri names the file. */
	public static class Documents extends MediaScanner {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the DISPLAY_NAME column is present and there is no data column, so no file path
			// can be read from the rows.
			MatrixCursor rows = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			rows.addRow(new Object[] {"photo.jpg"});
			return rows;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file comes from the Uri's "file" query parameter and is opened read-only.
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("file")), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** Picks a spinner item as the user does; the listener hears of it on the next layout pass. */
	static void select(Spinner spinner, int position) {
		// setSelection alone may not reach the listener. With the property set in realSpinners it
		// fires on the next layout, which advance(100) runs.
		spinner.setSelection(position);
		advance(100);
	}

	/** Lets background jobs finish and their results arrive (about a second). */
	static void settle() {
		// A deadline one second ahead; waitFor's condition turns true once the clock passes it.
		long end = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > end);
	}

	static void jpeg(File file, int width, int height) throws Exception {
		// A blank RGB image of the given size, written by ImageIO as JPEG.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", file);
	}

	static String size(Object bitmap) {
		return ((Bitmap) bitmap).getWidth() + "x" + ((Bitmap) bitmap).getHeight();
	}

	static String imageSize(String url) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(request("GET", url, null, null)));
		return image.getWidth() + "x" + image.getHeight();
	}

	/** A new account on the server (email returned; password pass1234). */
	static String newAccount() throws Exception {
		// nanoTime makes each email unique, so repeated runs and tests never collide on an
		// existing account.
		String email = "placer" + System.nanoTime() + "@example.com";
		request("POST", "/api/user", null, "{\"email\":\"" + email + "\",\"password\":\"pass1234\",\"firstName\":\"Sam\","
				+ "\"lastName\":\"Placer\",\"dateOfBirth\":\"1990-01-01\"}");
		return email;
	}

	static Category category(String id, String schema, String strategy, int boxValue, int charge) {
		// Builds a Category from JSON with one pricing strategy and no sub-categories. The name is
		// always "Leaf".
		return new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"Leaf\",\"schema\":\"" + schema + "\",\"subCategories\":[],"
				+ "\"pricingStrategies\":[{\"strategyTypeCode\":\"" + strategy + "\",\"strategyBoxValue\":" + boxValue + ",\"charge\":" + charge + "}]}",
				Category.class);
	}

	static ArrayList<Bitmap> bitmaps(int n) {
		ArrayList<Bitmap> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Each bitmap is a blank 40x30 ARGB_8888 image; only the count matters to the callers.
			list.add(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		}
		return list;
	}

	/** The predicted cost of an ad (an edit when listingId is set) with new photos. */
	static String cost(Category category, String listingId, int prevImages, int newImages) {
		MyAdvert ad = new MyAdvert();
		ad.setListingCategory(category);
		ad.setListingId(listingId);
		ad.setPrevImageCount(prevImages);
		// Zero new photos sets null rather than an empty list.
		ad.setImagesArray(newImages > 0 ? bitmaps(newImages) : null);
		return ad.getPredictedPrice();
	}

	static Date date(String text) throws Exception {
		// Parsed in the default time zone and locale from "yyyy-MM-dd HH:mm".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(text);
	}

	/** fieldId=rawValue of each attribute the schema's sections send, the sections split by " | ". */
	static String attributes(Schema schema) throws Exception {
		// Main fields first, then additional fields, separated by " | ".
		return attributes(schema.getMainFields()) + " | " + attributes(schema.getAdditionalFields());
	}

	static String attributes(FieldCollection fields) throws Exception {
		List<String> out = new ArrayList<>();
		// Reads the "attributes" array of the collection's search parameters and pairs each
		// fieldId with its rawValue.
		JSONArray list = fields.getSearchParameters().getJSONArray("attributes");
		for (int i = 0; i < list.length(); i++) {
			out.add(list.getJSONObject(i).getString("fieldId") + "=" + list.getJSONObject(i).getString("rawValue"));
		}
		return String.join(" ", out);
	}

	/** A listing detail as the server returns it: triples of fieldId, rawValue and display value. */
	static ListingDetail readBack(String schemaId, String... attributes) {
		JsonArray list = new JsonArray();
		// Steps through the arguments in threes, so their number must be a multiple of three.
		for (int i = 0; i < attributes.length; i += 3) {
			JsonObject a = new JsonObject();
			a.addProperty("fieldId", attributes[i]);
			a.addProperty("rawValue", attributes[i + 1]);
			// A null display value repeats the raw value, as for plain text fields.
			a.addProperty("value", attributes[i + 2] != null ? attributes[i + 2] : attributes[i + 1]);
			list.add(a);
		}
		JsonObject section = new JsonObject();
		section.addProperty("sectionName", "Details");
		section.add("attributes", list);
		JsonObject detail = new JsonObject();
		detail.addProperty("schemaId", schemaId);
		// All attributes go into one "Details" section, and schemaId ties the detail to the schema
		// being filled.
		detail.add("attributeSections", new JsonArray());
		detail.getAsJsonArray("attributeSections").add(section);
		return new Gson().fromJson(detail, ListingDetail.class);
	}

	static Book book(String title, String author) {
		Book book = new Book(false);
		// The title goes under the field id that the two-book layout sends titles with.
		book.setTextField(title, "f37decfdfefc457da738fbc2e6757f81");
		book.setTextField(author, "6d72c0aa51824be7822fd664badfcda9");
		book.getHardcoverField().setSelectedDropDownOption(new DropDownValue("df7f0c9df2fb551baf7dd3cd9c0307ec", "Paperback"));
		return book;
	}

	/** The detail of the only listing a search found. */
	static JsonObject listing(JsonObject found) throws Exception {
		assertEquals(1, found.get("totalResults").getAsInt());
		// The id of the only result is used to fetch the listing's full detail.
		String id = found.getAsJsonArray("resultItems").get(0).getAsJsonObject().get("id").getAsString();
		return JsonParser.parseString(new String(request("GET", "/api/listing/" + id, null, null), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	static JsonObject search(String keywords) throws Exception {
		// Asks for results 0 to 10. The keywords are placed into the JSON unescaped, so they must
		// hold no double quote or backslash.
		byte[] body = request("POST", "/api/search", null, "{\"keywords\":\"" + keywords + "\",\"startIndex\":0,\"endIndex\":10}");
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
