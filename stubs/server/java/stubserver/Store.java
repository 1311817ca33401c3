/*
 * Loads categories, dropdowns, states, suburbs, users and listings from a seed JSON file (plus an
 * optional schemas file) into in-memory maps, then builds the JSON objects returned for listings,
 * user details, searches, category counts and location look-ups. The constructor indexes
 * categories by lower-case id with a child-to-parent map, which categoryPath walks upward for
 * keyword matching, the parent-category filter and category counts. Listing dates are set relative
 * to load time, and status() checks removed, unpaid, held and then expiry in that order. A search
 * calls find to filter and sort newest first, then result to cut the requested window and tally
 * category and state facets over every match.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the backend API (part of the server stand-in): the in-memory store seeded from
 * seed.json, the JSON views the app reads (listing summary and detail, user details) and search.
 * Callers hold the store's lock (StubServer runs one request at a time against it).
 */
final class Store {

	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String WANTING_GUID = "5315929b2e094ac78cc90ec07a868454";
	static final String PRICE_SINGLE = "0e237c7f3d684a7bb9579c7ab092e377";
	static final String PRICE_RANGE = "3016127e556a4a8b870313343e97a9e3";
	static final String PRICE_FREE = "3da02c713011451f8ba78aefe262d3c2";
	static final String CONTACT_PHONE = "84f2e4b5c79d44e48370d6f0d88ee9f6";
	static final String CONTACT_BOTH = "8be5c7e75a9b4b86b83c4d0bd30a70c7";
	static final int LISTING_DAYS = 30;

	/** A listing; status is worked out from the flags and dates. */
	static class Listing {
		String id, title, description, categoryId, suburbId, priceType, purpose, minPrice, maxPrice;
		String owner, phone, bookType, removalReason, pricePaid;
		boolean featured, paid = true, removed, held;
		LocalDateTime created, updated, expiry;
		int remainingRenewals;
		List<String> images = new ArrayList<>();
		JsonArray attributeSections = new JsonArray();
		JsonObject business, contactDetails;

		String status() {
			if (removed) {
				return "Removed";
			} else if (!paid) {
				return "Pending Payment";
			} else if (held) {
				return "Awaiting Approval";
			} else if (expiry.isBefore(LocalDateTime.now())) {
				return "Expired";
			}
			return "Live";
		}

		boolean live() {
			return "Live".equals(status());
		}
	}

	/** A user account: password, UserDetails JSON and watch list. */
	static class User {
		String password;
		JsonObject details;
		Set<String> watch = new LinkedHashSet<>();

		String email() {
			return details.get("email").getAsString();
		}
	}

	/** A payment asked for by a place / edit answer. */
	static class Payment {
		String listingId, cost;
		boolean paid;
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	final String imageBase;
	final Path imagesDir;
	JsonObject categoriesDoc, dropdownsDoc, versionDoc;
	final Map<String, JsonObject> pages = new HashMap<>();
	final Map<String, String> stateNames = new LinkedHashMap<>();
	final Map<String, JsonObject> suburbs = new LinkedHashMap<>();
	final Map<String, JsonObject> categoryById = new HashMap<>();
	final Map<String, String> parentById = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, Listing> listings = new LinkedHashMap<>();
	final Map<String, List<JsonObject>> messages = new HashMap<>();
	final Map<String, Payment> payments = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	// from the app's res/raw/schemas.json: schema names, fields and labels by GUID
	final Map<String, String> schemaNames = new HashMap<>();
	final Map<String, JsonObject> fields = new HashMap<>();
	final Map<String, String> labels = new HashMap<>();

