/*
 * Abstract base type for selectors; it declares no members.
 */
package org.pridabex.selector;

public abstract class SelectorBase {
}
