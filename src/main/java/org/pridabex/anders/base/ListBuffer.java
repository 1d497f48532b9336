/*
 * Double buffer for a shared list: acquire hands out the current list while add fills a fresh one,
 * and release returns it with the newer items appended.
 */
package org.pridabex.anders.base;

import java.util.LinkedList;
import java.util.List;

public final class ListBuffer{
	public List items;
	private List acquired;
	
	public ListBuffer(){
		this(new LinkedList());
	}
	
	public ListBuffer(List ls){
		items = ls;
	}
	
	public final synchronized List acquire(){
		acquired = items;
		items = new LinkedList();//new pointer
		return acquired;
	}
	
	public final synchronized void release(List ls){		
		// Only one list may be out at a time, and release must get the exact list acquire
		// returned.
		if(ls != acquired) throw new IllegalStateException("Not the same list when acquired");
		if(items.size() > 0)
			ls.addAll(items);
		
		items = ls;
		acquired = null;
	}
	
	public final synchronized boolean add(Object o){
		return items.add(o);
	}
}
