/*
 * Runs a method annotated with DbDataSource under the data-source key the annotation names, with
 * optional before, after, error and finally callbacks around it. The key goes into the thread-only
 * slot of ThreadConfig for the call, so WrapDataSource routes connections opened inside it. The
 * callback comes from the annotation's dbCall class or, by default, from the settable field.
 */
package io.github.evleria.easy.dynamic.db.core.interceptor;

import io.github.evleria.easy.dynamic.db.core.annotation.DbDataSource;
import io.github.evleria.easy.dynamic.db.core.config.ThreadConfig;

import java.lang.reflect.*;

// 在 DbDataSource 指定的数据源下执行方法及其回调
public class DbDataSourceInterceptor implements MethodInterceptor<DbDataSource, Class<DbDataSource>> {

    private Callback callback;

    /**
     * When false, the target method is skipped and the callbacks see a null result.
     */
    private Boolean invoke = true;

    @Override
    public Callback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setInvoke(Boolean invoke) {
        this.invoke = invoke;
    }

    @Override
    public Class<DbDataSource> getAnnotation() {
        return DbDataSource.class;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        DbDataSource annotation = method.getAnnotation(getAnnotation());
        // The default dbCall value selects the callback field; any other class is instantiated on
        // every call through its no-arg constructor.
        Callback call = annotation.dbCall() == Callback.class ? callback : annotation.dbCall().getDeclaredConstructor().newInstance();
        ThreadConfig threadConfig = ThreadConfig.getInstance();
        String previous = threadConfig.getDbKey();
        // dbKey takes precedence; value is used only when dbKey is empty.
        threadConfig.setDbKey(annotation.dbKey().isEmpty() ? annotation.value() : annotation.dbKey(), false);
        Object result = null;
        try {
            if (call != null) {
                call.before(annotation, proxy, method, args);
            }
            if (invoke) {
                method.setAccessible(true);
                result = method.invoke(proxy, args);
            }
            if (call != null) {
                result = call.after(result, annotation, proxy, method, args);
            }
        } catch (InvocationTargetException e) {
            if (call == null) {
                throw e.getCause();
            }
            result = call.doError(e.getCause(), annotation, result, proxy, method, args);
        } finally {
            // With LOCAL scope, the key read before the switch is put back, even after an error.
            // Other scopes leave the new key set.
            if (annotation.scope() == DbDataSource.Scope.LOCAL) {
                threadConfig.setDbKey(previous, false);
            }
        }
        // doFinally runs after the key is restored, and its return is the final result.
        return call == null ? result : call.doFinally(result, annotation, proxy, method, args);
    }
}
