/*
 * Hooks around opening a connection on a WrapDataSource, each with an overload taking explicit
 * credentials and one using the data source's own settings; every hook defaults to a no-op, so
 * implementations must only supply isEnable.
 */
package io.github.evleria.easy.dynamic.db.core.listener.datasource;

import io.github.evleria.easy.dynamic.db.core.datasource.WrapDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/***
 * 数据源监听器
 */
public interface DataSourceListener {

    /***
     * 在打开数据库连接前触发
     */
    default void beforeConnection(String username, String password, WrapDataSource wrapDataSource) throws SQLException {
    }

    /***
     * 在打开数据库连接前触发(连接参数为wrapDataSource中的参数)
     */
    default void beforeConnection(WrapDataSource wrapDataSource) throws SQLException {
    }

    /***
     * 在获取连接后触发
     */
    default Connection afterConnection(Connection connection, String username, String password, WrapDataSource wrapDataSource) throws SQLException {
        // The default returns the given connection unchanged, so an override can return a wrapped
        // or different one.
        return connection;
    }

    /***
     * 在获取连接后触发
     */
    default Connection afterConnection(Connection connection, WrapDataSource wrapDataSource) throws SQLException {
        return connection;
    }

    /***
     * 该方法实现为，判断该监听器是否启用
     */
    boolean isEnable(String dbKey);

}
