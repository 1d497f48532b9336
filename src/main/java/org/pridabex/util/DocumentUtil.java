package org.pridabex.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.pridabex.model.Attribute;
import org.pridabex.model.Node;

public final class DocumentUtil {
	/**
	 * The attribute's value as text, or def when the node has no such attribute or it is null.
	 */
	public static String getString(Node node, String name, String def) {
		Attribute attribute = node.getAttribute(name);
		Object value = attribute != null ? attribute.getObject() : null;
		return value != null ? value.toString() : def;
	}

	/**
	 * The attribute as a whole number, or 0 when it is missing or not a number.
	 */
	public static int getInt(Node node, String name) {
		return Numbers.parseInt(getString(node, name, null), 0);
	}

	/**
	 * Walks a path such as "a/b/@attr": each step names the first child of that name, and a last
	 * step starting with '@' gives that attribute's value. A missing step gives null.
	 */
	public static Object resolve(Node node, String path) {
		for (String step : path.split("/")) {
			if (node == null)
				return null;
			if (step.startsWith("@")) {
				Attribute attribute = node.getAttribute(step.substring(1));
				return attribute != null ? attribute.getObject() : null;
			}
			if (step.length() > 0)
				node = node.getChild(step);
		}
		return node;
	}

	/**
	 * Writes the node as XML, with its attributes and children. A node without a name, such as a
	 * synthetic root, writes only its children. Pretty output puts each element on a line,
	 * indented two spaces a level.
	 */
	public static void write(Node node, Writer out, int indent, boolean pretty) {
		try {
			String name = node.getName();
			if (name == null || name.length() == 0) {
				for (Iterator i = node.getChildren().iterator(); i.hasNext();)
					write((Node) i.next(), out, indent, pretty);
				return;
			}
			StringBuilder pad = new StringBuilder();
			for (int i = 0; pretty && i < indent; i++)
				pad.append("  ");
			out.write(pad + "<" + name);
			for (Iterator i = node.getAttributes().iterator(); i.hasNext();) {
				Attribute attribute = (Attribute) i.next();
				out.write(" " + attribute.getName() + "=\"" + escape(StringUtil.valueOf(attribute.getObject())) + "\"");
			}
			Iterator children = node.getChildren().iterator();
			out.write(children.hasNext() ? ">" : "/>");
			if (pretty)
				out.write("\n");
			if (!children.hasNext())
				return;
			while (children.hasNext())
				write((Node) children.next(), out, indent + 1, pretty);
			out.write(pad + "</" + name + ">" + (pretty ? "\n" : ""));
		} catch (IOException e) {
			Errors.handle(e);
		}
	}

	private static String escape(String s) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
