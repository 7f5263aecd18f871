/*
 * Snapshots the static fields of the given classes once and writes them back after each test.
 * Collections, maps and arrays are copied one level deep, so changes made during a test don't
 * reach the snapshot. save must run before restore; restore with an empty snapshot does nothing.
 */
package com.peldavio.someday;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app keeps its session in static fields, and Robolectric runs every test in one class
 * loader: this puts those fields back as the app's first start left them, after each test.
 */
final class StaticState {
    /**
     * Keeps fields in the order they were saved, and the same order is used to restore them.
     */
    private static final Map<Field, Object> saved = new LinkedHashMap<>();

    private StaticState() {}

    static void save(Class<?>... classes) throws IllegalAccessException {
        // Only the first call records anything, so the snapshot is the state before the first
        // test, not the state before each test.
        if (!saved.isEmpty()) return;
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Instance fields and synthetic fields are skipped.
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                saved.put(f, copy(f.get(null)));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void restore() throws IllegalAccessException {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            Field f = e.getKey();
            Object now = f.get(null);
            Object was = e.getValue();
            // Collections and maps are refilled in place, so final fields and any other holders of
            // the same object see the restored contents.
            if (now instanceof Collection && was instanceof Collection) {
                ((Collection) now).clear();
                ((Collection) now).addAll((Collection) was);
            } else if (now instanceof Map && was instanceof Map) {
                ((Map) now).clear();
                ((Map) now).putAll((Map) was);
            } else if (!Modifier.isFinal(f.getModifiers())) {
                // A final field that is not a collection or a map keeps its current value.
                f.set(null, copy(was));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object v) {
        // Any collection is copied into an ArrayList, and any map into a HashMap. The elements
        // themselves are shared, not copied.
        if (v instanceof Collection) return new ArrayList((Collection) v);
        if (v instanceof Map) return new HashMap((Map) v);
        // Arrays are copied element by element into a new array of the same component type, one
        // level deep.
        if (v != null && v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object a = Array.newInstance(v.getClass().getComponentType(), n);
            System.arraycopy(v, 0, a, 0, n);
            return a;
        }
        return v;
    }
}
