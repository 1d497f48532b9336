package org.pridabex.util;

import java.util.LinkedList;

import org.pridabex.model.Document;
import org.pridabex.node.context.RootNode;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a RootNode tree from parser events. The synthetic root is made on the first event, so a
 * parser that never reports the document start still gets one; its one child is the XML root.
 */
public final class NodeBuilder extends DefaultHandler {
	private RootNode root;
	private LinkedList open = new LinkedList();

	public final void startDocument() {
		root = new RootNode();
		open.clear();
		open.addFirst(root);
	}

	public final void endDocument() {
	}

	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		Document element = current().addChild(localName);
		for (int i = 0; i < attributes.getLength(); i++)
			element.addAttribute(attributes.getLocalName(i)).setObject(attributes.getValue(i));
		open.addFirst(element);
	}

	public final void endElement(String uri, String localName, String qName) {
		if (open.size() > 1)
			open.removeFirst();
	}

	public final Document getDocument() {
		current();
		return root;
	}

	private Document current() {
		if (root == null)
			startDocument();
		return (Document) open.getFirst();
	}
}