	Store(Path seedFile, Path imagesDir, Path schemasFile, String baseUrl) throws IOException {
		this.imagesDir = imagesDir;
		this.imageBase = baseUrl + "/images/";
		JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
		categoriesDoc = seed.getAsJsonObject("categories");
		dropdownsDoc = seed.getAsJsonObject("dropdowns");
		versionDoc = seed.getAsJsonObject("version");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("informationPages").entrySet()) {
			pages.put(e.getKey(), e.getValue().getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("states")) {
			stateNames.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
		}
		for (JsonElement e : seed.getAsJsonArray("suburbs")) {
			suburbs.put(str(e.getAsJsonObject(), "suburbId"), e.getAsJsonObject());
		}
		indexCategories(categoriesDoc.getAsJsonArray("categories"), null);
		if (Files.exists(schemasFile)) {
			readSchemas(JsonParser.parseString(Files.readString(schemasFile, StandardCharsets.UTF_8)).getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			User user = new User();
			user.password = str(u, "password");
			user.details = u.getAsJsonObject("details");
			for (JsonElement w : u.getAsJsonArray("watchlist")) {
				user.watch.add(w.getAsString());
			}
			users.put(user.email().toLowerCase(), user);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (JsonElement e : seed.getAsJsonArray("listings")) {
			JsonObject o = e.getAsJsonObject();
			Listing l = new Listing();
			l.id = str(o, "id");
			l.title = str(o, "title");
			l.description = str(o, "description");
			l.categoryId = str(o, "categoryId");
			l.suburbId = str(o, "suburbId");
			l.priceType = str(o, "priceType");
			l.purpose = str(o, "purpose");
			l.minPrice = str(o, "minPrice");
			l.maxPrice = str(o, "maxPrice");
			l.owner = str(o, "owner");
			l.phone = str(o, "phone");
			l.bookType = str(o, "bookType");
			l.featured = o.has("featured") && o.get("featured").getAsBoolean();
			l.created = now.minusDays(o.get("ageDays").getAsInt()).minusHours(1);
			l.updated = l.created;
			l.expiry = o.has("expired") && o.get("expired").getAsBoolean() ? now.minusDays(1) : l.created.plusDays(LISTING_DAYS);
			l.remainingRenewals = o.has("remainingRenewals") ? o.get("remainingRenewals").getAsInt() : 2;
			for (JsonElement i : o.getAsJsonArray("images")) {
				l.images.add(i.getAsString());
			}
			if (o.has("attributeSections")) {
				l.attributeSections = o.getAsJsonArray("attributeSections");
			}
			l.business = o.has("businessUserDetail") ? o.getAsJsonObject("businessUserDetail") : null;
			l.contactDetails = o.has("contactDetails") ? o.getAsJsonObject("contactDetails") : null;
			listings.put(l.id, l);
		}
	}

	private void indexCategories(JsonArray cats, String parent) {
		for (JsonElement e : cats) {
			JsonObject c = e.getAsJsonObject();
			if (!c.has("subCategories")) {
				c.add("subCategories", new JsonArray());
			}
			if (!c.has("pricingStrategies")) {
				c.add("pricingStrategies", new JsonArray());
			}
			String id = str(c, "id").toLowerCase();
			categoryById.put(id, c);
			if (parent != null) {
				parentById.put(id, parent);
			}
			indexCategories(c.getAsJsonArray("subCategories"), id);
		}
	}

	private void readSchemas(JsonObject doc) {
		for (JsonElement s : doc.getAsJsonArray("schemas")) {
			JsonObject schema = s.getAsJsonObject();
			schemaNames.put(str(schema, "id"), str(schema, "name"));
			for (String section : new String[] {"main", "additional"}) {
				if (!schema.has(section) || !schema.getAsJsonObject(section).has("fields")) {
					continue;
				}
				for (JsonElement f : schema.getAsJsonObject(section).getAsJsonArray("fields")) {
					JsonObject field = f.getAsJsonObject();
					String guid = str(field, "guid");
					if (guid == null) {
						continue;
					}
					fields.put(guid, field);
					String title = str(field, "title") != null ? str(field, "title") : guid;
					labels.put(guid, title);
					// the extra GUIDs a field names (timeGuid, startDateGuid, ...) get labels too
					for (Map.Entry<String, JsonElement> k : field.entrySet()) {
						if (k.getKey().endsWith("Guid") && k.getValue().isJsonPrimitive()) {
							String words = k.getKey().substring(0, k.getKey().length() - 4)
									.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
							labels.put(k.getValue().getAsString(), title + " " + words);
						}
					}
				}
			}
		}
	}

	// ---- look-ups

	static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static String newId() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return sb.toString();
	}

	JsonObject category(String id) {
		return id == null ? null : categoryById.get(id.toLowerCase());
	}

	/** The category and all its ancestors, lower-case ids. */
	List<String> categoryPath(String id) {
		List<String> path = new ArrayList<>();
		for (String c = id == null ? null : id.toLowerCase(); c != null; c = parentById.get(c)) {
			path.add(c);
		}
		return path;
	}

	String suburbLabel(JsonObject s) {
		return str(s, "name") + " " + stateNames.get(str(s, "stateId")) + " " + str(s, "postcode");
	}

	JsonObject dropDownValue(String dropDownId, String valueId) {
		for (JsonElement d : dropdownsDoc.getAsJsonArray("dropDowns")) {
			JsonObject dd = d.getAsJsonObject();
			if (dropDownId != null && !dropDownId.equalsIgnoreCase(str(dd, "id"))) {
				continue;
			}
			for (JsonElement v : dd.getAsJsonArray("values")) {
				if (v.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(valueId)) {
					return v.getAsJsonObject();
				}
			}
		}
		return null;
	}

	User userByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	String issueToken(User u) {
		String token = newId();
		tokens.put(token, u);
		return token;
	}

	int postCount(User u) {
		int n = 0;
		for (Listing l : listings.values()) {
			if (!l.removed && u.email().equalsIgnoreCase(l.owner)) {
				n++;
			}
		}
		return n;
	}

	JsonObject userDetails(User u) {
		JsonObject d = u.details.deepCopy();
		d.addProperty("myPostCount", postCount(u));
		return d;
	}

	// ---- listing views

	static String money(double v) {
		return "$" + new DecimalFormat(v == Math.rint(v) ? "#,##0" : "#,##0.00").format(v);
	}

	static Double number(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim().replace("$", "").replace(",", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The price as a number for the price filter: free is 0, contact and swap have none. */
	static Double numericPrice(Listing l) {
		if (PRICE_FREE.equalsIgnoreCase(l.priceType)) {
			return 0.0;
		} else if (PRICE_SINGLE.equalsIgnoreCase(l.priceType) || PRICE_RANGE.equalsIgnoreCase(l.priceType)) {
			return number(l.minPrice);
		}
		return null;
	}

	String priceText(Listing l) {
		Double min = number(l.minPrice);
		Double max = number(l.maxPrice);
		if (PRICE_SINGLE.equalsIgnoreCase(l.priceType) && min != null) {
			return money(min);
		} else if (PRICE_RANGE.equalsIgnoreCase(l.priceType) && min != null) {
			return max != null ? money(min) + " - " + money(max) : money(min);
		}
		JsonObject v = dropDownValue(null, l.priceType == null ? "" : l.priceType);
		return v != null ? str(v, "title") : "";
	}

	String renewalsText(int n) {
		return n == 0 ? "No renewals remaining" : n == 1 ? "1 renewal remaining" : n + " renewals remaining";
	}

	JsonObject summary(Listing l, User viewer) {
		boolean owner = viewer != null && viewer.email().equalsIgnoreCase(l.owner);
		JsonObject s = new JsonObject();
		JsonObject sub = suburbs.get(l.suburbId);
		s.addProperty("id", l.id);
		s.addProperty("title", l.title);
		s.addProperty("description", l.description);
		s.addProperty("price", priceText(l));
		if (sub != null) {
			s.addProperty("suburb", str(sub, "name"));
			s.addProperty("state", stateNames.get(str(sub, "stateId")));
			s.addProperty("postcode", str(sub, "postcode"));
		}
		s.addProperty("created", TS.format(l.created));
		s.addProperty("updated", TS.format(l.updated));
		if (owner) {
			s.addProperty("expiryDate", TS.format(l.expiry));
		}
		s.addProperty("status", l.status());
		s.addProperty("canRenew", owner && l.remainingRenewals > 0 && (l.live() || "Expired".equals(l.status())));
		s.addProperty("wantedAd", WANTING_GUID.equalsIgnoreCase(l.purpose));
		s.addProperty("imageCount", l.images.size());
		JsonArray images = new JsonArray();
		for (String name : l.images) {
			JsonObject i = new JsonObject();
			i.addProperty("url", imageBase + name);
			images.add(i);
		}
		s.add("images", images);
		return s;
	}

	JsonObject detail(Listing l, User viewer) {
		boolean owner = viewer != null && viewer.email().equalsIgnoreCase(l.owner);
		JsonObject d = summary(l, viewer);
		JsonObject cat = category(l.categoryId);
		String schemaId = str(cat, "schema");
		d.addProperty("schema", schemaNames.getOrDefault(schemaId, str(cat, "name")));
		d.addProperty("schemaId", schemaId);
		d.addProperty("categoryName", str(cat, "name"));
		d.addProperty("categoryId", l.categoryId);
		d.add("attributeSections", labelled(l.attributeSections));
		JsonObject adv = new JsonObject();
		if (advertiserPhone(l) != null) {
			adv.addProperty("phone", advertiserPhone(l));
		}
		if (l.business != null) {
			adv.add("businessUserDetail", l.business);
		}
		d.add("advertiser", adv);
		d.addProperty("canEdit", owner);
		if (owner) {
			d.addProperty("remainingRenewals", l.remainingRenewals);
			d.addProperty("remainingRenewalsText", renewalsText(l.remainingRenewals));
			if (l.contactDetails != null) {
				d.add("contactDetails", l.contactDetails);
			}
		}
		d.addProperty("prevImageCount", l.images.size());
		d.addProperty("priceType", l.priceType);
		if (l.minPrice != null) {
			d.addProperty("minPrice", l.minPrice);
		}
		if (l.maxPrice != null) {
			d.addProperty("maxPrice", l.maxPrice);
		}
		return d;
	}

	private String advertiserPhone(Listing l) {
		if (l.phone != null) {
			return l.phone;
		}
		String pref = str(l.contactDetails, "publicContactDetails");
		if (CONTACT_PHONE.equalsIgnoreCase(pref) || CONTACT_BOTH.equalsIgnoreCase(pref)) {
			return str(l.contactDetails, "contactPhone");
		}
		return null;
	}

	/** Copies of the sections with each attribute's label ("name") and display value ("value"). */
	private JsonArray labelled(JsonArray sections) {
		JsonArray out = new JsonArray();
		for (JsonElement s : sections) {
			JsonObject section = s.getAsJsonObject().deepCopy();
			if (!section.has("attributes")) {
				section.add("attributes", new JsonArray());
			}
			for (JsonElement a : section.getAsJsonArray("attributes")) {
				JsonObject attr = a.getAsJsonObject();
				String fieldId = str(attr, "fieldId");
				String raw = str(attr, "rawValue");
				JsonObject field = fields.get(fieldId);
				JsonObject option = field == null ? dropDownValue(null, fieldId == null ? "" : fieldId) : null;
				if (!attr.has("name")) {
					attr.addProperty("name", option != null ? str(option, "title") : labels.getOrDefault(fieldId, fieldId));
				}
				if (!attr.has("value")) {
					attr.addProperty("value", displayValue(field, option, raw));
				}
			}
			out.add(section);
		}
		return out;
	}

	private String displayValue(JsonObject field, JsonObject option, String raw) {
		String type = field == null ? "" : String.valueOf(str(field, "type")).toLowerCase();
		if (option != null || type.equals("boolvalue")) {
			return "true".equalsIgnoreCase(raw) ? "Yes" : "false".equalsIgnoreCase(raw) ? "No" : raw;
		} else if (type.equals("suburb") && suburbs.containsKey(raw)) {
			return suburbLabel(suburbs.get(raw));
		} else if (type.equals("dropdown")) {
			JsonObject v = dropDownValue(str(field, "dropdown"), raw == null ? "" : raw);
			return v != null ? str(v, "title") : raw;
		}
		return raw;
	}

	// ---- search

	/** Listings that pass the keywords and every filter, newest first. */
	List<Listing> find(String keywords, JsonArray filters, boolean liveOnly) {
		List<Listing> out = new ArrayList<>();
		for (Listing l : listings.values()) {
			if (liveOnly ? l.live() : !l.removed) {
				if (matchesKeywords(l, keywords) && matchesFilters(l, filters)) {
					out.add(l);
				}
			}
		}
		out.sort(Comparator.comparing((Listing l) -> l.created).reversed().thenComparing(l -> l.id));
		return out;
	}

	private boolean matchesKeywords(Listing l, String keywords) {
		String k = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
		if (k.isEmpty() || k.equals("all")) {
			return true;
		}
		StringBuilder text = new StringBuilder(l.title + " " + l.description);
		for (String c : categoryPath(l.categoryId)) {
			text.append(' ').append(str(categoryById.get(c), "name"));
		}
		String hay = text.toString().toLowerCase(Locale.ROOT);
		for (String word : k.split("\\s+")) {
			if (!hay.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private boolean matchesFilters(Listing l, JsonArray filters) {
		if (filters == null) {
			return true;
		}
		for (JsonElement e : filters) {
			JsonObject f = e.getAsJsonObject();
			String name = String.valueOf(str(f, "name")).toLowerCase(Locale.ROOT);
			Set<String> values = new LinkedHashSet<>();
			if (f.has("values") && f.get("values").isJsonArray()) {
				for (JsonElement v : f.getAsJsonArray("values")) {
					values.add(v.getAsString().toLowerCase(Locale.ROOT));
				}
			}
			String min = str(f, "minValue");
			String max = str(f, "maxValue");
			boolean ok;
			switch (name) {
				case "parentcategoryids":
					ok = values.isEmpty() || categoryPath(l.categoryId).stream().anyMatch(values::contains);
					break;
				case "stateid":
					JsonObject sub = suburbs.get(l.suburbId);
					ok = values.isEmpty() || (sub != null && values.contains(str(sub, "stateId").toLowerCase()));
					break;
				case "price":
					Double p = numericPrice(l);
					Double lo = number(min);
					Double hi = number(max);
					ok = (lo == null && hi == null) || (p != null && (lo == null || p >= lo) && (hi == null || p <= hi));
					break;
				case "imagecount":
					Double n = number(min);
					ok = n == null || l.images.size() >= n;
					break;
				case "first published date":
					ok = min == null || !l.created.isBefore(LocalDateTime.parse(min, TS));
					break;
				case "price type":
					ok = values.isEmpty() || (l.priceType != null && values.contains(l.priceType.toLowerCase()));
					break;
				case "classified purpose":
					ok = values.isEmpty() || (l.purpose != null && values.contains(l.purpose.toLowerCase()));
					break;
				case "featured ad":
					ok = values.isEmpty() || values.contains(l.featured ? "1" : "0") || values.contains(String.valueOf(l.featured));
					break;
				default:
					ok = true;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** A SearchResult: exact total, the [start, end) window and the category and state facets. */
	JsonObject result(List<Listing> found, int start, int end, User viewer) {
		JsonObject r = new JsonObject();
		r.addProperty("totalResults", found.size());
		JsonArray items = new JsonArray();
		for (int i = Math.max(start, 0); i < Math.min(end, found.size()); i++) {
			items.add(summary(found.get(i), viewer));
		}
		r.add("resultItems", items);
		Map<String, Integer> cats = new TreeMap<>();
		Map<String, Integer> states = new TreeMap<>();
		for (Listing l : found) {
			cats.merge(l.categoryId.toLowerCase(), 1, Integer::sum);
			JsonObject sub = suburbs.get(l.suburbId);
			if (sub != null) {
				states.merge(str(sub, "stateId"), 1, Integer::sum);
			}
		}
		JsonArray facets = new JsonArray();
		facets.add(facet("categoryid", cats, id -> str(categoryById.get(id), "name")));
		facets.add(facet("stateid", states, stateNames::get));
		r.add("facets", facets);
		return r;
	}

	private JsonObject facet(String field, Map<String, Integer> counts, java.util.function.Function<String, String> name) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
		entries.sort((a, b) -> b.getValue() - a.getValue());
		JsonArray values = new JsonArray();
		for (Map.Entry<String, Integer> e : entries) {
			JsonObject v = new JsonObject();
			v.addProperty("name", name.apply(e.getKey()));
			v.addProperty("value", e.getKey());
			v.addProperty("aggregateCount", e.getValue());
			values.add(v);
		}
		JsonObject f = new JsonObject();
		f.addProperty("field", field);
		f.add("values", values);
		return f;
	}

	/** Live listings per category id, each counted under its category and every ancestor. */
	JsonArray categoryCounts() {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String id : categoryById.keySet()) {
			counts.put(id, 0);
		}
		for (Listing l : listings.values()) {
			if (l.live()) {
				for (String c : categoryPath(l.categoryId)) {
					counts.merge(c, 1, Integer::sum);
				}
			}
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject c = new JsonObject();
			c.addProperty("id", str(categoryById.get(e.getKey()), "id"));
			c.addProperty("count", e.getValue());
			out.add(c);
		}
		return out;
	}

	/** Suburbs whose label contains the keywords (or postcode starts with them), at most 20. */
	JsonObject locations(String keywords) {
		String k = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		for (JsonObject s : suburbs.values()) {
			String label = suburbLabel(s);
			if (list.size() < 20 && !k.isEmpty() && label.toLowerCase(Locale.ROOT).contains(k)) {
				JsonObject o = new JsonObject();
				o.addProperty("suburbId", str(s, "suburbId"));
				o.addProperty("suburb", label);
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("locations", list);
		return r;
	}

	/** yyyy-MM-dd as the app sends dates, dd/MM/yyyy as it reads them back; other text unchanged. */
	static String appReadDate(String raw) {
		if (raw != null && raw.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return LocalDate.parse(raw).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		}
		return raw;
	}
}
