package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for the backend API (part of the server stand-in): the request, reply and error types
 * of the stub server, and the parsing of JSON, URL-encoded and multipart bodies.
 */
final class Http {

	static final Gson GSON = new Gson();

	private Http() {
	}

	/** An error answered as JSON {"Message": text, "message": text} with the given status. */
	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One part of a multipart body; fileName is null for plain fields. */
	static class Part {
		String name;
		String fileName;
		String contentType;
		byte[] data;

		/** Text of the part: its own charset when given, else UTF-8 when valid, else ISO-8859-1. */
		String text() {
			String ct = contentType == null ? "" : contentType.toLowerCase();
			int i = ct.indexOf("charset=");
			if (i >= 0) {
				String cs = ct.substring(i + 8).replace("\"", "").split(";")[0].trim();
				try {
					return new String(data, cs);
				} catch (IOException e) {
					// fall through to the guesses below
				}
			}
			try {
				return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(data)).toString();
			} catch (CharacterCodingException e) {
				return new String(data, StandardCharsets.ISO_8859_1);
			}
		}
	}

	/** A request: method, normalised path, decoded query, body and the path match. */
	static class Req {
		final String method;
		final String path;
		final Map<String, String> query;
		final byte[] body;
		final String contentType;
		final String token;
		Matcher match;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod().toUpperCase();
			URI uri = ex.getRequestURI();
			String p = uri.getRawPath() == null ? "/" : uri.getRawPath();
			if (uri.getScheme() == null && uri.getRawAuthority() != null) {
				p = "/" + uri.getRawAuthority() + p; // "//api/..." was read as an authority
			}
			p = p.replaceAll("/{2,}", "/");
			if (p.length() > 1 && p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			path = p;
			query = parseForm(uri.getRawQuery());
			body = ex.getRequestBody().readAllBytes();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			token = ex.getRequestHeaders().getFirst("Security-Token");
		}

		String group(int i) {
			return match.group(i);
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The body as a JSON object, whatever the Content-Type; an empty body gives {}. */
		JsonObject json() {
			String t = bodyText().trim();
			if (t.isEmpty()) {
				return new JsonObject();
			}
			try {
				JsonElement e = JsonParser.parseString(t);
				if (e.isJsonObject()) {
					return e.getAsJsonObject();
				}
			} catch (RuntimeException e) {
				// answered below
			}
			throw new ApiError(400, "The request body is not a JSON object.");
		}

		/** Multipart parts, or for a URL-encoded body one text part per field. */
		List<Part> parts() {
			String ct = contentType == null ? "" : contentType;
			if (ct.toLowerCase().startsWith("multipart/")) {
				return parseMultipart(body, boundary(ct));
			}
			List<Part> parts = new ArrayList<>();
			for (Map.Entry<String, String> e : parseForm(bodyText()).entrySet()) {
				Part part = new Part();
				part.name = e.getKey();
				part.data = e.getValue().getBytes(StandardCharsets.UTF_8);
				part.contentType = "text/plain; charset=UTF-8";
				parts.add(part);
			}
			return parts;
		}

		/** Field name to text of every part without a file name. */
		Map<String, String> fields() {
			Map<String, String> m = new LinkedHashMap<>();
			for (Part p : parts()) {
				if (p.fileName == null) {
					m.put(p.name, p.text());
				}
			}
			return m;
		}
	}

	/** A reply: status, content type, body bytes and extra headers. */
	static class Reply {
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(int status, Object o) {
			String text = o instanceof JsonElement ? o.toString() : GSON.toJson(o);
			return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply ok(Object o) {
			return json(200, o);
		}

		/** 200 with no body (read by the app as a null / Void result). */
		static Reply empty() {
			return new Reply(200, null, new byte[0]);
		}

		static Reply error(int status, String message) {
			JsonObject o = new JsonObject();
			o.addProperty("Message", message);
			o.addProperty("message", message);
			Reply r = json(status, o);
			if (status == 401) {
				r.headers.put("WWW-Authenticate", "Token realm=\"stub\"");
			}
			return r;
		}

		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(decode(k), decode(v));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				return p.substring(9).replace("\"", "");
			}
		}
		throw new ApiError(400, "The multipart body has no boundary.");
	}

	private static List<Part> parseMultipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) {
				break;
			}
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
			if (next < 0) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = param(line, "name");
					part.fileName = param(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(13).trim();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(body, headerEnd + 4, next - headerEnd - 4);
			part.data = out.toByteArray();
			parts.add(part);
			pos = next + 2;
		}
		return parts;
	}

	private static String param(String header, String key) {
		for (String p : header.split(";")) {
			p = p.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = p.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
