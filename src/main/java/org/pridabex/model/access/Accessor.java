/*
 * Combines lookup and storage by name in one interface.
 */
package org.pridabex.model.access;

import org.pridabex.model.Getter;
import org.pridabex.model.Setter;

public interface Accessor extends Getter, Setter {
}
