package com.garlavo.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How {@link XMLAutoFill} fills a field. Without it, a field is filled from the XML name equal to
 * the field's name, right under the bean's element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {

    /** The attribute or element name; the field's name when empty. */
    String key() default "";

    /** The element, or elements separated by '/', under which the key is looked up. */
    String path() default "";

    /** Never fill the field. */
    boolean ignore() default false;
}
