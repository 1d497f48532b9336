/*
 * Getter that resolves path strings against a single document through DocumentUtil.resolve.
 */
package org.pridabex.selector;

import java.util.HashSet;
import java.util.Set;

import org.pridabex.model.Document;
import org.pridabex.model.Getter;
import org.pridabex.util.DocumentUtil;

public final class SelectorExpression extends SelectorBase implements Getter {
	public static Set keywords = new HashSet(); 
	public static String classKeyword = "class";
	public static String whitespaces = " \t\r\n";
	public static char[] specialChars = new char[] {'!', '$'};

	/**
	 * The document every path is resolved against, fixed at construction.
	 */
	private Document node;
	
	public SelectorExpression(Document node) {
		this.node = node;
	}

	public final Object get(String path) {
		return DocumentUtil.resolve(node, path);
	}
}
