/*
 * Supplies the text document for a blog entry editor and writes it back. createDocument fills a
 * new document from the entry held by a BlogEditorInput and attaches a partitioner that splits the
 * text into HTML tag, HTML comment and default regions. doSaveDocument copies the document text
 * into the same entry and saves it as a draft through the plugin's current blog. Any other kind of
 * element gets no document, and saving it does nothing.
 */
package com.evrazo.jblogeditor.editors;

import com.evrazo.jblogeditor.JBEPlugin;
import com.evrazo.jblogeditor.blogs.BlogException;
import com.evrazo.jblogeditor.blogs.IBlog;
import com.evrazo.jblogeditor.blogs.IBlogEntry;
import com.evrazo.jblogeditor.util.UIUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class BlogDocumentProvider extends AbstractDocumentProvider {

	@Override
	protected IDocument createDocument ( Object element ) throws CoreException {
		if ( element instanceof BlogEditorInput ) {
			IDocument document = new Document();
			setDocumentContent( document, ( BlogEditorInput ) element );

			if ( document != null ) {
				// The partitioner is given the scanner's tag and comment content types, and text
				// outside them falls into the default partition.
				IDocumentPartitioner partitioner = new FastPartitioner(
						new HTMLPartitionScanner(), new String [] {
								HTMLPartitionScanner.HTML_TAG,
								HTMLPartitionScanner.HTML_COMMENT } );

				// The partitioner is connected to the document first so it can compute partitions,
				// and only then registered as the document's partitioner.
				partitioner.connect( document );
				document.setDocumentPartitioner( partitioner );
			}

			return document;
		}
		// Any element other than a BlogEditorInput yields no document.
		return null;
	}

	@Override
	protected IAnnotationModel createAnnotationModel ( Object element ) throws CoreException {
		return null;
	}

	@Override
	protected void doSaveDocument ( IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite ) throws CoreException {
		if ( element instanceof BlogEditorInput ) {
			BlogEditorInput input = ( BlogEditorInput ) element;

			IBlogEntry blogEntry = input.getBlogEntry();
			// The content is written into the entry held by the input before saveDraft is called.
			blogEntry.setContent( document.get() );
			IBlog blog = JBEPlugin.getDefault().getBlog();
			try {
				blog.saveDraft( blogEntry );
			}
			catch ( BlogException ecp ) {
				// A BlogException is wrapped in a CoreException so the editor framework reports
				// the failed save.
				throw new CoreException( UIUtil.makeStatus( "Error Saving Blog",
						ecp ) );
			}
		}
	}

	@Override
	protected IRunnableContext getOperationRunner ( IProgressMonitor monitor ) {
		return null;
	}

	private boolean setDocumentContent ( IDocument document,
			BlogEditorInput input ) throws CoreException {
		IBlogEntry blogEntry = input.getBlogEntry();

		// Null content becomes an empty document instead of a failure.
		String content = blogEntry.getContent() == null ? "" : blogEntry
				.getContent();
		Reader reader = new StringReader( content );

		try {
			setDocumentContent( document, reader );
			return true;
		}
		catch ( IOException e ) {
			throw new CoreException( UIUtil.makeStatus( "Error Reading File", e ) );
		}
	}

	private void setDocumentContent ( IDocument document, Reader reader )
			throws IOException {
		Reader in = new BufferedReader( reader );

		try {
			StringBuffer buffer = new StringBuffer( 512 );
			char [] readBuffer = new char [ 512 ];
			// read returns -1 at the end. For 1200 characters the loop appends 512, 512 and then
			// 176 characters, and then stops.
			int n = in.read( readBuffer );
			while ( n > 0 ) {
				buffer.append( readBuffer, 0, n );
				n = in.read( readBuffer );
			}

			document.set( buffer.toString() );
		}
		finally {
			// The reader is closed even when reading fails.
			in.close();
		}
	}

	@Override
	public boolean isModifiable ( Object element ) {
		return true;
	}

	@Override
	public boolean isReadOnly ( Object element ) {
		return false;
	}

}
