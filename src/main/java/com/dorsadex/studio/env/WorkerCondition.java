/*
 * Base for Spring conditions that compare the bot.execution.worker.type property with one fixed
 * worker type. Each subclass passes its type to the constructor and inherits the matching.
 */
package com.dorsadex.studio.env;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.lang.NonNull;

abstract class WorkerCondition implements Condition {
    private final WorkerType targetType;

    protected WorkerCondition(WorkerType targetType) {
        this.targetType = targetType;
    }

    @Override
    public boolean matches(@NonNull ConditionContext context, @NonNull AnnotatedTypeMetadata metadata) {
        final String workerType = context.getEnvironment().getProperty("bot.execution.worker.type");
        // The property text goes through WorkerType.of, and the condition matches only when that
        // yields the very same constant as the target type.
        return WorkerType.of(workerType)
                .filter(t -> t == targetType)
                .isPresent();
    }

}
