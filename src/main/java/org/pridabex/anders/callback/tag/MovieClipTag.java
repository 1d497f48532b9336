/*
 * Marker interface that extends Tag and adds no members of its own.
 */
package org.pridabex.anders.callback.tag;

import org.pridabex.model.Tag;

public interface MovieClipTag extends Tag{

}
