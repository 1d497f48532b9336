/*
 * Loads app resources through the application Context. Bitmaps are decoded by drawable name and
 * held in a map of soft references, so memory pressure can clear them. XML resources are parsed
 * into a Node tree. Resource ids are resolved once per type and name and kept in their own map,
 * and getBitmap relies on that lookup. The decode options are set once in the constructor and
 * shared by every decode.
 */
package org.pridabex.anders.render;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.pridabex.anders.xml.XmlAttributes;
import org.pridabex.model.Node;
import org.pridabex.util.Errors;
import org.pridabex.util.NodeBuilder;
import org.xmlpull.v1.XmlPullParser;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class BitmapCache{
	private BitmapFactory.Options options = new BitmapFactory.Options();	
	private Map idCache = new HashMap();
	private Map bitmapCache = new HashMap();
		
	
	private Context context;
	public BitmapCache(Context context){
		super();
		// Holding the application context instead of the one passed in keeps the cache from
		// holding onto a shorter-lived context.
		this.context = context.getApplicationContext();
		options.inPurgeable = true;
		// inScaled false keeps the resource's pixel size with no density scaling; inPurgeable lets
		// the system free pixel memory on platforms that honor it.
		options.inScaled = false;
	}
	

	
	public final Bitmap getBitmap(String name){
		Bitmap bitmap = null;
		SoftReference sf = (SoftReference)bitmapCache.get(name);
		if(sf != null)
			bitmap = (Bitmap)sf.get();
		
		// a recycled bitmap can no longer be drawn, so drop it and decode again
		if(bitmap != null && bitmap.isRecycled()){
			bitmapCache.remove(name);
			bitmap = null;
		}
		
		// A missing or cleared reference triggers a fresh decode, and the new bitmap replaces the
		// map entry.
		if(bitmap == null){
			int resId = getResourceId(name ,"drawable");
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			bitmapCache.put(name, new SoftReference(bitmap));
		}
		return bitmap;
	}
	

	public final Node parseXml(int resId){
		XmlResourceParser parser = context.getResources().getXml(resId);
		NodeBuilder builder = new NodeBuilder();
		try{
			while(true){
				// Each pull event is forwarded to the NodeBuilder, and the loop exits only after
				// END_DOCUMENT has been forwarded.
				final int state = parser.next();
				switch(state){
					case XmlPullParser.START_DOCUMENT:
						builder.startDocument();
						break;
					case XmlPullParser.END_DOCUMENT:
						builder.endDocument();
						break;
					case XmlPullParser.START_TAG:
						builder.startElement(parser.getNamespace(), parser.getName(), parser.getName(), new XmlAttributes(parser));
						break;
					case XmlPullParser.END_TAG:
						builder.endElement(parser.getNamespace(), parser.getName(), parser.getName());
						break;
				}
				if(state == XmlPullParser.END_DOCUMENT) break;
			}
		}catch(Exception e){
			// On any exception the error goes to Errors.handle, the parser is still closed, and
			// builder.getDocument() is returned anyway.
			Errors.handle(e);
		}finally{
			parser.close();
		}
		return builder.getDocument();
	}
	
	public final int getResourceId(String name, String defType){
		// The key joins type and name, e.g. drawable/ball, so the same name under different types
		// is cached separately.
		String id = defType + "/" + name;
		Integer resId = (Integer)idCache.get(id);
		if(resId == null){
			// getIdentifier yields 0 for an unknown name, and that 0 is cached like any other id.
			resId = Integer.valueOf(context.getResources().getIdentifier(name, defType, context.getPackageName()));
			idCache.put(id, resId);
		}
		return resId;
	}
}
