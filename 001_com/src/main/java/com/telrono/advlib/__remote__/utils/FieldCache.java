package com.telrono.advlib.__remote__.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JSON names of a bean class's public fields, read once per class from their
 * {@link JSONBeanFrm.MarshalField} annotations: JSON name to field, field to JSON name, and the
 * fields left out of JSON (marshallable = false). A field without a name in its annotation keeps
 * its Java name.
 */
final class FieldCache {
    private static final Map<Class<?>, Entry> CACHE = new ConcurrentHashMap<>();

    private FieldCache() {
    }

    static Map<String, Field> getFieldMap(Class<?> beanClass) {
        return entry(beanClass).byJsonName;
    }

    static Map<Field, String> getReverseFieldMap(Class<?> beanClass) {
        return entry(beanClass).byField;
    }

    static List<Field> getNoMarshalList(Class<?> beanClass) {
        return entry(beanClass).noMarshal;
    }

    /**
     * Check and put are not atomic: two threads may build entries for one class, equal in content,
     * and the later put wins, so the cost is only repeated work.
     */
    private static Entry entry(Class<?> beanClass) {
        Entry entry = CACHE.get(beanClass);
        if (entry == null) {
            entry = new Entry(beanClass);
            CACHE.put(beanClass, entry);
        }
        return entry;
    }

    private static final class Entry {
        final Map<String, Field> byJsonName;
        final Map<Field, String> byField;
        final List<Field> noMarshal;

        Entry(Class<?> beanClass) {
            Map<String, Field> names = new HashMap<>();
            Map<Field, String> fields = new HashMap<>();
            List<Field> skipped = new ArrayList<>();
            // getFields gives public fields only, inherited ones included.
            for (Field field : beanClass.getFields()) {
                JSONBeanFrm.MarshalField marshal = field.getAnnotation(JSONBeanFrm.MarshalField.class);
                // A missing annotation or an empty fieldname keeps the Java name.
                String name = marshal == null || TextUtils.isEmpty(marshal.fieldname()) ? field.getName() : marshal.fieldname();
                // If two fields share a JSON name, byJsonName keeps whichever getFields lists
                // later, while byField keeps both.
                names.put(name, field);
                fields.put(field, name);
                // Skipped fields still get names in both maps; only this list marks them.
                if (marshal != null && !marshal.marshallable()) {
                    skipped.add(field);
                }
            }
            // Unmodifiable because one entry is shared by every caller and thread.
            byJsonName = Collections.unmodifiableMap(names);
            byField = Collections.unmodifiableMap(fields);
            noMarshal = Collections.unmodifiableList(skipped);
        }
    }
}
