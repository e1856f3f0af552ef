/*
 * Computes its value once, on first use, and shares it between threads.
 */
package unnamed;

/**
 * Computes its value on the first getValue() and keeps it, null included.
 */
public final class LazyValue {
    public Computable initializer;
    public Object value;

    public LazyValue(Computable initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (this.initializer != null) {
            this.value = this.initializer.compute();
            // The cleared initializer marks the value as computed, so a null result is kept and
            // not computed again. synchronized makes sure concurrent first calls compute only
            // once.
            this.initializer = null;
        }
        return this.value;
    }
}
