/*
 * Thin wrappers over JAXP. Each call creates its own namespace-aware DocumentBuilder, Transformer
 * or XPath, so no parser or serializer state is shared between calls. Documents are read from
 * files or strings, and written to files or strings through one transformer setup.
 */
package com.evrazo.jblogeditor.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, writing, XPath.
 *
 */
public class XMLUtil {

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps prefixed names tied to their namespace URIs in parsed
		// documents.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Object evaluatePath(Node node, String path, QName returnType)
			throws XPathExpressionException {
		// returnType picks the result kind from XPathConstants: NODESET gives a NodeList, STRING
		// gives a String.
		return XPathFactory.newInstance().newXPath().evaluate(path, node, returnType);
	}

	/**
	 * Parses the XML text and returns its root element imported into the document, not yet
	 * appended. A null document gives a new one.
	 */
	public static Node createNode(Document doc, String xml)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = newBuilder();
		// The text is parsed into a throwaway document of its own.
		Document parsed = builder.parse(new InputSource(new StringReader(xml)));
		if (doc == null)
			doc = builder.newDocument();
		// Importing is needed because a node owned by the throwaway document cannot be inserted
		// into doc. The deep flag brings along all descendants and attributes.
		return doc.importNode(parsed.getDocumentElement(), true);
	}

	public static Document loadDocument(File file)
			throws ParserConfigurationException, SAXException, IOException {
		return newBuilder().parse(file);
	}

	public static void writeDocument(File file, Document doc) throws TransformerException, IOException {
		// Files always get the XML declaration and no indentation.
		newTransformer(true, false).transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * Serializes the node, with or without the XML declaration, indented or not.
	 */
	public static String getAsString(Node node, boolean xmlDeclaration, boolean indent)
			throws TransformerException {
		StringWriter writer = new StringWriter();
		newTransformer(xmlDeclaration, indent).transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	private static Transformer newTransformer(boolean xmlDeclaration, boolean indent)
			throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The flag is inverted: xmlDeclaration true sets omission to "no", so the declaration is
		// written.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDeclaration ? "no" : "yes");
		// INDENT "yes" adds line breaks between elements. The indent width is left to the
		// transformer.
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		return transformer;
	}
}
