package io.github.evleria.easy.dynamic.db.core.interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 方法执行回调
 */
public interface Callback {
    /***
     * 在方法调用后执行
     * @param result 方法返回参数
     * @param annotation 该方法对应的注解
     * @param proxy 方法所在类的实例
     */
    default Object doFinally(Object result, Annotation annotation, Object proxy, Method method, Object[] args) {
        // Pass-through by default; overrides may return a different value.
        return result;
    }

    /***
     * 在方法调用发生异常时处理相应的逻辑
     * @param throwable 方法调用过程中的异常
     * @param annotation 该方法对应的注解
     * @param result 方法返回参数
     * @param proxy 方法所在类的实例
     */
    default Object doError(Throwable throwable, Annotation annotation, Object result, Object proxy, Method method, Object[] args) throws Throwable {
        // By default the throwable is printed and result returned, so the error does not propagate
        // unless an override rethrows it.
        throwable.printStackTrace();
        return result;
    }

    /***
     * 在方法业务逻辑执行后执行业务逻辑
     * @param result 方法返回结果
     * @param annotation 该方法对应的注解
     * @param proxy 方法所在类的实例
     */
    default Object after(Object result, Annotation annotation, Object proxy, Method method, Object[] args) {
        return result;
    }

    /***
     * 在方法未执行时执行的业务逻辑
     * @param annotation 该方法对应的注解
     * @param proxy 方法所在类的实例
     */
    default void before(Annotation annotation, Object proxy, Method method, Object[] args) {
    }
}
