/*
 * Declares an annotation that carries one required integer, readable at runtime.
 */
package io.github.evleria.easy.dynamic.db.core.annotation;

import java.lang.annotation.*;

/**
 * Runtime retention lets reflection read the value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    int value();
}
