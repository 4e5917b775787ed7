/*
 * Container that lets several @DynamicDataSource annotations sit on one class, and imports the
 * registrar that reads them.
 */
package io.github.evleria.easy.dynamic.db.spring.config;

import java.lang.annotation.*;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DynamicDataSourceRegister.class)
public @interface DynamicDataSources {

    DynamicDataSource[] value();
}
