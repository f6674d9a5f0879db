package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * STAND-IN SERVER, not the real thing: a small server that stands in for the Flickr REST, auth
 * and upload services, which can't be reached here. It uses the JDK's HTTP server on 127.0.0.1,
 * started with the API key and shared secret it accepts; every request's api_sig is checked with
 * the secret. The program's Flickr library calls www.flickr.com itself, so it reaches this server
 * as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT): the requests come here
 * with their full URL and are answered by path.
 * - /services/rest/: flickr.auth.getFrob, flickr.auth.getToken (only for a granted frob),
 *   flickr.auth.checkToken, flickr.photos.getInfo (from what the photo's upload carried)
 * - /services/auth/: the authorisation page; visiting it grants its frob, if getFrob gave it out
 * - /services/upload/: the multipart upload; the token is checked and the photo is kept with its
 *   title field, owner, upload time and the format its bytes show
 *
 * Start: java stubs.FlickrServer PORT API_KEY SHARED_SECRET
 */
public class FlickrServer {

	private final String apiKey;
	private final String secret;
	private final Set<String> frobs = new HashSet<String>();
	private final Set<String> granted = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** the uploaded photos by id */
	private final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
	/** what each photo's upload carried, by id: title, owner, upload time (s, and as taken), format */
	private final Map<String, String[]> uploads = new HashMap<String, String[]>();
	private int next = 1;
	private HttpServer server;

	public FlickrServer(String apiKey, String secret) {
		this.apiKey = apiKey;
		this.secret = secret;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception ecp) {
				reply(exchange, 500, "text/plain", ecp.toString());
			}
		});
		server.start();
	}

	public void shutdown() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The uploaded photos by id. */
	public synchronized Map<String, byte[]> getPhotos() {
		return new LinkedHashMap<String, byte[]>(photos);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new TreeMap<String, String>();
		byte[] photo = null;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			photo = parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
		} else {
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			parseQuery(new String(body, StandardCharsets.UTF_8), params);
		}
		if (!apiKey.equals(params.get("api_key")) || !sign(params).equals(params.get("api_sig"))) {
			fail(exchange, 96, "Invalid signature");
			return;
		}
		if (path.startsWith("/services/auth")) {
			if (!frobs.contains(params.get("frob"))) {
				fail(exchange, 108, "Invalid frob");
				return;
			}
			granted.add(params.get("frob"));
			reply(exchange, 200, "text/html", "<html><body><h1>Access granted</h1><p>You can go back to the program.</p></body></html>");
			return;
		}
		if (path.startsWith("/services/upload")) {
			if (!tokens.containsKey(params.get("auth_token")) || photo == null) {
				fail(exchange, 98, "Invalid auth token");
				return;
			}
			String id = String.valueOf(1000 + next++);
			photos.put(id, photo);
			String title = params.get("title") == null ? "" : params.get("title");
			Date now = new Date();
			uploads.put(id, new String[] { title, tokens.get(params.get("auth_token")), String.valueOf(now.getTime() / 1000),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), format(photo) });
			ok(exchange, "<photoid>" + id + "</photoid>");
			return;
		}
		String method = String.valueOf(params.get("method"));
		if (method.equals("flickr.auth.getFrob")) {
			String frob = "frob-" + next++;
			frobs.add(frob);
			ok(exchange, "<frob>" + frob + "</frob>");
		} else if (method.equals("flickr.auth.getToken") && granted.remove(params.get("frob"))) {
			String token = "token-" + next++;
			tokens.put(token, "writer");
			ok(exchange, auth(token));
		} else if (method.equals("flickr.auth.getToken")) {
			fail(exchange, 108, "Invalid frob");
		} else if (method.equals("flickr.auth.checkToken") && tokens.containsKey(params.get("auth_token"))) {
			ok(exchange, auth(params.get("auth_token")));
		} else if (method.equals("flickr.photos.getInfo") && photos.containsKey(params.get("photo_id"))) {
			String id = params.get("photo_id");
			String[] upload = uploads.get(id);
			ok(exchange, "<photo id=\"" + id + "\" secret=\"s" + id + "\" server=\"7\" farm=\"1\" isfavorite=\"0\" license=\"0\" "
					+ "rotation=\"0\" originalformat=\"" + upload[4] + "\"><owner nsid=\"1@N01\" username=\"" + BloggerServer.escape(upload[1]) + "\"/>"
					+ "<title>" + BloggerServer.escape(upload[0]) + "</title><description/><visibility ispublic=\"1\" isfriend=\"0\" isfamily=\"0\"/>"
					+ "<dates posted=\"" + upload[2] + "\" taken=\"" + upload[3] + "\" takengranularity=\"0\" lastupdate=\"" + upload[2] + "\"/>"
					+ "<editability cancomment=\"1\" canaddmeta=\"1\"/><comments>0</comments><notes/><tags/><urls/></photo>");
		} else {
			fail(exchange, 1, "Not found: " + method);
		}
	}

	/** The format that the photo's first bytes show: PNG, GIF, else JPEG. */
	private static String format(byte[] photo) {
		String head = new String(photo, 0, Math.min(4, photo.length), StandardCharsets.ISO_8859_1);
		return head.startsWith("\u0089PNG") ? "png" : head.startsWith("GIF8") ? "gif" : "jpg";
	}

	private static String auth(String token) {
		return "<auth><token>" + token + "</token><perms>write</perms><user nsid=\"1@N01\" username=\"writer\" fullname=\"Writer\"/></auth>";
	}

	/** md5 of the secret and the parameters (but the signature and the photo) sorted by name */
	private String sign(Map<String, String> params) throws Exception {
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!param.getKey().equals("api_sig"))
				text.append(param.getKey()).append(param.getValue());
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	private static void parseQuery(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Puts the form fields into params and returns the bytes of the part named photo. */
	private static byte[] parseMultipart(String body, String boundary, Map<String, String> params) {
		byte[] photo = null;
		for (String part : body.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd)
				continue;
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (name.equals("photo"))
				photo = value.getBytes(StandardCharsets.ISO_8859_1);
			else
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return photo;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void ok(HttpExchange exchange, String content) throws IOException {
		reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"ok\">" + content + "</rsp>");
	}

	private static void fail(HttpExchange exchange, int code, String message) throws IOException {
		reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><rsp stat=\"fail\"><err code=\"" + code + "\" msg=\"" + message + "\"/></rsp>");
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		new FlickrServer(args[1], args[2]).start(Integer.parseInt(args[0]));
		System.out.println("Flickr stand-in on port " + args[0] + ": start the editor with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + args[0]);
	}
}
