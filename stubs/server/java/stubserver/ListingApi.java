package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Http.ApiError;
import stubserver.Http.Part;
import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.Listing;
import stubserver.Store.Payment;
import stubserver.Store.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the backend API and the payment gateway (part of the server stand-in): search,
 * listing detail, place / edit (multipart), renew, delete, contact the advertiser, the card
 * payment form and the payment status.
 */
final class ListingApi {

	private final Store store;
	private final UserApi users;
	private final String paymentUrl;

	ListingApi(Store store, UserApi users, String baseUrl) {
		this.store = store;
		this.users = users;
		this.paymentUrl = baseUrl + "/gateway/pay";
	}

	/** POST /api/search {"keywords","startIndex","endIndex","filters"} */
	Reply search(Req r) {
		JsonObject body = r.json();
		JsonArray filters = body.has("filters") && body.get("filters").isJsonArray() ? body.getAsJsonArray("filters") : null;
		List<Listing> found = store.find(Store.str(body, "keywords"), filters, true);
		int start = body.has("startIndex") ? body.get("startIndex").getAsInt() : 0;
		int end = body.has("endIndex") ? body.get("endIndex").getAsInt() : found.size();
		return Reply.ok(store.result(found, start, end, store.userByToken(r.token)));
	}

	/** GET /api/listing/{id}[?forEdit=true] — listings not live are shown to their owner only. */
	Reply get(Req r) {
		User viewer = store.userByToken(r.token);
		Listing l = store.listings.get(r.group(1));
		if (l == null || l.removed || (!l.live() && !isOwner(viewer, l))) {
			throw new ApiError(404, "The listing was not found.");
		}
		return Reply.ok(store.detail(l, viewer));
	}

