/*
 * Parses text such as "color: red; size: 2" into an ordered map of trimmed names to values and
 * exposes it as a ContextNode.
 */
package org.pridabex.anders.render;

import org.pridabex.model.access.Accessor;
import org.pridabex.node.context.ContextNode;
import org.pridabex.node.map.MapAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StyleSet extends ContextNode{
	private StyleSet(Accessor attributes, Iterable keys){
		super(attributes, keys);
	}
	
	public static StyleSet parse(String content){
		String[] styleArr = content.split(";");
		Map map = new LinkedHashMap();
		String j;
		if(styleArr.length > 0)
			for(String i : styleArr){
				j = i;
				String[] pair = j.split(":");
				// Parts without exactly one colon, like "a:b:c", are dropped; a repeated name
				// overwrites the earlier value but keeps its first position.
				if(pair.length == 2) map.put(pair[0].trim(), pair[1].trim());
			}
		return new StyleSet(new MapAttributes(map), map.keySet());
	}
}
