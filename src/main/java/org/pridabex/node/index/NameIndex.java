/*
 * Builds, once at construction, a hash lookup from each child's keyField string to the child
 * document; iteration yields the keys and get returns the document. When two children share a key,
 * the later one replaces the earlier.
 */
package org.pridabex.node.index;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pridabex.model.Document;
import org.pridabex.model.access.Dictionary;
import org.pridabex.util.DocumentUtil;

public final class NameIndex implements Iterable, Dictionary {
	private String keyField;
	private Map index;
	private String filter;
	
	private NameIndex(Document node, String keyField) {
		this.filter = null;
		this.keyField = keyField;
		index = new HashMap();
		indexEntries(node);
	}

	// The byte argument is not used.
	public NameIndex(Document node, String keyField, byte ignored) {
		this(node, keyField);
	}

	private void indexEntries(Document node) {
		// The constructor sets filter to null before this runs, so every child is scanned.
		for(Iterator i = (filter != null ? node.getChildren(filter) : node.getChildren()).iterator(); i.hasNext();) {
			Document entry = (Document) i.next();
			index.put(DocumentUtil.getString(entry, keyField, null), entry);
		}		
	}

	public final Iterator iterator() {
		return index.keySet().iterator();
	}

	public final Object get(String name) {
		return (Document) index.get(name);
	}
}
