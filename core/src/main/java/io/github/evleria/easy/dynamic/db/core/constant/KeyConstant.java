/*
 * Shared string key names, implicitly public static final as interface fields.
 */
package io.github.evleria.easy.dynamic.db.core.constant;

/**
 * 数据库key名称
 */
public interface KeyConstant {

    String DB_KEY = "DB_KEY";

    String IN_SUB_THREAD = "inSubThread";

    String CONNECTION = "Connection";
    String DEFAULT = "default";
}
