/*
 * Part of the Cloud Firestore stand-in (the Firestore SDK is not served here); Firestore has a
 * class of this name for the same job. Turns Maps and beans into stored fields and back.
 * Stored values are null, Boolean, Long, Double, String, Date, List and Map, as Firestore keeps
 * them. A bean is written through its public getters and public fields, and read back through
 * its setters, or its fields where there is no setter; it needs a no-argument constructor.
 * Property names are the getter/setter name without get/is/set, leading capitals lowered.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    /** The fields to store for a Map or a bean; always a new map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocument(Object data) {
        Object value = serialize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a Map or a bean, not " + data);
        }
        return (Map<String, Object>) value;
    }

    private static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            // Any other Number becomes a long, so a BigDecimal 2.5 is stored as 2, whereas
            // Firestore's mapper throws for number types other than Integer, Long, Float and
            // Double.
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is stored as its String.valueOf text, so a key 7 becomes "7", whereas
                // Firestore's mapper throws on a key that is not a String.
                result.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                result.add(serialize(item));
            }
            return result;
        }
        // Arrays also fall through to this bean path, so an int[] is stored as an empty map,
        // whereas Firestore's mapper rejects arrays.
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            for (Method method : value.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    result.put(property, serialize(method.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !result.containsKey(field.getName())) {
                    result.put(field.getName(), serialize(field.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + value.getClass().getName(), e);
        }
        return result;
    }

    /** A new valueType object with the stored fields set on it. */
    static <T> T toBean(Map<String, Object> data, Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            // A stored field with no matching setter or field on the class is skipped silently,
            // whereas Firestore's mapper logs a warning for it.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Method setter = setter(valueType, entry.getKey());
                if (setter != null) {
                    Object value = convert(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, value);
                    }
                    continue;
                }
                Field field = field(valueType, entry.getKey());
                if (field != null) {
                    Object value = convert(entry.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + valueType.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    result.add(convert(item, arguments[0]));
                }
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    result.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return result;
            }
            type = raw;
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> target = (Class<?>) type;
        if (target == int.class || target == Integer.class) return ((Number) value).intValue();
        if (target == long.class || target == Long.class) return ((Number) value).longValue();
        if (target == double.class || target == Double.class) return ((Number) value).doubleValue();
        if (target == float.class || target == Float.class) return ((Number) value).floatValue();
        if (target == short.class || target == Short.class) return ((Number) value).shortValue();
        if (target == boolean.class || target == Boolean.class) return (Boolean) value;
        if (target == Date.class) return new Date(((Date) value).getTime());
        if (target.isEnum()) return enumValue(target, (String) value);
        if (target.isInstance(value)) return value;
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return toBean(map, target);
        }
        throw new RuntimeException("Could not convert a " + value.getClass().getName() + " to " + target.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            return propertyName(name.substring(3));
        }
        Class<?> returned = method.getReturnType();
        if (name.startsWith("is") && name.length() > 2 && (returned == boolean.class || returned == Boolean.class)) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                    && name.startsWith("set") && name.length() > 3
                    && propertyName(name.substring(3)).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getName().equals(property)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
