/*
 * Routes each connection request to the target data source named by the current thread's key,
 * falling back to KeyConstant.DEFAULT, and lets listeners act around it. Listeners are filtered by
 * that key once per request and called before the connection opens. They may then wrap or replace
 * the connection in list order.
 */
package io.github.evleria.easy.dynamic.db.core.datasource;

import io.github.evleria.easy.dynamic.db.core.config.ThreadConfig;
import io.github.evleria.easy.dynamic.db.core.constant.KeyConstant;
import io.github.evleria.easy.dynamic.db.core.listener.datasource.DataSourceListener;

import java.sql.*;
import java.util.*;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

// 按当前线程的key(默认 default)路由, 并通知监听器
public class WrapDataSource extends AbstractRoutingDataSource {

    private final List<DataSourceListener> listeners;

    public WrapDataSource(Map<String, DataSource> dataSources, List<DataSourceListener> listeners) {
        // Map.copyOf takes a fixed snapshot of the targets and rejects null keys or values.
        setTargetDataSources(Map.copyOf(dataSources));
        this.listeners = listeners;
    }

    public String getDbKey() {
        return Objects.requireNonNullElse(ThreadConfig.getInstance().getDbKey(), KeyConstant.DEFAULT);
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return getDbKey();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The enabled set is computed once, so the before and after calls go to the same
        // listeners.
        List<DataSourceListener> enabled = enabledListeners();
        for (DataSourceListener listener : enabled) {
            listener.beforeConnection(this);
        }
        Connection connection = super.getConnection();
        for (DataSourceListener listener : enabled) {
            // Each listener receives the previous one's result; listeners A then B give
            // B(A(connection)).
            connection = listener.afterConnection(connection, this);
        }
        return connection;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        List<DataSourceListener> enabled = enabledListeners();
        for (DataSourceListener listener : enabled) {
            listener.beforeConnection(username, password, this);
        }
        Connection connection = super.getConnection(username, password);
        for (DataSourceListener listener : enabled) {
            connection = listener.afterConnection(connection, username, password, this);
        }
        return connection;
    }

    private List<DataSourceListener> enabledListeners() {
        String dbKey = getDbKey();
        return listeners.stream().filter(listener -> listener.isEnable(dbKey)).toList();
    }
}
