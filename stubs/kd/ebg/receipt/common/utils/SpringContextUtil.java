// Stand-in for the host platform's bean lookup: one instance of each type.
package kd.ebg.receipt.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContextUtil {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    public static <T> T getBean(Class<T> type) {
        return type.cast(BEANS.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
