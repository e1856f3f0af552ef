/*
 * A deferred computation that gives one Object, for example for LazyValue.
 */
package unnamed;

public interface Computable {
    Object compute();
}
