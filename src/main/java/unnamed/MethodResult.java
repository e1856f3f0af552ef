/*
 * The callback that a channel handler uses to answer Dart, or keeps to answer later.
 */
package unnamed;

/**
 * The answer to one method call. Exactly one of the three is called, once.
 */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
