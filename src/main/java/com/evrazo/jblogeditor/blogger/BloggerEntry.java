/*
 * A Blogger post whose fields are all kept as named properties in AbstractBlogEntry. It adds keys
 * for a file name and for the service edit URL used to update the post on the server.
 */
package com.evrazo.jblogeditor.blogger;

import com.evrazo.jblogeditor.blogs.AbstractBlogEntry;
import com.evrazo.jblogeditor.blogs.IBlogCategory;

import java.util.Set;

public class BloggerEntry extends AbstractBlogEntry {
    private static final String FILE_NAME = "fileName";
    private static final String SERVICE_EDIT = "serviceEdit";

    public BloggerEntry(String id) {
        super(id);
    }

    /**
     * Title and content are set with a false flag, the same flag copyFrom uses when copying
     * properties.
     */
    public BloggerEntry(String id, String title, String contents){
        super(id);
        setProperty("title", title, false);
        setProperty("content", contents, false);
    }

    /**
     * Categories are not stored for Blogger entries, so this method does nothing.
     */
    public void addCategory(IBlogCategory category) {
    }

    public void setFileName(String fileName){
        setProperty(FILE_NAME, fileName);
    }

    public String getFileName(){
        return (String)getProperty(FILE_NAME);
    }

    public void setServiceEdit(String serviceEdit){
        setProperty(SERVICE_EDIT, serviceEdit);
    }

    public String getServiceEdit(){
        return (String)getProperty(SERVICE_EDIT);
    }

    /**
     * Copies every property of newEntry over this entry, leaving keys that newEntry lacks
     * untouched. The dirty flag is set last, so it ends equal to newEntry's whatever the copies
     * did.
     */
    public void copyFrom(BloggerEntry newEntry) {
        Set<String> keySet = newEntry.properties.keySet();
        for (String key : keySet) {
            setProperty(key, newEntry.properties.get(key), false);
        }
        setDirty(newEntry.isDirty());
    }
}
