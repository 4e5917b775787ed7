/*
 * Declares a method interceptor tied to annotation type T, with a replaceable Callback, an invoke
 * flag, and getAnnotation returning T's Class object.
 */
package io.github.evleria.easy.dynamic.db.core.interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 方法级别拦截器
 */
public interface MethodInterceptor<T extends Annotation, K extends Class<T>> {

    Callback getCallback();

    void setCallback(Callback callback);

    void setInvoke(Boolean invoke);

    Object invoke(Object proxy, Method method, Object[] args) throws Throwable;

    K getAnnotation();

}
