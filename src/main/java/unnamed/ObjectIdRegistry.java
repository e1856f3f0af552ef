package unnamed;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

/**
 * Hands out stable long ids per object. The weak maps drop an entry once its key is collected.
 */
public final class ObjectIdRegistry {
    public static final ObjectIdRegistry INSTANCE = new ObjectIdRegistry();
    public static long nextId;
    public static final WeakHashMap identityIds;
    public static final LazyValue hashCodeMethod;
    public static final WeakHashMap reflectIds;

    static {
        LazyInitializer initializer = new LazyInitializer(1);
        hashCodeMethod = new LazyValue(initializer);
        identityIds = new WeakHashMap<>();
        reflectIds = new WeakHashMap<>();
        nextId = -1L;
    }

    /**
     * A non-zero preset id wins and is also recorded for the messenger, so later identity lookups
     * of that messenger return the same id.
     */
    public synchronized long idOf(MessengerOwner receiver) {
        long j = receiver.id;
        if (j != 0) {
            identityIds.put(receiver.messenger, j);
            return j;
        }
        receiver.messenger.getClass();
        return idOfIdentity(receiver.messenger);
    }

    // Hands out negative ids, counting down from -1.
    public synchronized long idOfIdentity(Object obj) {
        Object objB = identityIds.get(obj);
        if (objB == null) {
            long j = nextId;
            nextId = j - 1;
            objB = Long.valueOf(j);
            identityIds.put(obj, objB);
        }
        return ((Number) objB).longValue();
    }

    /**
     * Prefers the id from the lazily resolved method. If that method is absent, throws, or yields
     * 0, it falls back to the identity id of inner. The result is cached per handle.
     */
    public synchronized long idOfReflective(ReflectiveHandle obj) {
        WeakHashMap weakHashMap = reflectIds;
        Object objB2 = weakHashMap.get(obj);
        if (objB2 == null) {
            ObjectIdRegistry objectIdRegistry = INSTANCE;
            Method method = (Method) hashCodeMethod.getValue();
            long jLongValue = 0;
            if (method != null) {
                try {
                    Object objInvoke = method.invoke(obj, null);
                    objInvoke.getClass();
                    jLongValue = ((Long) objInvoke).longValue();
                } catch (Exception ignored) {
                }
            }
            if (jLongValue == 0) {
                obj.inner.getClass();
                jLongValue = objectIdRegistry.idOfIdentity(obj.inner);
            }
            objB2 = Long.valueOf(jLongValue);
            weakHashMap.put(obj, objB2);
        }
        return ((Number) objB2).longValue();
    }
}
