/*
 * Type-level annotation that, through Spring's @Import, registers GroovyBeanScriptLoader with the
 * context and carries the script settings: language, file or directory paths, whether refresh is
 * on, and a refresh delay.
 */
package io.github.evleria.easy.server.script.groovy.annotation;

import io.github.evleria.easy.server.script.groovy.GroovyBeanScriptLoader;
import io.github.evleria.easy.server.script.groovy.constant.ScriptLang;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(GroovyBeanScriptLoader.class)
public @interface EnableRefresh {
    /**
     * Defaults to GROOVY_CLASS; scriptPaths below has no default, so every use must supply it.
     */
    ScriptLang scriptType() default ScriptLang.GROOVY_CLASS;

    /**
     * 脚本路径 , 可配置文件路径或目录
     */
    String[] scriptPaths();

    /**
     * 是否启用刷新
     */
    boolean refresh() default true;

    /**
     * 延迟刷新, 小于0 为不启用
     */
    long refreshDelay() default -1;
}
