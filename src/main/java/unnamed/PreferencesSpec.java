package unnamed;

/**
 * Names the preferences data store that CallableTask type 1 locates; there is only the one store.
 */
public final class PreferencesSpec {
}
