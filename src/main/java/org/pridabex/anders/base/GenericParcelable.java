/*
 * Writes a subclass instance into an Android Parcel by reflection. The runtime class's own fields
 * that are not final, static or transient, and are primitive or String, are written in declaration
 * order. A fixed leading int comes first, and the XOR of the written values' hash codes comes
 * last.
 */
package org.pridabex.anders.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GenericParcelable implements Parcelable{
	public static final Map PRIMITIVE_TO_BOXED = new HashMap();
	
	static {
		PRIMITIVE_TO_BOXED.put(boolean.class, Boolean.class);
		PRIMITIVE_TO_BOXED.put(byte.class, Byte.class);
		PRIMITIVE_TO_BOXED.put(short.class, Short.class);
		PRIMITIVE_TO_BOXED.put(char.class, Character.class);
		PRIMITIVE_TO_BOXED.put(int.class, Integer.class);
		PRIMITIVE_TO_BOXED.put(long.class, Long.class);
		PRIMITIVE_TO_BOXED.put(float.class, Float.class);
		PRIMITIVE_TO_BOXED.put(double.class, Double.class);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		Class cls = this.getClass(), typeLossy;
		int i = 0, mod;
		List<Field> fieldLs = new LinkedList<Field>();
		for(Field field : cls.getDeclaredFields()){
			mod = field.getModifiers();
			typeLossy = (Class)field.getType();
			// Superclass fields are never reached, because getDeclaredFields covers only the
			// runtime class itself.
			if(Modifier.isFinal(mod) || Modifier.isStatic(mod) || Modifier.isTransient(mod)){
				continue;
			}else if(typeLossy.isPrimitive() || typeLossy.equals(String.class)){
				fieldLs.add(field);
			}
		}
		try {
			out.writeInt(0xe3);
			Object data;
			for(Field field : fieldLs){
				field.setAccessible(true);
				data = field.get(this);
				out.writeValue(data);
				// Running XOR checksum, e.g. int fields 3 and 5 give 3^5 = 6; a null String writes
				// a null value and leaves the sum unchanged.
				if(data != null) i ^= data.hashCode();
			}
			out.writeInt(i);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} 
	}
}
