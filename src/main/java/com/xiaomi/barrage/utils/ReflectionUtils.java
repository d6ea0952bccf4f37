/*
 * Provides reflection helpers that find classes and call methods by name. findClass and
 * findMethodExact reach their lookup only through Class.forName, so they return null wherever that
 * class cannot be loaded. The lookup helpers and callStaticMethod log failures and return null.
 * The callStaticObjectMethod and callObjectMethod variants let lookup and invocation exceptions
 * reach the caller. callStaticMethod builds its parameter types from its arguments through
 * getParameterTypes.
 */
package com.xiaomi.barrage.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    // Delegates to the platform's miui.util.ReflectionUtils via reflection.
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return (Class) Class.forName("miui.util.ReflectionUtils").getMethod("findClass", String.class, ClassLoader.class).invoke(null, className, classLoader);
        } catch (Exception e) {
            Log.e(TAG, "findClass e", e);
            return null;
        }
    }

    public static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            // The varargs array is looked up as type Class[] and passed to invoke as a single
            // argument, so the target receives it intact.
            return (Method) Class.forName("miui.util.ReflectionUtils").getMethod("findMethodExact", Class.class, String.class, parameterTypes.getClass()).invoke(null, clazz, methodName, parameterTypes);
        } catch (Exception e) {
            Log.e(TAG, "findMethodExact e", e);
            return null;
        }
    }

    public static Class<?> loadClassNoThrow(ClassLoader classLoader, String className) {
        try {
            return classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "failed to loadClass " + className, e);
            return null;
        }
    }

    public static Object callStaticMethod(Class clazz, String methodName, Object... args) {
        try {
            // getMethod sees only public methods, including inherited ones, and needs exact types.
            // callStaticMethod(c, "m", 5, "x") looks up m(int, String), so a method m(Integer,
            // String) is not found and null is returned.
            Method method = clazz.getMethod(methodName, getParameterTypes(args));
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            Log.w(TAG, "failed to callStaticMethod " + clazz + "." + methodName, e);
            return null;
        }
    }

    public static Object callStaticObjectMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // getDeclaredMethod finds methods of any access that are declared on clazz itself, but not
        // inherited ones; setAccessible then permits calling private ones.
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, args);
    }

    public static Object callObjectMethod(Object target, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The lookup uses the target's runtime class only and skips setAccessible. A private
        // method therefore makes invoke throw IllegalAccessException, and a method declared in a
        // superclass is not found.
        return target.getClass().getDeclaredMethod(methodName, parameterTypes).invoke(target, args);
    }

    public static Object callObjectMethod(Class clazz, Object target, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Naming clazz explicitly makes it possible to reach a method declared on a superclass of
        // the target's runtime class.
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(target, args);
    }

    // Boxed arguments are mapped to their primitive types.
    private static Class[] getParameterTypes(Object... args) throws Exception {
        Class type;
        // A null array yields null, which getMethod treats as an empty parameter list.
        if (args == null) {
            return null;
        }
        Class[] types = new Class[args.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            if (arg instanceof Integer) {
                type = int.class;
            } else if (arg instanceof Byte) {
                type = byte.class;
            } else if (arg instanceof Short) {
                type = short.class;
            } else if (arg instanceof Float) {
                type = float.class;
            } else if (arg instanceof Double) {
                type = double.class;
            } else if (arg instanceof Character) {
                type = char.class;
            } else if (arg instanceof Long) {
                type = long.class;
            } else if (arg instanceof Boolean) {
                type = boolean.class;
            } else {
                // A null element makes getClass throw NullPointerException, which callStaticMethod
                // catches and logs before returning null.
                type = arg.getClass();
            }
            types[i] = type;
        }
        return types;
    }
}
