/*
 * Tests the dynamic data-source setup against two in-memory H2 databases named default and slave.
 * Each test builds a fresh context in which this test object is a bean, so it serves as the
 * listener seen by WrapDataSource. Repo receives the primary WrapDataSource, and the class-level
 * pointcut sends Repo.report to slave. Callbacks named in DbDataSource are separate instances
 * created by reflection, not this bean.
 */
package app;

import io.github.evleria.easy.dynamic.db.core.annotation.*;
import io.github.evleria.easy.dynamic.db.core.datasource.WrapDataSource;
import io.github.evleria.easy.dynamic.db.core.interceptor.Callback;
import io.github.evleria.easy.dynamic.db.core.listener.datasource.DataSourceListener;
import io.github.evleria.easy.dynamic.db.spring.config.DynamicDataSource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.sql.DataSource;

import org.junit.jupiter.api.*;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.jupiter.api.Assertions.*;

@DynamicDataSource(dbKey = "slave", pointCut = "execution(* app.Repo.report(..))")
public class DynamicDataSourceTest implements DataSourceListener, Callback {

    String calls = "";
    Repo repo;

    @BeforeEach
    void start() {
        var context = new AnnotationConfigApplicationContext();
        for (String name : List.of("default", "slave")) {
            // DB_CLOSE_DELAY=-1 keeps each named in-memory database alive between connections, and
            // the INIT script creates table t on connect when it is missing.
            context.registerBean(name, DataSource.class, () -> new DriverManagerDataSource("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS t (id INT)"));
        }
        // Registering this very instance lets the listener calls append to the calls field that
        // the assertions read.
        context.registerBean(DynamicDataSourceTest.class, () -> this);
        context.registerBean(Repo.class);
        context.refresh();
        repo = context.getBean(Repo.class);
    }

    /**
     * Records the routed key before each connection and a '+' after it, but only for keys that
     * isEnable accepts.
     */
    public void beforeConnection(WrapDataSource dataSource) { calls += dataSource.getDbKey(); }
    public Connection afterConnection(Connection connection, WrapDataSource dataSource) { calls += '+'; return connection; }
    public boolean isEnable(String dbKey) { return dbKey.equals("slave"); }

    /**
     * As a DbDataSource callback, after prefixes '+', doError turns the exception into its
     * message, and doFinally appends '!' to whatever came before.
     */
    public Object after(Object result, Annotation annotation, Object proxy, Method method, Object[] args) { return "+" + result; }
    public Object doError(Throwable e, Annotation annotation, Object result, Object proxy, Method method, Object[] args) { return e.getMessage(); }
    public Object doFinally(Object result, Annotation annotation, Object proxy, Method method, Object[] args) { return result + "!"; }

    @Test
    void pointCutsRouteTheirMethodsAndSubThreads() throws Exception {
        // H2's DATABASE() yields the name in upper case. report reads it in the caller and in an
        // async task, and both are expected on slave, while db() alone uses default.
        assertEquals("SLAVESLAVE DEFAULT", repo.report() + " " + repo.db());
    }

    @Test
    void listenerIsCalledForTheKeysItEnables() throws Exception {
        repo.report();
        repo.db();
        // Each slave connection adds "slave+" and report opens two. db() runs under the default
        // key, which isEnable rejects, so it adds nothing.
        assertEquals("slave+slave+", calls);
    }

    @Test
    void dbDataSourceSwitchesWithItsCallback() {
        // called(false) gives "+SLAVE" from after and "+SLAVE!" from doFinally. called(true) hands
        // the wrapped exception to doError, giving "E", then doFinally makes "E!".
        assertEquals("+SLAVE!E!", repo.called(false) + repo.called(true));
    }

    @Test
    void dbTransactionRollsBackOnError() {
        assertThrows(IllegalStateException.class, () -> repo.insert(true));
        // The failed insert is rolled back, so the later successful one leaves exactly one row.
        assertEquals(1, repo.insert(false));
    }
}

class Repo {
    final JdbcTemplate jdbc;

    Repo(DataSource dataSource) { jdbc = new JdbcTemplate(dataSource); }

    String db() { return jdbc.queryForObject("SELECT DATABASE()", String.class); }
    String report() throws Exception { return db() + CompletableFuture.supplyAsync(this::db).get(); }
    @DbDataSource(value = "slave", dbCall = DynamicDataSourceTest.class) String called(boolean fail) { if (fail) throw new IllegalStateException("E"); return db(); }

    @DbTransaction int insert(boolean fail) {
        jdbc.update("INSERT INTO t VALUES (1)");
        if (fail) throw new IllegalStateException();
        return jdbc.queryForObject("SELECT COUNT(*) FROM t", Integer.class);
    }
}
