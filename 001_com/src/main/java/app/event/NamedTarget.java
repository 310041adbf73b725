package app.event;

/**
 * An event target found by its name.
 */
public interface NamedTarget {

    /**
     * The value a lookup by name compares against.
     */
    String getName();
}
