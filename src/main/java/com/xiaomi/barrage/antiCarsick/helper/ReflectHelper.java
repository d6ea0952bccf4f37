package com.xiaomi.barrage.antiCarsick.helper;

import android.util.Log;

import java.lang.reflect.Field;

public class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    /**
     * Sets target's field of the given name and type, declared on its class or a super class.
     * A field the platform lacks (such as a vendor's extra window flags) is logged, not thrown.
     */
    public static void setValue(Object target, String fieldName, Class<?> type, Object value) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                }
            } catch (NoSuchFieldException e) {
                // Not declared here, try the super class.
            } catch (IllegalAccessException e) {
                Log.e(TAG, "setValue " + fieldName + " failed", e);
                return;
            }
        }
        Log.e(TAG, "setValue: no " + type.getName() + " field " + fieldName + " in " + target.getClass().getName());
    }
}
