/*
 * Stand-in for the phone framework's miui.util.ReflectionUtils, which only the maker's system image
 * has. Written from com.xiaomi.barrage.utils.ReflectionUtils, which calls findClass and
 * findMethodExact by reflection; both do the real look-up and throw when nothing is found.
 */
package miui.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Class<?> findClass(String className, ClassLoader classLoader) throws ClassNotFoundException {
        return Class.forName(className, false, classLoader);
    }

    /** The method declared by clazz or one of its superclasses with exactly these parameter types. */
    public static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "#" + methodName);
    }
}
