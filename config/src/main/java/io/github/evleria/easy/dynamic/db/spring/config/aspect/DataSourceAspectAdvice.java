/*
 * Intercepts a method call and, only when the current thread has no data source key yet, sets this
 * advice's key for the duration of the call and clears it afterwards.
 */
package io.github.evleria.easy.dynamic.db.spring.config.aspect;

import io.github.evleria.easy.dynamic.db.core.config.ThreadConfig;

import java.util.Objects;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class DataSourceAspectAdvice implements MethodInterceptor {

    private String dbKey;

    public DataSourceAspectAdvice(String dbKey) {
        this.dbKey = dbKey;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // 当前线程中有数据源, 则不改变当前线程的数据源设置
        ThreadConfig threadConfig = ThreadConfig.getInstance();
        // Checked once, so the finally block clears only a key this call set, leaving an outer
        // caller's key intact.
        boolean notExistDbKey = Objects.isNull(threadConfig.getDbKey());
        try {
            if (notExistDbKey) {
                threadConfig.setDbKey(dbKey, true);
            }
            return invocation.proceed();
        } finally {
            if (notExistDbKey) {
                threadConfig.clear(true);
            }
        }

    }
}
