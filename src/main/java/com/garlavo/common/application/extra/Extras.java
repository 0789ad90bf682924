/*
 * Builds key strings by joining a class's full name and a constant's name with a dot.
 */
package com.garlavo.common.application.extra;

/**
 * Turns an {@link ExtraKey} into the string used as intent action, intent extra name or bundle
 * key.
 */
public final class Extras {

    private Extras() {
    }

    /**
     * The same key always gives the same string. The key's class is part of it, so constants of
     * the same name in different enums (ACTION, for example) stay apart.
     */
    public static String key(ExtraKey key) {
        // getDeclaringClass names the enum even for a constant with its own body, whose getClass
        // would be an anonymous subclass.
        Class<?> type = key instanceof Enum ? ((Enum<?>) key).getDeclaringClass() : key.getClass();
        return type.getName() + "." + key.name();
    }
}
