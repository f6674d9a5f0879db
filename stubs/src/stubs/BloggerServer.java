/*
 * Serves an in-memory Atom blog store over HTTP: every request under /atom goes through the one
 * synchronized handle method, which checks the Basic credentials first, then picks the action from
 * the number of path segments and the HTTP method. Posted and replaced entries are rebuilt by
 * store, which keeps only the title, issued date and first content element of what the client
 * sent, adds the server's id, dates and edit link, and carries the created date over from the old
 * entry on a replace. Post ids come from one counter shared by all blogs, and a blog's feed lists
 * its entries in reverse order of posting.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN SERVER, not the real thing: a small server that stands in for the Blogger Atom API
 * service, which can't be reached here. It uses the JDK's HTTP server on 127.0.0.1. One user and
 * password, given at start, are checked with Basic authentication; the user's blogs are given at
 * start by title. GET /atom lists each blog's service.post and service.feed links; a blog's
 * posts, kept in memory, are read from its feed (GET), posted (POST to service.post), edited
 * (PUT to the entry's service.edit link) and deleted (DELETE there).
 *
 * Start: java stubs.BloggerServer PORT USER PASSWORD BLOG_TITLE [BLOG_TITLE ...]
 * and start the editor with JAVA_OPTS=-Djblogeditor.blogger.root=http://localhost:PORT/atom
 */
public class BloggerServer {

	private static final String ATOM = "http://purl.org/atom/ns#";

	private final String user;
	private final String password;
	private final List<String> blogs;
	/** each blog's posts by id, oldest first: the post's Atom entry as the server keeps it */
	private final List<Map<String, Element>> posts = new ArrayList<Map<String, Element>>();
	private int nextId = 1;
	private HttpServer server;
	private String base;

	public BloggerServer(String user, String password, List<String> blogs) {
		this.user = user;
		this.password = password;
		this.blogs = blogs;
		for (int i = 0; i < blogs.size(); i++)
			posts.add(new LinkedHashMap<String, Element>());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://localhost:" + server.getAddress().getPort() + "/atom";
		server.createContext("/atom", exchange -> {
			try {
				handle(exchange);
			} catch (Exception ecp) {
				reply(exchange, 500, ecp.toString());
			}
		});
		server.start();
	}

	public void shutdown() {
		server.stop(0);
	}

	/** The entries of blog number i (from 0) as the server holds them, oldest first. */
	public synchronized List<Element> getPosts(int i) {
		return new ArrayList<Element>(posts.get(i).values());
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(auth)) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Blogger\"");
			reply(exchange, 401, "Wrong user name or password.");
			return;
		}
		// /atom, /atom/BLOG, /atom/BLOG/feed, /atom/BLOG/POST
		String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
		String method = exchange.getRequestMethod();
		if (path.length == 2) {
			StringBuilder feed = new StringBuilder("<feed xmlns=\"" + ATOM + "\">");
			for (int i = 0; i < blogs.size(); i++) {
				String title = escape(blogs.get(i));
				feed.append("<link rel=\"service.post\" type=\"application/atom+xml\" href=\"" + base + "/" + i + "\" title=\"" + title + "\"/>");
				feed.append("<link rel=\"service.feed\" type=\"application/atom+xml\" href=\"" + base + "/" + i + "/feed\" title=\"" + title + "\"/>");
			}
			reply(exchange, 200, feed.append("</feed>").toString());
			return;
		}
		int blog = Integer.parseInt(path[2]);
		Map<String, Element> blogPosts = posts.get(blog);
		if (path.length == 3 && method.equals("POST")) {
			Element entry = parse(exchange);
			String id = "tag:localhost,2026:blog-" + blog + ".post-" + nextId++;
			Element stored = store(entry, id, base + "/" + blog + "/" + id.substring(id.lastIndexOf('-') + 1), null);
			blogPosts.put(id, stored);
			reply(exchange, 201, toString(stored));
		} else if (path.length == 4 && path[3].equals("feed") && method.equals("GET")) {
			StringBuilder feed = new StringBuilder("<feed xmlns=\"" + ATOM + "\"><title>" + escape(blogs.get(blog)) + "</title>");
			List<Element> all = new ArrayList<Element>(blogPosts.values());
			for (int i = all.size() - 1; i >= 0; i--)
				feed.append(toString(all.get(i)));
			reply(exchange, 200, feed.append("</feed>").toString());
		} else if (path.length == 4 && (method.equals("PUT") || method.equals("DELETE"))) {
			String id = "tag:localhost,2026:blog-" + blog + ".post-" + path[3];
			Element old = blogPosts.get(id);
			if (old == null) {
				reply(exchange, 404, "No such post.");
			} else if (method.equals("PUT")) {
				Element stored = store(parse(exchange), id, base + "/" + blog + "/" + path[3], old);
				blogPosts.put(id, stored);
				reply(exchange, 200, toString(stored));
			} else {
				blogPosts.remove(id);
				reply(exchange, 200, "");
			}
		} else {
			reply(exchange, 404, "Not found.");
		}
	}

	private static Element parse(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
	}

	/**
	 * The entry as kept: its title and content, with the server's id, dates and edit link.
	 */
	private static Element store(Element entry, String id, String editLink, Element old) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element stored = doc.createElementNS(ATOM, "entry");
		doc.appendChild(stored);
		SimpleDateFormat w3c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		w3c.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = w3c.format(new Date());
		add(stored, "id", id);
		add(stored, "title", text(entry, "title"));
		add(stored, "issued", text(entry, "issued") != null ? text(entry, "issued") : now);
		add(stored, "created", old != null ? text(old, "created") : now);
		add(stored, "modified", now);
		Element link = doc.createElementNS(ATOM, "link");
		link.setAttribute("rel", "service.edit");
		link.setAttribute("type", "application/atom+xml");
		link.setAttribute("href", editLink);
		stored.appendChild(link);
		NodeList contents = entry.getElementsByTagNameNS(ATOM, "content");
		if (contents.getLength() > 0)
			stored.appendChild(doc.importNode(contents.item(0), true));
		return stored;
	}

	private static void add(Element parent, String name, String value) {
		Element child = parent.getOwnerDocument().createElementNS(ATOM, name);
		child.setTextContent(value == null ? "" : value);
		parent.appendChild(child);
	}

	private static String text(Element entry, String name) {
		NodeList nodes = entry.getElementsByTagNameNS(ATOM, name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String toString(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/atom+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		List<String> blogs = new ArrayList<String>();
		for (int i = 3; i < args.length; i++)
			blogs.add(args[i]);
		BloggerServer stub = new BloggerServer(args[1], args[2], blogs);
		stub.start(Integer.parseInt(args[0]));
		System.out.println("Blogger stand-in at " + stub.base);
	}
}
