package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubserver.Http.ApiError;
import stubserver.Http.Reply;
import stubserver.Http.Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend API and its payment gateway: an HTTPS server on 127.0.0.1 at the
 * port of the app's api_base_url setting, with a self-signed certificate made by keytool at start,
 * answering from an in-memory store seeded from stubs/server/seed.json. Paths are resolved from
 * the project root (the working directory). Start it with {@link #start()} (tests) or main.
 */
public final class StubServer {

	private static final String SETTINGS = "src/main/res/values/settings.xml";
	private static final String SCHEMAS = "src/main/res/raw/schemas.json";
	private static final String HOME = "stubs/server";
	private static final String STORE_PASS = "stubserver";

	private static StubServer instance;
	private static volatile boolean paymentApproved;

	private interface Handler {
		Reply handle(Req r) throws Exception;
	}

	private static class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path, Pattern.CASE_INSENSITIVE);
			this.handler = handler;
		}
	}

	private final String baseUrl;
	private final Store store;
	private final HttpsServer server;
	private final List<Route> routes = new ArrayList<>();

	private StubServer() throws Exception {
		URI base = URI.create(readBaseUrl());
		int port = base.getPort() > 0 ? base.getPort() : 443;
		baseUrl = "https://" + base.getHost() + ":" + port;
		store = new Store(Paths.get(HOME, "seed.json"), Paths.get(HOME, "images"), Paths.get(SCHEMAS), baseUrl);
		UserApi users = new UserApi(store);
		ListingApi listings = new ListingApi(store, users, baseUrl);

		route("POST", "/api/user/login", users::login);
		route("POST", "/api/user/forgottenpwd", users::forgotPassword);
		route("GET", "/api/user/watchlist", users::watchList);
		route("PUT", "/api/user/watchlist", users::watch);
		route("DELETE", "/api/user/watchlist", users::unwatch);
		route("GET", "/api/user/myclassifieds", users::myClassifieds);
		route("GET", "/api/user", users::details);
		route("POST", "/api/user", users::create);
		route("PUT", "/api/user", users::edit);
		route("POST", "/api/search", listings::search);
		route("POST", "/api/listing", r -> listings.place(r, null));
		route("GET", "/api/listing/(\\w+)", listings::get);
		route("PUT", "/api/listing/(\\w+)", r -> listings.place(r, r.group(1)));
		route("DELETE", "/api/listing/(\\w+)", listings::delete);
		route("GET", "/api/listing/(\\w+)/renew", listings::renew);
		route("POST", "/api/listing/(\\w+)/contact", listings::contact);
		route("GET", "/api/listing/(\\w+)/finalize", listings::finalizePayment);
		route("POST", "/gateway/pay", listings::pay);
		route("GET", "/api/dropdowns", r -> Reply.ok(store.dropdownsDoc));
		route("GET", "/api/category", r -> Reply.ok(store.categoriesDoc));
		route("GET", "/api/category/counts", r -> Reply.ok(store.categoryCounts()));
		route("GET", "/api/location", r -> Reply.ok(store.locations(r.query.get("keywords"))));
		route("GET", "/api/version", r -> Reply.ok(store.versionDoc));
		route("GET", "/api/informationpage/(\\w+)", this::page);
		route("GET", "/images/([\\w.-]+)", this::image);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::dispatch);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server once and returns the running instance. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("The stub server could not start", e);
			}
		}
		return instance;
	}

	/** Makes the payment gateway approve (true) or decline (false, the default) card payments. */
	public static void setPaymentApproved(boolean approved) {
		paymentApproved = approved;
	}

	static boolean isPaymentApproved() {
		return paymentApproved;
	}

	/** Sets the minimum Android app version /api/version names (seed default "1.0.0"). */
	public static void setMinAppVersion(String version) {
		StubServer s = start();
		synchronized (s.store) {
			s.store.versionDoc.getAsJsonObject("min_app_version").addProperty("android", version);
		}
	}

	/** Sets the version /api/informationpage/{page} names (seed 2; the app's bundled copies are 1). */
	public static void setInformationPageVersion(String page, int version) {
		StubServer s = start();
		synchronized (s.store) {
			s.store.pages.get(page).addProperty("version", version);
		}
	}

	/** The contact messages kept for a listing (POST /api/listing/{id}/contact), oldest first, as JSON. */
	public static List<JsonObject> contactMessages(String listingId) {
		StubServer s = start();
		synchronized (s.store) {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject m : s.store.messages.getOrDefault(listingId, new ArrayList<>())) {
				out.add(m.deepCopy());
			}
			return out;
		}
	}

	/** https://127.0.0.1:port, without a trailing slash. */
	public String getBaseUrl() {
		return baseUrl;
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("Stub server listening on " + s.getBaseUrl() + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private void route(String method, String path, Handler handler) {
		routes.add(new Route(method, path, handler));
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex);
			reply = Reply.error(404, "No such resource: " + req.method + " " + req.path);
			for (Route route : routes) {
				Matcher m = route.path.matcher(req.path);
				if (route.method.equals(req.method) && m.matches()) {
					req.match = m;
					synchronized (store) {
						reply = route.handler.handle(req);
					}
					break;
				}
			}
		} catch (ApiError e) {
			reply = Reply.error(e.status, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, "Server error: " + e);
		}
		if (reply.contentType != null) {
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply page(Req r) {
		JsonObject page = store.pages.get(r.group(1));
		if (page == null) {
			throw new ApiError(404, "No such information page.");
		}
		return Reply.ok(page);
	}

	private Reply image(Req r) throws IOException {
		String name = r.group(1);
		byte[] data = store.uploads.get(name);
		Path file = store.imagesDir.resolve(name);
		if (data == null && !name.startsWith(".") && Files.isRegularFile(file)) {
			data = Files.readAllBytes(file);
		}
		if (data == null) {
			throw new ApiError(404, "No such image.");
		}
		return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
	}

	/** The api_base_url string of the app's settings; https://127.0.0.1:8443 when absent. */
	private static String readBaseUrl() throws IOException {
		Path settings = Paths.get(SETTINGS);
		if (Files.exists(settings)) {
			Matcher m = Pattern.compile("<string\\s+name=\"api_base_url\"[^>]*>\\s*([^<\\s]+)\\s*</string>")
					.matcher(Files.readString(settings, StandardCharsets.UTF_8));
			if (m.find()) {
				return m.group(1);
			}
		}
		return "https://127.0.0.1:8443";
	}

	/** A self-signed certificate for 127.0.0.1, made by keytool in a temporary directory. */
	private static SSLContext sslContext() throws Exception {
		Path dir = Files.createTempDirectory("stubserver");
		Path keystore = dir.resolve("stub.p12");
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
				.redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, STORE_PASS.toCharArray());
		}
		Files.delete(keystore);
		Files.delete(dir);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