	/** POST /api/listing (id null) or PUT /api/listing/{id}: multipart "classified" JSON + image parts. */
	Reply place(Req r, String editId) {
		User u = users.user(r);
		JsonObject c = null;
		List<Part> files = new ArrayList<>();
		for (Part p : r.parts()) {
			if (p.fileName != null) {
				files.add(p);
			} else if ("classified".equals(p.name)) {
				try {
					c = JsonParser.parseString(p.text()).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new ApiError(400, "The classified part is not a JSON object.");
				}
			}
		}
		if (c == null) {
			throw new ApiError(400, "The classified part is missing.");
		}
		boolean edit = editId != null;
		Listing l = edit ? owned(u, editId) : new Listing();
		JsonObject cat = store.category(Store.str(c, "categoryId"));
		String title = Store.str(c, "title");
		if (title == null || title.trim().isEmpty() || cat == null) {
			throw new ApiError(400, "The ad needs a title and a known category.");
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		if (!edit) {
			// a new ad with a web link in its text is held until it has been reviewed
			l.held = (title + " " + Store.str(c, "description")).toLowerCase(Locale.ROOT).matches("(?s).*(https?://|www\\.).*");
			l.id = Store.newId();
			l.owner = u.email();
			l.created = now;
			l.expiry = now.plusDays(Store.LISTING_DAYS);
			l.remainingRenewals = 2;
		}
		int prevImages = l.images.size();

		// images: listed existing URLs stay, each listed new file name takes the next uploaded part
		List<String> images = new ArrayList<>();
		int newImages = 0;
		Iterator<Part> uploads = files.iterator();
		if (c.has("images")) {
			for (JsonElement e : c.getAsJsonArray("images")) {
				JsonObject i = e.getAsJsonObject();
				String url = Store.str(i, "url");
				if (url != null) {
					String name = url.substring(url.lastIndexOf('/') + 1);
					if (l.images.contains(name)) {
						images.add(name);
					}
				} else if (Store.str(i, "fileName") != null) {
					newImages++;
					if (uploads.hasNext()) {
						String name = l.id + "_" + Store.newId().substring(0, 8) + ".jpg";
						store.uploads.put(name, uploads.next().data);
						images.add(name);
					}
				}
			}
		}
		l.images = images;
		l.title = title.replace('\n', ' ');
		l.description = Store.str(c, "description");
		l.categoryId = Store.str(cat, "id");
		l.purpose = Store.str(c, "purpose");
		l.priceType = Store.str(c, "priceType");
		l.minPrice = Store.str(c, "minPrice");
		l.maxPrice = Store.str(c, "maxPrice");
		l.bookType = Store.str(c, "bookType");
		l.contactDetails = c.has("contactDetails") ? c.getAsJsonObject("contactDetails") : null;
		String suburbId = Store.str(c, "suburb") != null ? Store.str(c, "suburb") : Store.str(l.contactDetails, "suburbId");
		if (suburbId != null) {
			l.suburbId = suburbId;
			JsonObject sub = store.suburbs.get(suburbId);
			if (sub != null && l.contactDetails != null) {
				l.contactDetails.addProperty("suburb", store.suburbLabel(sub));
			}
		}
		l.attributeSections = sections(c.has("attributeSections") ? c.getAsJsonArray("attributeSections") : new JsonArray());
		l.updated = now;

		int cost = cost(cat, edit, prevImages, newImages);
		JsonObject answer = new JsonObject();
		answer.addProperty("classifiedId", l.id);
		if (cost > 0) {
			l.paid = false;
			Payment p = new Payment();
			p.listingId = l.id;
			p.cost = String.format(Locale.ENGLISH, "%.2f", (double) cost);
			unpaid(answer, p, "A payment of " + Store.money(cost) + " is needed to publish your ad.");
		} else {
			if (!edit) {
				l.paid = true;
			}
			published(answer, l);
		}
		store.listings.put(l.id, l);
		return Reply.ok(answer);
	}

	/** The app's own pricing (MyAdvert.getPredictedPrice) with the category's first strategy. */
	private static int cost(JsonObject cat, boolean edit, int prevImages, int newImages) {
		JsonArray strategies = cat.getAsJsonArray("pricingStrategies");
		if (strategies.size() == 0) {
			return 0;
		}
		JsonObject s = strategies.get(0).getAsJsonObject();
		String code = String.valueOf(Store.str(s, "strategyTypeCode"));
		int charge = s.has("charge") ? s.get("charge").getAsInt() : 0;
		int free = (s.has("strategyBoxValue") ? s.get("strategyBoxValue").getAsInt() : 0) - 1;
		if (code.equalsIgnoreCase("FORPHOTOSFROMONWARDS")) {
			if (edit) {
				free = Math.max(0, free - prevImages);
			}
			return charge * Math.max(0, newImages - free);
		} else if (code.equalsIgnoreCase("FOREACHAD")) {
			return edit ? 0 : charge;
		}
		return 0;
	}

	/** Sections as stored: fieldId and rawValue (dates turned to the app's read format), ids given. */
	private static JsonArray sections(JsonArray in) {
		JsonArray out = new JsonArray();
		for (JsonElement e : in) {
			JsonObject s = e.getAsJsonObject();
			JsonObject section = new JsonObject();
			String id = Store.str(s, "sectionId");
			section.addProperty("sectionName", Store.str(s, "sectionName"));
			section.addProperty("sectionId", id == null || id.equals("-1") ? Store.newId() : id);
			JsonArray attrs = new JsonArray();
			if (s.has("attributes")) {
				for (JsonElement a : s.getAsJsonArray("attributes")) {
					JsonObject attr = new JsonObject();
					attr.addProperty("fieldId", Store.str(a.getAsJsonObject(), "fieldId"));
					attr.addProperty("rawValue", Store.appReadDate(Store.str(a.getAsJsonObject(), "rawValue")));
					attrs.add(attr);
				}
			}
			section.add("attributes", attrs);
			out.add(section);
		}
		return out;
	}

	/** GET /api/listing/{id}/renew — moves the expiry on and counts a renewal down. */
	Reply renew(Req r) {
		Listing l = owned(users.user(r), r.group(1));
		if (l.remainingRenewals <= 0 || !(l.live() || "Expired".equals(l.status()))) {
			throw new ApiError(400, "This listing cannot be renewed.");
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		l.expiry = (l.expiry.isAfter(now) ? l.expiry : now).plusDays(Store.LISTING_DAYS);
		l.remainingRenewals--;
		JsonObject o = new JsonObject();
		o.addProperty("newExpiryDate", Store.TS.format(l.expiry));
		o.addProperty("remainingRenews", l.remainingRenewals);
		o.addProperty("remainingRenwelsText", store.renewalsText(l.remainingRenewals));
		return Reply.ok(o);
	}

	/** DELETE /api/listing/{id}?removalReason=&pricePaid= */
	Reply delete(Req r) {
		User u = users.user(r);
		Listing l = owned(u, r.group(1));
		l.removed = true;
		l.removalReason = r.query.get("removalReason");
		l.pricePaid = r.query.get("pricePaid");
		for (User each : store.users.values()) {
			each.watch.remove(l.id);
		}
		return Reply.ok(new JsonObject());
	}

	/** POST /api/listing/{id}/contact — the message is kept with the listing. */
	Reply contact(Req r) {
		Listing l = store.listings.get(r.group(1));
		if (l == null || !l.live()) {
			throw new ApiError(404, "The listing was not found.");
		}
		JsonObject msg = r.json();
		msg.addProperty("received", Store.TS.format(LocalDateTime.now()));
		store.messages.computeIfAbsent(l.id, k -> new ArrayList<>()).add(msg);
		return Reply.empty();
	}

	/** POST /gateway/pay — the card form (EWAY_* fields); declined unless payments are set to approve. */
	Reply pay(Req r) {
		String code = r.fields().get("EWAY_ACCESSCODE");
		Payment p = code == null ? null : store.payments.get(code);
		JsonObject answer = new JsonObject();
		if (p == null) {
			answer.addProperty("published", false);
			answer.addProperty("message", "Unknown access code.");
			answer.addProperty("Message", "Unknown access code.");
			return Reply.ok(answer);
		}
		answer.addProperty("classifiedId", p.listingId);
		// The card fields in the form are never read. The outcome rests only on
		// StubServer.isPaymentApproved(). An unpaid payment becomes paid, along with its listing,
		// on the first call made while approval is on, and otherwise the answer is "Card
		// declined." with a new access code. A real card gateway charges or declines the card it
		// is given.
		if (!p.paid && StubServer.isPaymentApproved()) {
			p.paid = true;
			store.listings.get(p.listingId).paid = true;
		}
		if (p.paid) {
			published(answer, store.listings.get(p.listingId));
		} else {
			unpaid(answer, p, "Card declined.");
		}
		return Reply.ok(answer);
	}

	/** GET /api/listing/{id}/finalize?accessCode= — the payment status. */
	Reply finalizePayment(Req r) {
		Payment p = store.payments.get(String.valueOf(r.query.get("accessCode")));
		if (p == null || !p.listingId.equals(r.group(1))) {
			throw new ApiError(404, "No payment is known for this listing and access code.");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("classifiedId", p.listingId);
		if (p.paid) {
			published(answer, store.listings.get(p.listingId));
		} else {
			unpaid(answer, p, "No payment has been received for this ad.");
		}
		return Reply.ok(answer);
	}

	/** Published, or (a held ad) awaiting approval. */
	private static void published(JsonObject answer, Listing l) {
		if (l.held) {
			answer.addProperty("published", false);
			answer.addProperty("resultState", "Awaiting Approval");
			answer.addProperty("message", "Ads with web links are checked first: your ad will be published once it has been reviewed.");
			return;
		}
		answer.addProperty("published", true);
		answer.addProperty("resultState", "Published");
		answer.addProperty("message", "Your ad has been published.");
	}

	/** Fills an unpaid answer with a fresh access code for the same payment. */
	private void unpaid(JsonObject answer, Payment p, String message) {
		String code = Store.newId();
		store.payments.put(code, p);
		answer.addProperty("published", false);
		answer.addProperty("resultState", "Pending Payment");
		answer.addProperty("paymentUrl", paymentUrl);
		answer.addProperty("accessCode", code);
		answer.addProperty("cost", p.cost);
		answer.addProperty("message", message);
		answer.addProperty("Message", message);
	}

	private Listing owned(User u, String id) {
		Listing l = store.listings.get(id);
		if (l == null || l.removed) {
			throw new ApiError(404, "The listing was not found.");
		}
		if (!isOwner(u, l)) {
			throw new ApiError(403, "This listing belongs to another user.");
		}
		return l;
	}

	private static boolean isOwner(User u, Listing l) {
		return u != null && u.email().equalsIgnoreCase(l.owner);
	}
}
