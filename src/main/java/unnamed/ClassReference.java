/*
 * Wraps a Class so that two wrappers are equal and hash alike exactly when they wrap equal
 * classes; toString adds a note that Kotlin reflection is unavailable.
 */
package unnamed;

public final class ClassReference implements JavaClassHolder {
    public final Class jClass;

    public ClassReference(Class cls) {
        this.jClass = cls;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof ClassReference) && this.jClass.equals(((ClassReference) other).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
