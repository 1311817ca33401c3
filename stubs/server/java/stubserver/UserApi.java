package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Http.ApiError;
import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.Listing;
import stubserver.Store.User;

import java.util.List;

/**
 * Stand-in for the backend API (part of the server stand-in): the user endpoints — log in,
 * create, details, edit, forgotten password, watch list and my classifieds.
 */
final class UserApi {

	private static final String[] EDITABLE = {"firstName", "lastName", "dateOfBirth", "contactName",
			"additionalContactName", "additionalPhone", "contactPhone", "suburbId", "suburb", "streetName",
			"streetNumber", "publicContactDetails"};

	private final Store store;

	UserApi(Store store) {
		this.store = store;
	}

	/** The token's user, or 401. */
	User user(Req r) {
		User u = store.userByToken(r.token);
		if (u == null) {
			throw new ApiError(401, "Authorization has been denied for this request.");
		}
		return u;
	}

	/** POST /api/user/login — ignores any Security-Token sent with it. */
	Reply login(Req r) {
		JsonObject body = r.json();
		String username = Store.str(body, "username");
		User u = username == null ? null : store.users.get(username.trim().toLowerCase());
		if (u == null || !u.password.equals(Store.str(body, "password"))) {
			throw new ApiError(400, "Invalid username or password.");
		}
		JsonObject t = new JsonObject();
		t.addProperty("token", store.issueToken(u));
		t.add("watchlist", watched(u));
		t.add("userDetails", store.userDetails(u));
		return Reply.ok(t);
	}

	/** POST /api/user — a new account, active at once; 400 when the email is taken. */
	Reply create(Req r) {
		JsonObject body = r.json();
		String email = Store.str(body, "email");
		if (email == null || !email.contains("@") || Store.str(body, "password") == null) {
			throw new ApiError(400, "An email address and a password are required.");
		}
		if (store.users.containsKey(email.trim().toLowerCase())) {
			throw new ApiError(400, "An account with this email address already exists.");
		}
		User u = new User();
		u.password = Store.str(body, "password");
		u.details = new JsonObject();
		u.details.addProperty("email", email.trim());
		u.details.addProperty("firstName", Store.str(body, "firstName"));
		u.details.addProperty("lastName", Store.str(body, "lastName"));
		u.details.addProperty("dateOfBirth", serverDate(Store.str(body, "dateOfBirth")));
		u.details.addProperty("accountType", body.has("accountType") ? body.get("accountType").getAsInt() : 2);
		store.users.put(email.trim().toLowerCase(), u);
		return Reply.json(201, new JsonObject()).header("Location", "/api/user/" + store.users.size());
	}

	/** GET /api/user */
	Reply details(Req r) {
		return Reply.ok(store.userDetails(user(r)));
	}

	/** PUT /api/user — updates the token's user; the email stays. */
	Reply edit(Req r) {
		User u = user(r);
		JsonObject body = r.json();
		for (String key : EDITABLE) {
			if (body.has(key)) {
				u.details.add(key, body.get(key));
			}
		}
		if (body.has("dateOfBirth")) {
			u.details.addProperty("dateOfBirth", serverDate(Store.str(body, "dateOfBirth")));
		}
		JsonObject suburb = store.suburbs.get(Store.str(body, "suburbId"));
		if (suburb != null) {
			u.details.addProperty("suburb", store.suburbLabel(suburb));
		}
		return Reply.empty();
	}

	/** POST /api/user/forgottenpwd — the user must exist and the date of birth match. */
	Reply forgotPassword(Req r) {
		JsonObject body = r.json();
		String username = Store.str(body, "username");
		User u = username == null ? null : store.users.get(username.trim().toLowerCase());
		String dob = Store.str(body, "dateOfBirth");
		String known = u == null ? null : Store.str(u.details, "dateOfBirth");
		if (dob == null || known == null || !known.startsWith(dob)) {
			throw new ApiError(400, "No account matches this email address and date of birth.");
		}
		return Reply.empty();
	}

	/** GET /api/user/watchlist */
	Reply watchList(Req r) {
		JsonArray list = watched(user(r));
		JsonObject o = new JsonObject();
		o.add("watchlist", list);
		o.addProperty("totalResults", list.size());
		o.add("resultItems", list);
		// WatchListResult's Gson field: a GET result then has a non-null classified id
		o.addProperty("mClassifiedId", "");
		return Reply.ok(o);
	}

	/** PUT /api/user/watchlist {"classifiedId"} */
	Reply watch(Req r) {
		User u = user(r);
		String id = Store.str(r.json(), "classifiedId");
		if (id == null || !store.listings.containsKey(id)) {
			throw new ApiError(404, "No such listing.");
		}
		u.watch.add(id);
		return Reply.ok(new JsonObject());
	}

	/** DELETE /api/user/watchlist?classifiedId= */
	Reply unwatch(Req r) {
		user(r).watch.remove(r.query.get("classifiedId"));
		return Reply.ok(new JsonObject());
	}

	/** GET /api/user/myclassifieds?startIndex=&endIndex= — the user's listings in every state but removed. */
	Reply myClassifieds(Req r) {
		User u = user(r);
		List<Listing> mine = store.find("", null, false);
		mine.removeIf(l -> !u.email().equalsIgnoreCase(l.owner));
		int start = intOr(r.query.get("startIndex"), 0);
		int end = intOr(r.query.get("endIndex"), mine.size());
		return Reply.ok(store.result(mine, start, end, u));
	}

	private JsonArray watched(User u) {
		JsonArray list = new JsonArray();
		for (String id : u.watch) {
			Listing l = store.listings.get(id);
			if (l != null && l.live()) {
				list.add(store.summary(l, u));
			}
		}
		return list;
	}

	static int intOr(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** yyyy-MM-dd (as the app sends it) to yyyy-MM-ddT00:00:00 (as it reads it). */
	private static String serverDate(String d) {
		return d == null || d.contains("T") ? d : d + "T00:00:00";
	}
}
