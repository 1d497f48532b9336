/*
 * Declares float width and height, plus a nested listener through which both can be set.
 */
package org.pridabex.anders.callback;

public interface Dimensions {
	float getWidth();
	
	float getHeight();
	
	public interface DimensionsListener{
		public void setWidth(float width);
		
		public void setHeight(float height);
	}
}
