/*
 * Maps a DOM element onto a bean by reflection. fill walks the bean's class and each superclass up
 * to Object and hands every declared field to fillField. fillField resolves key and container from
 * AutoFill, then treats the field as an array, a value or a bean; nested beans and array items
 * recurse through newBean and fill. Reflection errors become ParserException, so one failing field
 * stops the whole fill with the fields before it already set.
 */
package com.garlavo.common.parser.reflect;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Fills a bean's fields, its superclasses' included, from an XML element, as their
 * {@link AutoFill} annotations say:
 * <ul>
 * <li>the container is the element reached from the bean's element by the path's child elements;
 * a path step naming the element it starts from (and no child of it) stays on that element;</li>
 * <li>a text, number or boolean field takes the container's attribute named by the key, else the
 * text of its first child element of that name;</li>
 * <li>a bean field takes its first child element of that name, filled the same way;</li>
 * <li>an array takes one item for each child element of that name, in document order.</li>
 * </ul>
 * Static fields, ignored fields, fields of other types and fields with nothing in the XML keep
 * their values; so does a number field whose text is no number.
 */
public final class XMLAutoFill {

    private XMLAutoFill() {
    }

    public static void fill(Object target, Element element) throws ParserException {
        try {
            // Subclass fields are filled before superclass ones; within a class, getDeclaredFields
            // gives no guaranteed order.
            for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    fillField(target, field, element);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new ParserException(e);
        }
    }

    private static void fillField(Object target, Field field, Element element) throws ReflectiveOperationException,
            ParserException {
        int modifiers = field.getModifiers();
        // Final and synthetic fields are skipped too, so constants and the outer-instance
        // reference of an inner class are never written.
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
            return;
        }
        AutoFill autoFill = field.getAnnotation(AutoFill.class);
        if (autoFill != null && autoFill.ignore()) {
            return;
        }
        // An empty key keeps the field's name, so @AutoFill(path = "info") on a field named title
        // reads title under info.
        String key = autoFill == null || autoFill.key().length() == 0 ? field.getName() : autoFill.key();
        // Without the annotation there is no path and the bean's own element is the container. A
        // path that cannot be followed leaves the field as it is.
        Element container = autoFill == null ? element : follow(element, autoFill.path());
        if (container == null) {
            return;
        }
        Class<?> type = field.getType();
        // Lets private fields be read and written.
        field.setAccessible(true);
        if (type.isArray()) {
            Class<?> itemType = type.getComponentType();
            // Arrays of char, of interfaces or of library types are left untouched.
            if (!isValue(itemType) && !isBean(itemType)) {
                return;
            }
            ArrayList<Element> children = children(container, key);
            if (children.isEmpty()) {
                return;
            }
            // The new array replaces any previous value; a field with no matching child keeps its
            // old array. Example: three <tag> children give a length-3 array in document order.
            Object array = Array.newInstance(itemType, children.size());
            for (int i = 0; i < children.size(); i++) {
                Element child = children.get(i);
                // A value item whose text is no number comes back null, so its slot keeps the
                // array default, 0 or null.
                Object item = isValue(itemType) ? toValue(itemType, child.getTextContent(), null)
                        : newBean(itemType, child);
                if (item != null) {
                    Array.set(array, i, item);
                }
            }
            field.set(target, array);
        } else if (isValue(type)) {
            String text = null;
            // The attribute wins over a child element of the same name. An empty attribute still
            // counts, so a number field given one keeps its current value.
            if (container.hasAttribute(key)) {
                text = container.getAttribute(key);
            } else {
                Element child = firstChild(container, key);
                if (child != null) {
                    // getTextContent joins the text of all descendants, so nested markup is
                    // flattened into one string.
                    text = child.getTextContent();
                }
            }
            if (text != null) {
                // Passing the current value lets toValue keep it when the text is no number.
                field.set(target, toValue(type, text, field.get(target)));
            }
        } else if (isBean(type)) {
            Element child = firstChild(container, key);
            if (child != null) {
                // An existing bean is filled in place and keeps the fields the XML does not
                // mention; a null field gets a fresh instance.
                Object bean = field.get(target);
                if (bean == null) {
                    field.set(target, newBean(type, child));
                } else {
                    fill(bean, child);
                }
            }
        }
    }

    /**
     * Moves one child per step. Example: on <item> with path "item/info", item has no <item>
     * child, so the first step stays on item and the second moves to its first <info>. Empty steps
     * from doubled or edge slashes are skipped. A step matching neither a child nor the current
     * name gives null.
     */
    private static Element follow(Element element, String path) {
        if (path.length() == 0) {
            return element;
        }
        Element current = element;
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            Element child = firstChild(current, step);
            // A real child of that name is preferred over staying on the current element.
            if (child == null && step.equals(current.getNodeName())) {
                child = current;
            }
            if (child == null) {
                return null;
            }
            current = child;
        }
        return current;
    }

    /**
     * Direct children only, compared by node name, which includes any prefix; text and comment
     * nodes are skipped.
     */
    private static Element firstChild(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static ArrayList<Element> children(Element element, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static boolean isValue(Class<?> type) {
        // char is excluded, so char fields are never filled; void is excluded because it counts as
        // primitive too.
        return type == String.class || type.isPrimitive() && type != void.class && type != char.class
                || type == Integer.class || type == Long.class || type == Float.class || type == Double.class
                || type == Boolean.class;
    }

    /** A class of the project, made with a constructor without arguments. */
    private static boolean isBean(Class<?> type) {
        // The name tests exclude every class whose name begins with java (javax included), android
        // or org., as well as non-static inner classes, which need an outer instance.
        if (type.isPrimitive() || type.isArray() || type.isInterface() || type.isEnum()
                || Modifier.isAbstract(type.getModifiers()) || type.getName().startsWith("java")
                || type.getName().startsWith("android") || type.getName().startsWith("org.") || type.getEnclosingClass() != null
                && !Modifier.isStatic(type.getModifiers())) {
            return false;
        }
        try {
            // Any access level of the no-argument constructor is accepted, since newBean makes it
            // accessible.
            type.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Object newBean(Class<?> type, Element element) throws ReflectiveOperationException,
            ParserException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        fill(bean, element);
        return bean;
    }

    /** The text as a value of the type; {@code current} when it is no number. */
    private static Object toValue(Class<?> type, String text, Object current) {
        // Strings keep their whitespace. All other types are trimmed first, so " 42 " reads as 42
        // while "4x" keeps the current value.
        if (type == String.class) {
            return text;
        }
        String value = text.trim();
        if (type == boolean.class || type == Boolean.class) {
            // Booleans go to ParseUtil and never fall back to current in this method.
            return ParseUtil.parseBoolean(value);
        }
        try {
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(value);
            } else if (type == long.class || type == Long.class) {
                return Long.parseLong(value);
            } else if (type == float.class || type == Float.class) {
                return Float.parseFloat(value);
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            // the field keeps its value
        }
        // Also reached by primitive types that have no branch above, which then keep their current
        // value.
        return current;
    }
}
