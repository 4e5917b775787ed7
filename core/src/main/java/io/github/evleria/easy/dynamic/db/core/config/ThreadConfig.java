/*
 * Keeps the current data-source key per thread in two slots of one shared instance: a plain
 * thread-local, and an inheritable one that threads created afterwards copy. WrapDataSource reads
 * the key through getDbKey.
 */
package io.github.evleria.easy.dynamic.db.core.config;

import java.util.Map;

import static io.github.evleria.easy.dynamic.db.core.constant.KeyConstant.*;

// 线程的数据源key: DB_KEY 只在本线程, IN_SUB_THREAD 子线程也可见
public class ThreadConfig {

    private static final ThreadConfig INSTANCE = new ThreadConfig();

    private final Map<String, ThreadLocal<String>> entries = Map.of(DB_KEY, new ThreadLocal<>(), IN_SUB_THREAD, new InheritableThreadLocal<>());

    public static ThreadConfig getInstance() {
        return INSTANCE;
    }

    public String getDbKey() {
        String dbKey = entries.get(DB_KEY).get();
        // The thread-only key wins; the inherited one counts only when no thread-only key is set.
        // Null means no key at all.
        return dbKey != null ? dbKey : entries.get(IN_SUB_THREAD).get();
    }

    public void setDbKey(String dbKey, boolean inSubThread) {
        entries.get(inSubThread ? IN_SUB_THREAD : DB_KEY).set(dbKey);
    }

    /**
     * clear(false) keeps the inherited key, while clear(true) drops both.
     */
    public void clear(boolean inSubThread) {
        entries.get(DB_KEY).remove();
        if (inSubThread) {
            entries.get(IN_SUB_THREAD).remove();
        }
    }
}
