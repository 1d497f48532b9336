/*
 * Presents the attributes of the Android XmlResourceParser's current element through the SAX
 * Attributes interface. Index-based lookups and the value lookups by name go straight to the
 * parser. getIndex and getType by name return fixed values without consulting it.
 */
package org.pridabex.anders.xml;

import android.content.res.XmlResourceParser;

import org.xml.sax.Attributes;

final public class XmlAttributes implements Attributes {
	/**
	 * Only the reference is kept, so each answer reflects whatever element the parser is
	 * positioned on at the time of the call.
	 */
	private XmlResourceParser mParser;

	public XmlAttributes(XmlResourceParser parser) {
		mParser = parser;
	}

	@Override
	public int getLength() {
		return mParser.getAttributeCount();
	}

	@Override
	public String getLocalName(int index) {
		return mParser.getAttributeName(index);
	}

	@Override
	public String getQName(int index) {
		// Gives the same result as getLocalName, since both read the parser's attribute name.
		return mParser.getAttributeName(index);
	}

	@Override
	public String getType(int index) {
		return mParser.getAttributeType(index);
	}

	@Override
	public String getValue(int index) {
		return mParser.getAttributeValue(index);
	}

	@Override
	public int getIndex(String qName) {
		return 0;
	}

	@Override
	public int getIndex(String uri, String localName) {
		return 0;
	}

	@Override
	public String getType(String qName) {
		return "";
	}

	@Override
	public String getType(String uri, String localName) {
		return "";
	}

	// Answers with the namespace URI of the attribute at the given index.
	@Override
	public String getURI(int index) {
		String uri = mParser.getAttributeNamespace(index);
		return uri;
	}

	@Override
	public String getValue(String qName) {
		// The name is looked up with a null namespace.
		String value = mParser.getAttributeValue(null, qName);
		return value;
	}

	@Override
	public String getValue(String uri, String localName) {
		String value = mParser.getAttributeValue(uri, localName);
		return value;
	}
}
