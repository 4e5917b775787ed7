package io.github.evleria.easy.dynamic.db.core.annotation;

public @interface Order {
    int value();
}
