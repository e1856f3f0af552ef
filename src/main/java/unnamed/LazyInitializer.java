/*
 * Looks up getId by reflection once, so that callers can cache the Method or null.
 */
package unnamed;

/**
 * Type 1: ReflectiveHandle's id method, or null when the class has none.
 */
public final class LazyInitializer implements Computable {
    public final int type;

    public LazyInitializer(int type) {
        this.type = type;
    }

    @Override
    public Object compute() {
        try {
            // getMethod only finds public methods, including inherited ones.
            return ReflectiveHandle.class.getMethod("getId");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
