package stubs;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * STAND-IN SERVER, not the real thing: a small MetaWeblog XML-RPC server that stands in for a
 * WordPress or a Roller blog server, which can't be had here. Apache XML-RPC's own WebServer
 * speaks the protocol on 127.0.0.1. One user and password, given at start, are checked on every
 * call. The server holds one blog, the user's, whose id the calls that carry a blog id must name;
 * its posts are kept in memory; the categories are given at start. metaWeblog.getCategories
 * answers as the server it stands in for: WordPress with an array of structs carrying ids, Roller
 * with a struct keyed by category name.
 *
 * Start: java stubs.MetaWeblogServer wordpress|roller PORT USER PASSWORD [CATEGORY ...]
 * The blog's Host Path is then http://localhost:PORT/xmlrpc (any path is served).
 */
public class MetaWeblogServer implements XmlRpcHandler {

	/** the id of the one blog the server holds */
	private static final String BLOG_ID = "1";

	private final boolean wordpress;
	private final String user;
	private final String password;
	private final List<String> categories;
	/** the posts by id, oldest first */
	private final Map<String, Hashtable<String, Object>> posts = new LinkedHashMap<String, Hashtable<String, Object>>();
	private int nextId = 1;
	private WebServer server;

	public MetaWeblogServer(String flavour, String user, String password, List<String> categories) {
		this.wordpress = "wordpress".equalsIgnoreCase(flavour);
		this.user = user;
		this.password = password;
		this.categories = categories;
	}

	public void start(int port) throws Exception {
		server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
		server.addHandler("blogger", this);
		server.addHandler("metaWeblog", this);
		server.start();
	}

	public void shutdown() {
		server.shutdown();
	}

	/** The posts as the server holds them, oldest first. */
	public synchronized List<Hashtable<String, Object>> getPosts() {
		return new ArrayList<Hashtable<String, Object>>(posts.values());
	}

	public synchronized Object execute(String method, Vector params) throws Exception {
		// blogger.* calls lead with an application key; deletePost has the post id before the user
		int userAt = method.equals("blogger.deletePost") ? 2 : 1;
		if (!user.equals(params.get(userAt)) || !password.equals(params.get(userAt + 1)))
			throw new Exception("Wrong user name or password.");
		boolean blogCall = method.equals("metaWeblog.newPost") || method.equals("metaWeblog.getRecentPosts")
				|| method.equals("metaWeblog.getCategories");
		if (blogCall && !BLOG_ID.equals(params.get(0)))
			throw new Exception("No blog with id " + params.get(0));
		if (method.equals("blogger.getUsersBlogs")) {
			Hashtable<String, Object> blog = new Hashtable<String, Object>();
			blog.put("blogid", BLOG_ID);
			blog.put("blogName", user + "'s blog");
			blog.put("url", "http://localhost/");
			Vector<Object> blogs = new Vector<Object>();
			blogs.add(blog);
			return blogs;
		}
		if (method.equals("metaWeblog.newPost")) {
			String id = String.valueOf(nextId++);
			Hashtable<String, Object> post = fromStruct(id, (Hashtable) params.get(3), null);
			posts.put(id, post);
			return id;
		}
		if (method.equals("metaWeblog.editPost")) {
			Hashtable<String, Object> old = post(params.get(0));
			posts.put((String) params.get(0), fromStruct((String) params.get(0), (Hashtable) params.get(3), old));
			return Boolean.TRUE;
		}
		if (method.equals("metaWeblog.getPost"))
			return post(params.get(0));
		if (method.equals("metaWeblog.getRecentPosts")) {
			List<Hashtable<String, Object>> all = getPosts();
			Vector<Object> recent = new Vector<Object>();
			int count = ((Integer) params.get(3)).intValue();
			for (int i = all.size() - 1; i >= 0 && recent.size() < count; i--)
				recent.add(all.get(i));
			return recent;
		}
		if (method.equals("metaWeblog.getCategories"))
			return wordpress ? wordPressCategories() : rollerCategories();
		if (method.equals("blogger.deletePost")) {
			post(params.get(1));
			posts.remove(params.get(1));
			return Boolean.TRUE;
		}
		throw new Exception("No such method: " + method);
	}

	private Hashtable<String, Object> post(Object id) throws Exception {
		Hashtable<String, Object> post = posts.get(id);
		if (post == null)
			throw new Exception("No post with id " + id);
		return post;
	}

	private static Hashtable<String, Object> fromStruct(String id, Hashtable struct, Hashtable<String, Object> old) {
		Hashtable<String, Object> post = new Hashtable<String, Object>();
		post.put("postid", id);
		post.put("title", struct.get("title") == null ? "" : struct.get("title"));
		post.put("description", struct.get("description") == null ? "" : struct.get("description"));
		post.put("categories", struct.get("categories") == null ? new Vector<Object>() : struct.get("categories"));
		Object created = old != null ? old.get("dateCreated") : struct.get("dateCreated");
		post.put("dateCreated", created == null ? new Date() : created);
		post.put("pubDate", new Date());
		return post;
	}

	private Vector<Object> wordPressCategories() {
		Vector<Object> list = new Vector<Object>();
		for (int i = 0; i < categories.size(); i++) {
			Hashtable<String, Object> category = describe(categories.get(i));
			category.put("categoryId", String.valueOf(i + 1));
			category.put("categoryName", categories.get(i));
			list.add(category);
		}
		return list;
	}

	private Hashtable<String, Object> rollerCategories() {
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		for (String name : categories)
			map.put(name, describe(name));
		return map;
	}

	private static Hashtable<String, Object> describe(String name) {
		Hashtable<String, Object> category = new Hashtable<String, Object>();
		category.put("description", name);
		category.put("htmlUrl", "http://localhost/category/" + name);
		category.put("rssUrl", "http://localhost/category/" + name + "/feed");
		return category;
	}

	public static void main(String[] args) throws Exception {
		List<String> categories = new ArrayList<String>();
		for (int i = 4; i < args.length; i++)
			categories.add(args[i]);
		new MetaWeblogServer(args[0], args[2], args[3], categories).start(Integer.parseInt(args[1]));
		System.out.println("MetaWeblog stand-in (" + args[0] + ") at http://localhost:" + args[1] + "/xmlrpc");
	}
}
