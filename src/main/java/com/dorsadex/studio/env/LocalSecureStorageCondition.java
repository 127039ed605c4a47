/*
 * Spring condition that lets a bean or configuration register only when the secure.storage.type
 * property equals "local", ignoring case.
 */
package com.dorsadex.studio.env;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.lang.NonNull;

public class LocalSecureStorageCondition implements Condition {

    @Override
    public boolean matches(@NonNull ConditionContext context, @NonNull AnnotatedTypeMetadata metadata) {
        final String secureStorageType = context.getEnvironment().getProperty("secure.storage.type");
        // A missing property gives null, and the constant-first comparison then returns false
        // instead of throwing.
        return "local".equalsIgnoreCase(secureStorageType);
    }
}
