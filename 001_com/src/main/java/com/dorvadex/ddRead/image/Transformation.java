package com.dorvadex.ddRead.image;

/**
 * Changes a loaded resource before it is shown, e.g. rounds or clips a bitmap.
 */
public interface Transformation<T> {

    /** Returns the changed resource; may return the given one when nothing changes. */
    T transform(T resource);

    /** A key that names this change with its settings, so cached results can tell changes apart. */
    String key();
}
