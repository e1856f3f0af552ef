/*
 * Pairs an object with a numeric id in two public final fields; getId returns the id field
 * unchanged.
 */
package unnamed;

/**
 * Wraps an object with the id it was given, 0 when it has none.
 */
public final class ReflectiveHandle {
    public final Object inner;
    public final long id;

    public ReflectiveHandle(Object inner, long id) {
        this.inner = inner;
        this.id = id;
    }

    public long getId() {
        return this.id;
    }
}
