package io.github.evleria.easy.dynamic.db.spring.config;

import java.lang.annotation.*;

import org.springframework.context.annotation.Import;

// 同一个类上的多个 DynamicDataSource
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DynamicDataSourceRegister.class)
public @interface DynamicDataSources {

    DynamicDataSource[] value();
}
