/*
 * Registers, when imported, the routing data source and the advisors that switch or wrap
 * data-source use. Each @DynamicDataSource on the importing class becomes an advisor that applies
 * its dbKey to methods its pointcut expression matches. Methods annotated with DbDataSource pass
 * through one shared DbDataSourceInterceptor. Methods annotated with DbTransaction run in a
 * transaction on the WrapDataSource bean. The advisors are built lazily from suppliers, so the
 * WrapDataSource lookup happens only when the transaction advisor is created.
 */
package io.github.evleria.easy.dynamic.db.spring.config;

import io.github.evleria.easy.dynamic.db.core.annotation.DbTransaction;
import io.github.evleria.easy.dynamic.db.core.datasource.WrapDataSource;
import io.github.evleria.easy.dynamic.db.core.interceptor.DbDataSourceInterceptor;
import io.github.evleria.easy.dynamic.db.spring.config.aspect.*;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.config.AopConfigUtils;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.*;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.interceptor.*;

// 注册主数据源 WrapDataSource 和各注解的切面
public class DynamicDataSourceRegister implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        // Forcing class proxying makes beans without interfaces, such as Repo, proxied as
        // subclasses, so they can still be fetched by their own class.
        AopConfigUtils.registerAspectJAutoProxyCreatorIfNecessary(registry);
        AopConfigUtils.forceAutoProxyCreatorToUseClassProxying(registry);
        // Collects single and container-held @DynamicDataSource annotations alike. Each one gets
        // its own advisor under a generated name, so entries that share a pointcut do not collide.
        for (var attributes : metadata.getMergedRepeatableAnnotationAttributes(DynamicDataSource.class, DynamicDataSources.class, false)) {
            BeanDefinitionReaderUtils.registerWithGeneratedName(new RootBeanDefinition(DynamicAspectJExpressionPointcutAdvisor.class, () ->
                    new DynamicAspectJExpressionPointcutAdvisor(attributes.getString("pointCut"), new DataSourceAspectAdvice(attributes.getString("dbKey")))), registry);
        }
        // Marked primary so that a plain DataSource injection point, such as the Repo constructor,
        // picks this router over the raw target data sources.
        RootBeanDefinition wrapDataSource = new RootBeanDefinition(WrapDataSource.class);
        wrapDataSource.setPrimary(true);
        registry.registerBeanDefinition("wrapDataSource", wrapDataSource);
        // One interceptor serves every DbDataSource call. No callback is set on it here, so only
        // annotations that name a dbCall class run callbacks.
        DbDataSourceInterceptor interceptor = new DbDataSourceInterceptor();
        // getThis is the target object, so the interceptor's reflective call runs the method
        // itself without passing through the proxy again.
        registry.registerBeanDefinition("dbDataSourceAdvisor", new RootBeanDefinition(DefaultPointcutAdvisor.class,
                () -> new DefaultPointcutAdvisor(AnnotationMatchingPointcut.forMethodAnnotation(interceptor.getAnnotation()),
                        (MethodInterceptor) invocation -> interceptor.invoke(invocation.getThis(), invocation.getMethod(), invocation.getArguments()))));
        // The default attribute source applies a required transaction, rolling back on unchecked
        // exceptions, to every annotated method. The data source is fetched only when this advisor
        // is built.
        registry.registerBeanDefinition("dbTransactionAdvisor", new RootBeanDefinition(DefaultPointcutAdvisor.class,
                () -> new DefaultPointcutAdvisor(AnnotationMatchingPointcut.forMethodAnnotation(DbTransaction.class),
                        new TransactionInterceptor(new DataSourceTransactionManager(((BeanFactory) registry).getBean(WrapDataSource.class)),
                                new MatchAlwaysTransactionAttributeSource()))));
    }
}
