/*
 * Turns DOM documents from an Atom-style blog service into BloggerEntry objects, and into a map of
 * the user's blogs. parseRecentEntries walks every "entry" element of a feed. parsePostResponse
 * and parseEditResponse treat the document root as one entry. All three hand each element to
 * parseEntry, which reads the id, title, three dates, the XHTML content div and the "service.edit"
 * link. Dates are parsed and formatted with ROME's DateParser, and the class keeps no state
 * between calls.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.blogs.IBlogEntry.Status;
import com.evrazo.jblogeditor.util.XMLUtil;
import com.sun.syndication.io.impl.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AtomParser {

    /**
     * getElementsByTagName searches the whole document, so it finds entries at any depth. Each
     * parsed entry is then marked PUBLISHED and not dirty, because the list shows what is already
     * on the server and none of it has local edits.
     */
    public static List<BloggerEntry> parseRecentEntries(Document doc) throws XPathExpressionException {
        List<BloggerEntry> entries = new ArrayList<BloggerEntry>();
        NodeList entryNodes = doc.getElementsByTagName("entry");

        for(int i = 0; i < entryNodes.getLength(); i++){
            Element entryNode = (Element)entryNodes.item(i);
            BloggerEntry entry = parseEntry(entryNode);
            entry.setStatus(Status.PUBLISHED);
            entry.setDirty(false);
            entries.add(entry);
        }

        return entries;
    }

    /**
     * Strips the namespaced XHTML div wrapper repeatedly, trimming before each check. For example,
     * "<div xmlns=...><div xmlns=...>Hi</div></div>" takes two passes and gives "Hi". Only this
     * exact opening tag matches, so a plain "<div>" wrapper is left as it is.
     */
    public static String removeOuterDiv(String content){
        String start = "<div xmlns=\"http://www.w3.org/1999/xhtml\">";
        String end = "</div>";

        String newContent = content;
        
        while(true){
            newContent = newContent.trim();
            if(newContent.startsWith(start) && newContent.endsWith(end)){
                newContent = newContent.substring(start.length());
                newContent = newContent.substring(0, newContent.length() - end.length());
            }else{
                break;
            }
        }

        return newContent;
    }

    /**
     * Unlike parseRecentEntries, this sets neither status nor dirty. It returns null when the root
     * is not an "entry" element or has no id.
     */
    public static BloggerEntry parsePostResponse(Document doc) throws XPathExpressionException {
            Element entry = doc.getDocumentElement();
            return parseEntry(entry);
    }

    /**
     * Each field takes the first descendant with that tag name, so a nested element of the same
     * name can be picked up. The entry is built only when an "id" element exists; otherwise the
     * method returns null.
     */
    private static BloggerEntry parseEntry(Element entry) throws XPathExpressionException {
        if(!"entry".equals(entry.getNodeName()))
            return null;

        NodeList nodes = entry.getElementsByTagName("id");

        if(nodes.getLength() > 0){
            BloggerEntry blogEntry = new BloggerEntry(nodes.item(0).getTextContent());
            nodes = entry.getElementsByTagName("title");
            if(nodes.getLength() > 0)
                blogEntry.setTitle(nodes.item(0).getTextContent());
            nodes = entry.getElementsByTagName("modified");
            if(nodes.getLength() > 0)
                blogEntry.setModificationDate(DateParser.parseDate(nodes.item(0).getTextContent()));
            nodes = entry.getElementsByTagName("created");
            if(nodes.getLength() > 0)
                blogEntry.setCreationDate(DateParser.parseDate(nodes.item(0).getTextContent()));
            nodes = entry.getElementsByTagName("issued");
            if(nodes.getLength() > 0)
                blogEntry.setPublicationDate(DateParser.parseDate(nodes.item(0).getTextContent()));

            //handle content
            nodes = entry.getElementsByTagName("content");
            if(nodes.getLength() > 0){
                Element item = (Element)nodes.item(0);
                // Content is read only from the first div inside the first content element, so
                // content without a div leaves the entry's content unset.
                nodes = item.getElementsByTagName("div");
                if(nodes.getLength() > 0){
                    item = (Element)nodes.item(0);
                    String contents;
                    try{
                        contents = XMLUtil.getAsString(item, false, false);
                    }catch(Exception ecp){
                        // If serializing fails, the fallback keeps only the text and drops all
                        // markup.
                        contents = item.getTextContent();
                    }
                    // The serialized string includes the div element itself, and removeOuterDiv
                    // peels that wrapper off again.
                    blogEntry.setContent(removeOuterDiv(contents));
                }
            }

            //handle links
            nodes = entry.getElementsByTagName("link");
            // The instanceof check skips non-element nodes. The loop stops at the first link whose
            // rel is "service.edit", so later ones are ignored.
            for (int i = 0; i < nodes.getLength(); i++) {
                if(nodes.item(i) instanceof Element){
                    Element link = (Element)nodes.item(i);
                    String rel = link.getAttribute("rel");
                    if("service.edit".equals(rel)){
                        String serviceEdit = link.getAttribute("href");
                        blogEntry.setServiceEdit(serviceEdit);
                        break;
                    }
                }
            }

            return blogEntry;
        }

        return null;
    }

    /**
     * Groups the link elements by their title attribute. Each rel becomes a property key with its
     * href as the value. For example, two links titled "A", with rels service.feed and
     * service.post, produce one map entry holding two properties. A repeated rel under the same
     * title keeps the last href.
     */
    public static Map<String, Properties> parseUserBlogsResult(Document doc) {
        Map<String, Properties> map = new HashMap<String, Properties>();

        Element rootElement = doc.getDocumentElement();
        NodeList children = rootElement.getElementsByTagName("link");
        for (int i = 0; i < children.getLength(); i++) {
            Element element = (Element)children.item(i);
            String title = element.getAttribute("title");
            Properties properties = map.get(title);
            if(properties == null){
                properties = new Properties();
                map.put(title, properties);
            }
            String rel = element.getAttribute("rel");
            String href = element.getAttribute("href");
            properties.setProperty(rel, href);
        }

        return map;
    }

    /**
     * Edit responses have the same shape as post responses, so they are parsed the same way.
     */
    public static BloggerEntry parseEditResponse(Document doc) throws XPathExpressionException {
        return parsePostResponse(doc);
    }

    /**
     * Writes the date in W3C date-time form, matching what parseEntry reads back.
     */
    public static String formatDate(Date publicationDate) {
        return DateParser.formatW3CDateTime(publicationDate);
    }
}
