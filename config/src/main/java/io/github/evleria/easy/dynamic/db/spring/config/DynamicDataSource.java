package io.github.evleria.easy.dynamic.db.spring.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 动态数据源， 通过注解标识类
 **/
@Target(ElementType.TYPE)   // 接口、类、枚举、注解
@Retention(RetentionPolicy.RUNTIME) // 注解不仅被保存到class文件中，jvm加载class文件之后，仍然存在；
@Documented
@Import({DynamicDataSourceRegister.class})
@Repeatable(DynamicDataSources.class)
public @interface DynamicDataSource {

    // 数据源对应的key
    String dbKey();

    /* 需要增加指定数据源的函数的全路径名 */
    String pointCut();


}
