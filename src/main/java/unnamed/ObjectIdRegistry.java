/*
 * Assigns long ids to objects and caches them in weak-keyed maps, so entries go away with their
 * keys. idOf prefers the receiver's own nonzero id, and idOfIdentity issues fresh negative ids.
 * idOfReflective tries a lazily resolved Method first and falls back to an identity id for the
 * handle's inner object. The counter and maps are static, and each method is synchronized.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class ObjectIdRegistry {
    public static final ObjectIdRegistry INSTANCE = new ObjectIdRegistry();
    public static long nextId;
    public static final WeakHashMap identityIds;
    public static final LazyValue idMethod;
    public static final WeakHashMap reflectIds;

    static {
        idMethod = new LazyValue(new LazyInitializer(1));
        identityIds = new WeakHashMap<>();
        reflectIds = new WeakHashMap<>();
        nextId = -1L;
    }

    public synchronized long idOf(MessengerOwner receiver) {
        long id = receiver.id;
        if (id != 0) {
            // Recording the id lets a later idOfIdentity call on the same messenger return it, for
            // example 42, instead of a new negative value.
            identityIds.put(receiver.messenger, id);
            return id;
        }
        receiver.messenger.getClass();
        return idOfIdentity(receiver.messenger);
    }

    // Hands out negative ids, counting down from -1.
    public synchronized long idOfIdentity(Object obj) {
        Object id = identityIds.get(obj);
        if (id == null) {
            long next = nextId;
            nextId = next - 1;
            id = Long.valueOf(next);
            identityIds.put(obj, id);
        }
        return ((Number) id).longValue();
    }

    public synchronized long idOfReflective(ReflectiveHandle obj) {
        Object cached = reflectIds.get(obj);
        if (cached == null) {
            Method method = (Method) idMethod.getValue();
            long id = 0;
            if (method != null) {
                try {
                    Object result = method.invoke(obj, null);
                    result.getClass();
                    id = ((Long) result).longValue();
                } catch (Exception ignored) {
                }
            }
            // Zero doubles as "no id": a missing method, a thrown exception or a returned 0 all
            // fall back to an identity id.
            if (id == 0) {
                obj.inner.getClass();
                id = INSTANCE.idOfIdentity(obj.inner);
            }
            cached = Long.valueOf(id);
            reflectIds.put(obj, cached);
        }
        return ((Number) cached).longValue();
    }
}
