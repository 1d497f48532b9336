/*
 * A read-only name lookup: a Getter with nothing added.
 */
package org.pridabex.model.access;

import org.pridabex.model.Getter;

public interface Dictionary extends Getter {
}
