/*
 * Implements a Blogger blog on top of AbstractBlog, with drafts kept as local files and posts sent
 * to the server through the Atom API. The constructor reads its settings from a data element built
 * by makeDataNode and loads the draft files from the blog's folder into the inherited entries
 * list. Every remote call goes through the static request method, which opens a new
 * BasicConnection per call, checks the status, parses the reply and releases the connection. The
 * instance overload of request adds the blog's user and a password from the provider. postEntry
 * and editEntry send the entry as Atom XML built by toAtom, then published copies the server's
 * answer into the local entry and removes its draft file.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.AbstractBlog;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.blogs.IPasswordProvider;
import com.evrazo.jblogeditor.util.TmplUtil;
import com.evrazo.jblogeditor.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Blogger blog, spoken to over the Blogger Atom API with Basic authentication. Drafts are kept
 * in the blog's folder, each in the file named by its entry.
 */
public class BloggerBlog extends AbstractBlog {

    /**
     * The root of the Blogger Atom service, which lists the user's blogs. The system property
     * jblogeditor.blogger.root points it at another host.
     */
    public static final String ROOT = System.getProperty("jblogeditor.blogger.root", "https://www.blogger.com/atom"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The namespace of every element toAtom builds.
     */
    private static final String ATOM_NS = "http://purl.org/atom/ns#"; //$NON-NLS-1$

    /**
     * Folder of the draft files; read once in the constructor and used for every draft write and
     * delete.
     */
    private final String dir;
    private final String title;
    /**
     * serviceFeed is the URL getRecentEntries reads; servicePost is the URL new entries are POSTed
     * to.
     */
    private final String serviceFeed;
    private final String servicePost;
    /**
     * user and useTemplate can change through their setters; dir, title and the two service URLs
     * stay fixed for the object's life.
     */
    private String user;
    private boolean useTemplate;

    public BloggerBlog(String name, Element data, BloggerBlogProvider provider) {
        super(name, provider);
        dir = data.getAttribute("dir"); //$NON-NLS-1$
        title = data.getAttribute("title"); //$NON-NLS-1$
        user = data.getAttribute("user"); //$NON-NLS-1$
        serviceFeed = data.getAttribute("serviceFeed"); //$NON-NLS-1$
        servicePost = data.getAttribute("servicePost"); //$NON-NLS-1$
        // parseBoolean gives true only for the text true, in any case, so a missing or malformed
        // attribute turns the template off.
        useTemplate = Boolean.parseBoolean(data.getAttribute("useTemplate")); //$NON-NLS-1$
        // Drafts on disk become editable entries at once, before any server call.
        entries.addAll(readDrafts(new File(dir)));
    }

    /**
     * Builds the element the constructor reads back, so the attribute names here and there must
     * change together. A null useTemplate is written as the text null, which the constructor reads
     * back as false.
     */
    public static Element makeDataNode(String dir, String title, String user, String serviceFeed, String servicePost,
            Boolean useTemplate) throws Exception {
        Element data = (Element) XMLUtil.createNode(null, "<data/>"); //$NON-NLS-1$
        data.setAttribute("dir", dir); //$NON-NLS-1$
        data.setAttribute("title", title); //$NON-NLS-1$
        data.setAttribute("user", user); //$NON-NLS-1$
        data.setAttribute("serviceFeed", serviceFeed); //$NON-NLS-1$
        data.setAttribute("servicePost", servicePost); //$NON-NLS-1$
        data.setAttribute("useTemplate", String.valueOf(useTemplate)); //$NON-NLS-1$
        return data;
    }

    /**
     * The user's blogs on the service: each blog's title with its links by rel.
     */
    public static Map<String, Properties> getUsersBlog(String user, String pwd) throws BlogException {
        // The service root lists every blog of the user, so this call needs only credentials and
        // no blog object.
        return AtomParser.parseUserBlogsResult(request(ROOT, user, pwd, BasicConnection.Method.GET, null));
    }

    /**
     * One request with the user's credentials; the answer parsed, null for a DELETE.
     */
    private static Document request(String url, String user, String pwd, BasicConnection.Method method, String body)
            throws BlogException {
        try {
            BasicConnection connection = new BasicConnection(url, user, pwd, method);
            HttpMethod http = connection.getMethod();
            // Callers pass a body only with POST or PUT, whose method objects take a request
            // entity; the body is sent as UTF-8 Atom XML.
            if (body != null) {
                ((EntityEnclosingMethod) http).setRequestEntity(new StringRequestEntity(body, "application/atom+xml", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            try {
                int status = connection.getHttpClient().executeMethod(http);
                // Any status of 300 or more, redirects included, fails the call. For example, a
                // 401 for a wrong password becomes a BlogException that names the method, the URL
                // and the status.
                if (status >= 300) {
                    throw new BlogException(method + " " + url + ": " + status + " " + http.getStatusText());
                }
                // A DELETE answer has nothing to parse, so callers get null.
                if (method == BasicConnection.Method.DELETE)
                    return null;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Parsed namespace-aware, so the Atom elements keep their namespace when
                // AtomParser reads them.
                factory.setNamespaceAware(true);
                return factory.newDocumentBuilder().parse(http.getResponseBodyAsStream());
            } finally {
                // The body is parsed inside the try, because its stream is read from this
                // connection, which is released here on success and on failure alike.
                http.releaseConnection();
            }
        } catch (BlogException ecp) {
            // Rethrown unchanged, so the status message is not wrapped again by the general
            // handler below.
            throw ecp;
        } catch (Exception ecp) {
            throw new BlogException("Error calling " + url + ": " + ecp.getLocalizedMessage(), ecp);
        }
    }

    private Document request(String url, BasicConnection.Method method, String body, IPasswordProvider passwordProvider)
            throws BlogException {
        // The password is fetched through the provider on every call; this class stores none.
        return request(url, user, getPassword(passwordProvider), method, body);
    }

    public String getBlogType() {
        return BloggerBlogProvider.NAME;
    }

    public boolean requiresLogin() {
        // Always true, because every remote call here sends Basic credentials.
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isUseTemplate() {
        return useTemplate;
    }

    public void setUseTemplate(boolean useTemplate) {
        this.useTemplate = useTemplate;
    }

    public String getDir() {
        return dir;
    }

    public String getServiceFeed() {
        return serviceFeed;
    }

    public String getServicePost() {
        return servicePost;
    }

    /**
     * The new entry stays local until saveDraft writes it to a file or postEntry sends it.
     */
    public IBlogEntry createEntry() throws BlogException {
        BloggerEntry entry = new BloggerEntry(newDraftId());
        entry.setCreationDate(new Date());
        addEntry(entry);
        return entry;
    }

    public IBlogEntry[] getRecentEntries(int maxEntries, IPasswordProvider passwordProvider) throws BlogException {
        List<BloggerEntry> feed;
        try {
            feed = AtomParser.parseRecentEntries(request(serviceFeed, BasicConnection.Method.GET, null, passwordProvider));
        } catch (javax.xml.xpath.XPathExpressionException ecp) {
            throw new BlogException("Error Reading Entries.", ecp);
        }
        removePublishedEntries();
        List<IBlogEntry> recent = new ArrayList<IBlogEntry>();
        for (BloggerEntry entry : feed) {
            // A maxEntries of zero or less means no limit. With 5, the loop stops once five
            // entries are collected, and later feed entries are neither returned nor added.
            if (maxEntries > 0 && recent.size() == maxEntries)
                break;
            recent.add(entry);
            // Where an entry with the same id is already held, the local object, which may carry
            // unsaved edits, stays in the list; the feed's copy is returned but not added.
            if (getEntryById(entry.getId()) == null)
                addEntry(entry);
        }
        return recent.toArray(new IBlogEntry[recent.size()]);
    }

    public IBlogEntry getEntry(String id, IPasswordProvider passwordProvider) throws BlogException {
        IBlogEntry entry = getEntryById(id);
        if (entry == null) {
            // On a miss the whole feed is read (limit 0) and the lookup is repeated; the result is
            // null if the server does not list the id either.
            getRecentEntries(0, passwordProvider);
            entry = getEntryById(id);
        }
        return entry;
    }

    /**
     * The publish flag is not used here; the id returned is the one published copied in from the
     * server's answer.
     */
    public String postEntry(IBlogEntry blogEntry, boolean publish, IPasswordProvider passwordProvider) throws BlogException {
        Document answer = request(servicePost, BasicConnection.Method.POST, toAtom(blogEntry), passwordProvider);
        published((BloggerEntry) blogEntry, answer);
        return blogEntry.getId();
    }

    /**
     * This needs an entry that already has an edit link, such as one read from the feed or posted
     * before.
     */
    public boolean editEntry(IBlogEntry blogEntry, boolean publish, IPasswordProvider passwordProvider) throws BlogException {
        String serviceEdit = ((BloggerEntry) blogEntry).getServiceEdit();
        Document answer = request(serviceEdit, BasicConnection.Method.PUT, toAtom(blogEntry), passwordProvider);
        published((BloggerEntry) blogEntry, answer);
        // Only editing fires entryModified; postEntry does not fire it.
        fireEntryModified(blogEntry);
        return true;
    }

    /**
     * Takes the server's id, dates and edit link into the entry, drops its draft file and marks
     * it published and clean.
     */
    private void published(BloggerEntry entry, Document answer) throws BlogException {
        BloggerEntry posted;
        try {
            posted = AtomParser.parsePostResponse(answer);
        } catch (javax.xml.xpath.XPathExpressionException ecp) {
            throw new BlogException("Error Reading the Answer.", ecp);
        }
        // A reply with no entry aborts before the draft file is touched, so the draft survives a
        // failed post.
        if (posted == null)
            throw new BlogException("The server answered with no entry.");
        // The file is deleted under the draft's name before the server's data is copied into the
        // entry.
        if (entry.getFileName() != null)
            new File(dir, entry.getFileName()).delete();
        entry.copyFrom(posted);
        entry.setStatus(IBlogEntry.Status.PUBLISHED);
        entry.setDirty(false);
    }

    /**
     * Deletes the post on the server (a draft never posted has none), then the entry and its file.
     */
    public boolean deleteEntry(String id, IPasswordProvider passwordProvider) throws BlogException {
        BloggerEntry entry = (BloggerEntry) getEntryById(id);
        if (entry == null)
            return false;
        // A draft that was never posted has no edit link, so only the local removal happens.
        if (entry.getServiceEdit() != null)
            request(entry.getServiceEdit(), BasicConnection.Method.DELETE, null, passwordProvider);
        // If the server DELETE fails, the exception leaves both the entry and its file in place.
        removeEntry(id);
        if (entry.getFileName() != null)
            new File(dir, entry.getFileName()).delete();
        fireEntriesRemoved(new IBlogEntry[] { entry });
        return true;
    }

    public void saveDraft(IBlogEntry blogEntry) throws BlogException {
        BloggerEntry entry = (BloggerEntry) blogEntry;
        if (entry.getFileName() == null)
            entry.setFileName("entry" + System.currentTimeMillis() + DRAFT_SUFFIX); //$NON-NLS-1$
        writeDraft(new File(dir, entry.getFileName()), entry);
        fireEntryModified(entry);
    }

    /**
     * The entry as an Atom entry, its body as XHTML content.
     */
    private static String toAtom(IBlogEntry entry) throws BlogException {
        try {
            // This builder is not namespace-aware, so each Atom element is created with
            // createElementNS to get its namespace.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElementNS(ATOM_NS, "entry"); //$NON-NLS-1$
            doc.appendChild(root);
            Element titleElem = doc.createElementNS(ATOM_NS, "title"); //$NON-NLS-1$
            // Escaped mode marks the title as plain escaped text, not markup.
            titleElem.setAttribute("mode", "escaped"); //$NON-NLS-1$ //$NON-NLS-2$
            titleElem.setTextContent(entry.getTitle() == null ? "" : entry.getTitle());
            root.appendChild(titleElem);
            Element issued = doc.createElementNS(ATOM_NS, "issued"); //$NON-NLS-1$
            // A missing creation date is sent as the current time.
            issued.setTextContent(AtomParser.formatDate(entry.getCreationDate() == null ? new Date() : entry.getCreationDate()));
            root.appendChild(issued);
            Element content = doc.createElementNS(ATOM_NS, "content"); //$NON-NLS-1$
            content.setAttribute("type", "application/xhtml+xml"); //$NON-NLS-1$ //$NON-NLS-2$
            content.setAttribute("mode", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
            // The body is wrapped in an XHTML div and parsed as XML. A body that is not
            // well-formed, such as one with an unclosed p tag, makes toAtom throw instead of
            // sending anything.
            String body = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + (entry.getContent() == null ? "" : entry.getContent()) + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
            content.appendChild(XMLUtil.createNode(doc, body));
            root.appendChild(content);
            return XMLUtil.getAsString(doc, true, false);
        } catch (Exception ecp) {
            throw new BlogException("The entry's body is not well-formed XHTML: " + ecp.getLocalizedMessage(), ecp);
        }
    }

    public String getDisplayHtml(String title, String html, IBlogEntry entry) {
        // Even with the template on, a null from fillTemplate falls back to the default rendering.
        String filled = useTemplate ? TmplUtil.fillTemplate(JBEPlugin.getDefault(), title, html) : null;
        return filled != null ? filled : super.getDisplayHtml(title, html, entry);
    }
}
