package com.tmed.cldto.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for the client DTO library's common base of the client DTOs: they are plain
 * serializable data holders; toString lists every field that is set (binary values as their
 * length, the password masked).
 */
public abstract class ClientDtoBase implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        String sep = "";
        for (Field f : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object value;
            try {
                f.setAccessible(true);
                value = f.get(this);
            } catch (IllegalAccessException e) {
                value = e;
            }
            if (value != null) {
                sb.append(sep).append(f.getName()).append('=')
                        .append(f.getName().equals("userPassword") ? "***" : text(value));
                sep = ", ";
            }
        }
        return sb.append(']').toString();
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Object[] || value instanceof Collection) {
            Iterable<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            StringBuilder sb = new StringBuilder("[");
            for (Object item : items) {
                sb.append(sb.length() > 1 ? ", " : "").append(text(item));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }
}
