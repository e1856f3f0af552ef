package unnamed;

/**
 * Marks a holder of a Java Class.
 */
public interface JavaClassHolder {
}
