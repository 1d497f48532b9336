package org.pridabex.model.access;

/**
 * Gives the object it stands for; Adapters looks through it.
 */
public interface Wrapper {
	Object wrapped();
}
