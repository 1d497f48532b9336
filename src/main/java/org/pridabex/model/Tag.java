package org.pridabex.model;

/**
 * A source that hands out one kind of object (a frame, a matrix, a paint).
 */
public interface Tag extends org.pridabex.core.api.Getter {
}
