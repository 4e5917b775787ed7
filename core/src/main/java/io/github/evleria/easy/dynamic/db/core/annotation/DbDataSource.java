/*
 * Runtime-retained method annotation naming the data source to switch to by an index string, with
 * optional scope, session key and callback class; dbCall defaults to the Callback interface
 * itself.
 */
package io.github.evleria.easy.dynamic.db.core.annotation;

import io.github.evleria.easy.dynamic.db.core.interceptor.Callback;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注意,本注解只在方法上有效
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DbDataSource {
    /**
     * 数据源的索引
     */
    String value();

    /***
     * 该注解同时在方法或同类中其它方法使用，
     * 以切换数据源的方法中最近的为准,默认只在当前方法有效,否则在整个栈中有效
     */
    Scope scope() default Scope.LOCAL;

    /***
     * 指定会话的key
     */
    String dbKey() default "";

    /***
     * 绑定下一次调用自定义回调执行
     */
    Class<? extends Callback> dbCall() default Callback.class;

    // Only two scopes exist; an annotation that omits scope gets LOCAL.
    enum Scope {
        LOCAL,
        ALL
    }
}
