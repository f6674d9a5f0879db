/*
 * Keeps the registry of configured blogs in an XML file named .blogs in the workspace instance
 * location and turns its entries into IBlog objects. The parsed document and the map from blog
 * type name to provider are static caches, each filled on first use and shared by all methods;
 * providers are found through the com.evrazo.jblogeditor.BlogProvider extension point. Adding or
 * replacing a blog edits the cached document and then writes the whole file back. The name of the
 * last opened blog is kept separately in a .last file so getLastBlog can open it again.
 */
package com.evrazo.jblogeditor.blogs;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.util.UIUtil;
import com.evrazo.jblogeditor.util.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BlogFactory {

	/**
	 * Parsed registry: a blogs root holding one blog element per configured blog, each with name
	 * and type attributes and a data child handed to the provider. Loaded once by loadBlogsDoc and
	 * then changed in memory.
	 */
	private static Document blogs = null;
	/**
	 * Keyed by the name each provider reports from getName, not by the extension's name attribute;
	 * null until buildProvidersList runs.
	 */
	private static HashMap<String, IBlogProvider> providers = null;

	/**
	 * Retrieve a list of all blog names.
	 * 
	 * @return a list of all blog names.
	 */
	public static List<String> getAllBlogs() {
		List<String> blogList = new ArrayList<String>();
		try {
			// Reuses the cached document; on any failure the error is logged and the names
			// gathered so far are returned.
			loadBlogsDoc(false);
			NodeList nodes = (NodeList) XMLUtil.evaluatePath(blogs,
					"/blogs/blog", XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					Element blogElem = (Element) nodes.item(i);
					String name = blogElem.getAttribute("name");
					if (name != null) {
						blogList.add(name);
					}
				}
			}
			return blogList;
		} catch (Exception ecp) {

			UIUtil.log("Error Loading Blogs file.", ecp);
		}
		return blogList;
	}

	private static void loadBlogsDoc(boolean reload)
			throws FileNotFoundException, ParserConfigurationException,
			IOException, SAXException {
		// With reload false the file is read only on the first call, so later changes to the file
		// on disk are not seen.
		if (blogs == null || reload) {
			File blogsFile = getBlogsFile();
			// start with an empty blogs document if the file doesn't exist
			if (!blogsFile.exists()) {
				// The new node's owner document becomes the cache and the node is made its root;
				// nothing is written to disk until a blog is added.
				Node node = XMLUtil.createNode(null, "<blogs/>");
				blogs = node.getOwnerDocument();
				blogs.appendChild(node);
			} else {
				blogs = XMLUtil.loadDocument(blogsFile);
			}
		}
	}

	private static File getBlogsFile() {
		Location location = Platform.getInstanceLocation();
		// The path part of the location URL is used directly as a file system path.
		File locFile = new File(location.getURL().getFile());
		return new File(locFile, ".blogs"); //$NON-NLS-1$
	}

	private static void writeBlogsFile() throws TransformerException,
			IOException {
		XMLUtil.writeDocument(getBlogsFile(), blogs);
	}

	/**
	 * Quotes a value as an XPath string literal, using concat() when the value
	 * contains both quote characters.
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		// Without an apostrophe the value is wrapped in single quotes; with one but no double
		// quote, in double quotes. For a value holding both, such as it's "x", each apostrophe
		// splits the literal, giving concat('it', "'", 's "x"').
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeAttribute(String value) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again. For example, a<b&c becomes a&lt;b&amp;c. Single quotes are left as they are,
		// since addBlog uses double quotes.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Return a list of supported blog type names.
	 * 
	 * @return the names of the supported blog types.
	 */
	public static String[] getSupportedBlogTypeNames() {
		// Built on first use and kept for the life of the class.
		if (providers == null) {
			buildProvidersList();
		}
		return providers.keySet().toArray(
				new String[providers.keySet().size()]);
	}

	private static void buildProvidersList() {
		providers = new HashMap<String, IBlogProvider>();
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.evrazo.jblogeditor.BlogProvider");
		IExtension extensions[] = extensionPoint.getExtensions();
		for (int j = 0; j < extensions.length; j++) {
			IConfigurationElement elements[] = extensions[j]
					.getConfigurationElements();
			for (int i = 0; i < elements.length; i++) {
				// Read only for the log messages; the provider object itself comes from
				// createExecutableExtension.
				String classname = elements[i].getAttribute("classname");
				String extName = elements[i].getAttribute("name");
				try {
					Object obj = elements[i]
							.createExecutableExtension("classname");
					if (obj instanceof IBlogProvider) {
						String typeName = ((IBlogProvider) obj).getName();
						// A later provider reporting the same type name replaces the earlier one.
						providers.put(typeName, (IBlogProvider) obj);
					} else {
						String message = new Formatter()
								.format("%1$s :does not implement IBlogProvider. Skipping provider %2$s",
										classname, extName).toString();
						// Extensions whose class is not an IBlogProvider are logged and left out
						// of the map.
						UIUtil.log(message, null);
					}
				} catch (CoreException ecp) {
					String message = new Formatter().format("Error loading Provider %1$s.", extName).toString();
					UIUtil.log(message, ecp);
				}
			}
		}
	}

	public static String createBlog(String blogType, Shell shell)
			throws BlogCreationException {
		if (providers == null) {
			buildProvidersList();
		}
		// blogType must be one of the names from getSupportedBlogTypeNames, or no provider is
		// found.
		IBlogProvider blogProvider = providers.get(blogType);
		return blogProvider.createNewBlog(shell);
	}

	public static void addBlog(String name, String type, Node data)
			throws FileNotFoundException, URISyntaxException,
			ParserConfigurationException, IOException, SAXException,
			TransformerException, BlogExistsException, XPathExpressionException {
		loadBlogsDoc(false);
		// Compares by exact name against every blog element already in the document.
		if (getAllBlogs().contains(name)) {
			throw new BlogExistsException("Blog Already Exists:" + name);
		}

		Element blogsElem = (Element) XMLUtil.evaluatePath(blogs, "/blogs",
				XPathConstants.NODE);
		// Both values are escaped before being placed inside the double-quoted attributes, so
		// quotes, ampersands or angle brackets in a name keep the markup well formed.
		String blogXml = new Formatter().format(
				"<blog name=\"%1$s\" type=\"%2$s\"/>", escapeAttribute(name), escapeAttribute(type)).toString();
		Node blog = XMLUtil.createNode(blogs, blogXml);
		// importNode with deep true copies the data subtree into this document, since a node owned
		// by another document cannot be appended directly; the caller's node is left as it was.
		blog.appendChild(blogs.importNode(data, true));
		blogsElem.appendChild(blog);

		writeBlogsFile();
	}

	public static void saveLastBlog() throws IOException {
		// Nothing is written when no blog is open, so an existing .last file keeps its earlier
		// name.
		String name = JBEPlugin.getDefault().getBlogName();
		if (name == null)
			return;
		Location location = Platform.getInstanceLocation();
		FileWriter fw = new FileWriter(location.getURL().getFile() + File.separator + ".last");
		try {
			fw.write(name);
		} finally {
			fw.close();
		}
	}

	public static String readLastBlog() throws IOException {
		Location location = Platform.getInstanceLocation();
		// A null URL means no instance location is available; the caller then gets null as if no
		// blog had been saved.
		if (location.getURL() == null)
			return null;
		File last = new File(location.getURL().getFile() + File.separator + ".last");
		if (!last.exists())
			return null;
		FileReader fr = new FileReader(last);
		BufferedReader br = new BufferedReader(fr);
		try {
			// Only the first line is returned, matching the single name saveLastBlog writes.
			return br.readLine();
		} finally {
			br.close();
		}
	}

	/**
	 * Errors from reading the file or building the blog are logged and turned into null, so
	 * callers only need a null check.
	 */
	public static IBlog getLastBlog() {
		try {
			String lastBlog = readLastBlog();
			if (lastBlog != null) {
				return getBlog(lastBlog);
			}
		} catch (IOException ecp) {
			UIUtil.log("Error Reading Last Blog", ecp);
		} catch (BlogException ecp) {
			UIUtil.log("Error Reading Last Blog", ecp);
		}
		return null;
	}

	public static IBlog getBlog(String name) throws BlogException {
		IBlog blog = null;
		try {
			loadBlogsDoc(false);
		} catch (Exception ecp) {
			UIUtil.log("Error Loading Blogs file.", ecp);
			return null;
		}
		// The name is quoted by xpathLiteral so apostrophes or double quotes in it cannot break
		// the expression.
		String xpath = new Formatter().format("/blogs/blog[@name=%1$s]", xpathLiteral(name))
				.toString();
		NodeList nodes = null;
		try {
			nodes = (NodeList) XMLUtil.evaluatePath(blogs, xpath,
					XPathConstants.NODESET);
		} catch (XPathExpressionException ecp) {
			UIUtil.log("Problem reading Blogs file.", ecp);
			return null;
		}

		// if there is more than one blog with the same name the first one is returned
		if (nodes.getLength() > 0) {
			Element blogNode = (Element) nodes.item(0);
			String type = blogNode.getAttribute("type");
			// Only the first data element among the blog element's descendants is passed on; it is
			// null when there is none.
			NodeList dataNodeList = blogNode.getElementsByTagName("data");
			Element data = (Element) dataNodeList.item(0);
			if (providers == null) {
				buildProvidersList();
			}
			// Looked up by the stored type attribute; an unknown type is logged and the method
			// returns null.
			IBlogProvider blogProvider = providers.get(type);
			if (blogProvider != null) {
				blog = blogProvider.getBlog(name, data);
			} else {
				UIUtil.log("Blog Provider: " + name + " not found.", null);
			}
		}
		return blog;
	}

	public static void replaceBlogData(String name, String type, Element data)
			throws FileNotFoundException, URISyntaxException,
			ParserConfigurationException, IOException, SAXException,
			TransformerException, BlogExistsException, XPathExpressionException {
		loadBlogsDoc(false);
		if (!getAllBlogs().contains(name)) {
			throw new BlogExistsException("Blog does not exists:" + name);
		}

		// Both name and type must match; a blog whose stored type differs is left untouched and
		// only logged.
		String xpath = new Formatter().format("/blogs/blog[@name=%1$s and @type=%2$s]", xpathLiteral(name), xpathLiteral(type)).toString();
		Element node = (Element) XMLUtil.evaluatePath(blogs, xpath, XPathConstants.NODE);
		if (node == null) {
			UIUtil.log("No record found for string: " + xpath);
			UIUtil.log("Returning without replacing");
			return;
		}
		// remove all of the nodes under the current node (remove data node)
		while (true) {
			// Removes every child, including whitespace text nodes, so the imported data element
			// becomes the only child.
			Node firstChild = node.getFirstChild();
			if (firstChild == null)
				break;
			node.removeChild(firstChild);
		}

		node.appendChild(blogs.importNode(data, true));

		// The whole cached document is written back, so other in-memory changes reach the file
		// too.
		writeBlogsFile();
	}
}
