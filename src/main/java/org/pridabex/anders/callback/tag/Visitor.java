/*
 * Extends Tag with no members; it is the callback type that Dispatcher hands to
 * ActionTarget.accept.
 */
package org.pridabex.anders.callback.tag;

import org.pridabex.model.Tag;

public interface Visitor extends Tag{

}
