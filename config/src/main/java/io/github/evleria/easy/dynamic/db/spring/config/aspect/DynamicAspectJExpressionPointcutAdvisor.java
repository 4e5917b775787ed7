/*
 * Binds a pointcut expression string and an advice into one Spring advisor, so both are set as
 * soon as it is constructed.
 */
package io.github.evleria.easy.dynamic.db.spring.config.aspect;

import org.aopalliance.aop.Advice;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;

public class DynamicAspectJExpressionPointcutAdvisor extends AspectJExpressionPointcutAdvisor {

    public DynamicAspectJExpressionPointcutAdvisor(String express, Advice advice) {
        setExpression(express);
        setAdvice(advice);

    }
}
